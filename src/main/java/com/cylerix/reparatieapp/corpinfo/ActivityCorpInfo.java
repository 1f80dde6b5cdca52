/*
 * Shows the about text of the corporation passed in the starting intent, under a header and a
 * sub-header built from the corporation's name. ActivityCorpMenu starts this screen with the
 * corporation under its DATA_KEY. onStart and onStop report the screen to the analytics tracker.
 */
package com.cylerix.reparatieapp.corpinfo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.model.ModelObjectCorporation;
import com.cylerix.reparatieapp.views.HeaderView;
import com.cylerix.reparatieapp.views.SubHeaderView;
import com.google.analytics.tracking.android.EasyTracker;

public class ActivityCorpInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_corpinfo_info);
		
		// The intent must carry a ModelObjectCorporation under ActivityCorpMenu.DATA_KEY, because
		// the next lines read its name and about text without a null check.
		ModelObjectCorporation moCorporation = getIntent().getParcelableExtra(ActivityCorpMenu.DATA_KEY);
		
		HeaderView header = (HeaderView) findViewById(R.id.header_view);
		SubHeaderView subHeader = (SubHeaderView) findViewById(R.id.sub_header_view);
		TextView information = (TextView) findViewById(R.id.corpinfo_info_text);
		
		header.setText(getString(R.string.corpinfo_information));
		subHeader.setText(getString(R.string.corpinfo_about) + " " + moCorporation.getName());
		// Newlines become <br/> because Html.fromHtml treats a plain line break as a space, so
		// "Line one\nLine two" would otherwise show on one line.
		information.setText(Html.fromHtml(moCorporation.getAbout().replace("\n", "<br/>")));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//-- Register this activity to the Google Analytics easy tracker
		EasyTracker.getInstance(this).activityStart( this);
	}

	@Override
	public void onStop() {
		super.onStop();
		//-- Register this activity to the Google Analytics easy tracker. This 
		//-- will also submit any remaining statistics
		EasyTracker.getInstance( this).activityStop( this);
	}
}
