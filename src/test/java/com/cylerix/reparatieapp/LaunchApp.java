/*
 * Serves as a start-up run rather than a check: it only fails if the intro starts no other screen
 * within idleUntil's limit. The next screen is built from the class that the intro's intent names,
 * so it follows whatever the intro chooses.
 */
package com.cylerix.reparatieapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches ActivityIntro as the launcher does, lets the intro run,
 * prints the activity in front and its visible texts, and saves target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppDriver {

	@Test
	public void start() throws Exception {
		Activity front = Robolectric.buildActivity(ActivityIntro.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent[] next = new Intent[1];
		idleUntil("the intro to end", () ->
				(next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The class is loaded by name from the started intent and must be an Activity, or
		// asSubclass throws ClassCastException.
		front = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
				.asSubclass(Activity.class), next[0]).setup().get();
		// A condition that already holds skips idleUntil's loop, so this just drains the main
		// looper once.
		idleUntil("the screen to settle", () -> true);

		System.out.println("In front: " + front.getClass().getName());
		for (String text : visibleTexts(front)) {
			System.out.println("  " + text);
		}

		View root = front.getWindow().getDecorView();
		// Math.max keeps the bitmap at least 1 by 1, since createBitmap rejects a width or height
		// of 0 from a view with no size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + png.getAbsolutePath());
	}
}
