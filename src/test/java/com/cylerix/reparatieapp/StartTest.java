/*
 * Launches the app twice from scratch: with no stored user the registration screen comes up after
 * a registration id has been saved, and with a registered user stored Home shows the corporation's
 * name and logo with the home tab selected.
 */
package com.cylerix.reparatieapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cylerix.reparatieapp.data.DATA_BRIDGE;

import org.junit.Test;

/** Starting the app from its launcher: on a fresh install, and as a registered user. */
public class StartTest extends AppDriver {

	@Test
	public void freshInstallRegistersForPushAndOpensTheRegistration() {
		ActivityRegistration registration = launch(ActivityRegistration.class);

		assertFalse("a registration id is stored", pref(R.string.registration_id).isEmpty());
		idleUntil("the address fields", () -> registration.findViewById(R.id.edittext_postalcodenumbers) != null);
		assertEquals(View.VISIBLE, registration.findViewById(R.id.edittext_housenumber).getVisibility());
	}

	@Test
	public void registeredUserSeesTheCorporationsLogoOnTheHomeTab() {
		storeRegisteredUser();

		ActivityMain main = launch(ActivityMain.class);

		assertEquals("Woonstichting Lindehof", DATA_BRIDGE.HOME_MO_CORPORATION.getName());
		ImageView logo = (ImageView) main.findViewById(R.id.home_logo);
		// The logo arrives after launch, so the test waits until the view holds a bitmap.
		idleUntil("the logo", () -> logo.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		assertNotNull(shown);
		assertTrue(main.findViewById(R.id.button_menu_home).isSelected());
	}
}
