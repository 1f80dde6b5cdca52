package com.cylerix.reparatieapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylerix.reparatieapp.data.DATA_BRIDGE;
import com.cylerix.reparatieapp.prefs.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/**
 * Drives the app as a user would, from the launcher, against the backend replacement of stubs/backend,
 * which runs in-process on the port that the app's PATH string names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	protected BackendServer backend;

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	@Before
	public void startBackend() throws Exception {
		backend = BackendServer.start(8765);
		controllers.clear();
		// The app's static hand-over state outlives a test in Robolectric's sandbox.
		DATA_BRIDGE.HOME_BITMAP = null;
		DATA_BRIDGE.HOME_MO_CORPORATION = null;
		DATA_BRIDGE.REPORT_EDIT_MODE = false;
		DATA_BRIDGE.LIST_WORK_ORDER_OBJECT = null;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static String str(int id) {
		return context().getString(id);
	}

	protected static void pref(int keyId, String value) {
		PrefsUtil.setPrefValue(context(), str(keyId), value);
	}

	protected static String pref(int keyId) {
		return PrefsUtil.getPrefValue(context(), str(keyId));
	}

	/** Runs the main looper, with its clock, until the condition holds; fails after 20 s. */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(View view) {
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/** Waits until the app starts another screen and opens it with the intent it was given. */
	protected static <T extends Activity> T nextActivity(Class<T> expected) {
		Intent[] started = new Intent[1];
		idleUntil("a started " + expected.getSimpleName(), () ->
				(started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(expected, started[0]).setup();
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** Back from a screen that finished itself to the one below it, which Android then resumes. */
	protected static void backTo(Activity below, Activity closed) {
		assertTrue(closed.isFinishing());
		returnTo(below);
	}

	/** The user comes back to a screen that another one covered: Android stops and resumes it. */
	protected static void returnTo(Activity screen) {
		controllers.get(screen).pause().stop().restart().resume();
		idle();
	}

	/** Android recreates the screen with its saved state, as after a configuration change. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T recreate(T screen) {
		ActivityController<?> controller = controllers.remove(screen);
		controller.recreate();
		controllers.put(controller.get(), controller);
		idle();
		return (T) controller.get();
	}

	/** Hands the result a finished screen set back to the screen that started it for a result. */
	protected static void returnResult(Activity caller, Activity finished) {
		ShadowActivity result = shadowOf(finished);
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(request, result.getResultCode(), result.getResultIntent());
		idle();
	}

	/** Launches ActivityIntro as the launcher does and follows it until the next screen opens. */
	protected static <T extends Activity> T launch(Class<T> expected) {
		Robolectric.buildActivity(ActivityIntro.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		return nextActivity(expected);
	}

	/**
	 * The prefs a finished registration of the seeded home at 3511 AB 12 leaves behind, with the
	 * push registration id that the seed data subscribed.
	 */
	protected static void storeRegisteredUser() {
		pref(R.string.registration_success, "true");
		pref(R.string.registration_id, "seed-token-1");
		pref(R.string.corporation_id, "101");
		pref(R.string.corporation_is_customer, "true");
		pref(R.string.region_id, "10");
		pref(R.string.address_id, "2001");
		pref(R.string.property_id, "3001");
		pref(R.string.contact_id, "4001");
		pref(R.string.person_id, "5001");
		pref(R.string.problem_type_scheme_id, "1");
		pref(R.string.field_postalcodenumbers, "3511");
		pref(R.string.field_postalcodeletters, "AB");
		pref(R.string.field_housenumber, "12");
		pref(R.string.field_streetname, "Lindelaan");
		pref(R.string.field_city, "Utrecht");
		pref(R.string.field_firstname, "Johannes");
		pref(R.string.field_prefix, "de");
		pref(R.string.field_lastname, "Vries");
		pref(R.string.field_phone, "0687654321");
		pref(R.string.field_email, "j.devries@example.nl");
		pref(R.string.field_birthdate, "12-4-1975");
		pref(R.string.field_gender, "1");
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every text that a shown TextView (buttons included) of the screen holds. */
	protected static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
