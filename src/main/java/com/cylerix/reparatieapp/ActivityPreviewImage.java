/*
 * Builds its only view in code, an ImageView with no layout resource, and fills it from the file
 * path that the starting intent carries.
 */
package com.cylerix.reparatieapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.cylerix.reparatieapp.views.Util;

/**
 * Shows the picked photo, whose path comes in the extra "DATA_FILENAME_KEY".
 */
public class ActivityPreviewImage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView image = new ImageView(this);
		// The image is loaded with DENSITY_DEFAULT as its density, whatever the density of the
		// device's screen.
		image.setImageDrawable(Util.loadImageFromFilesystem(this,
				getIntent().getStringExtra("DATA_FILENAME_KEY"), DisplayMetrics.DENSITY_DEFAULT));
		setContentView(image);
	}
}
