/*
 * Drives the push path end to end: a simulated GCM broadcast starts GcmIntentService, which posts
 * a notification whose tap intent opens ActivityFeedback. The tests check the sender filter and
 * the settings switch that silences notifications. They also check what each feedback choice
 * (thumbs up, thumbs down with a reason, skip) leaves in the in-process backend. Every AsyncTask
 * the app starts goes through a counting executor, so a test can wait until all requests have
 * answered before it reads the backend or asserts that nothing happened.
 */
package com.cylerix.reparatieapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylerix.reparatieapp.network.GcmIntentService;
import com.cylerix.reparatieapp.network.NotificationUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Push notifications about finished work orders (seed work order 8001, subscribed with
 * seed-token-1), the notification switch in the settings, and the feedback screen they open.
 */
public class FeedbackTest extends AppDriver {

	/** The app's background requests still running, so a test can tell when they all answered. */
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * Set by openFeedbackFromAPush. The thumbs-down test uses it to pause and resume the feedback
	 * screen.
	 */
	private ActivityController<ActivityFeedback> screen;

	@Before
	public void countRequests() {
		// Runs before each test, so every AsyncTask the app submits is counted. The counter rises
		// on submit and falls in the finally block, so it also falls when the task throws.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			requests.incrementAndGet();
			// The task itself still runs on the platform's thread pool, off the main thread, while
			// the test idles the looper.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					requests.decrementAndGet();
				}
			});
		});
	}

	@Test
	public void pushFromTheAppsSenderPostsANotificationThatOpensTheFeedback() {
		storeRegisteredUser();
		launch(ActivityMain.class);

		// The sender here matches NotificationUtil.SENDER_ID; pushFromAnotherSenderIsDropped sends
		// the same push with a different sender.
		push(NotificationUtil.SENDER_ID);

		Notification notification = awaitNotification();
		// The title and text repeat the push's title and message extras. The sub text counts the
		// seeded work orders that await feedback, here one.
		assertEquals("Reparatie klaar", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hoe ging het?", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("1 reparatie om te beoordelen", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
		// The intent that opens the screen is the last one saved in the notification's pending
		// intent; see tap.
		Intent tapped = tap(notification);
		assertEquals(ActivityFeedback.class.getName(), tapped.getComponent().getClassName());
		assertEquals(Arrays.asList("8001"), tapped.getStringArrayListExtra(ActivityFeedback.DATA_WORK_ORDER_ID_KEY));
	}

	@Test
	public void pushFromAnotherSenderIsDropped() {
		storeRegisteredUser();

		// No screen is launched first. push waits until the service has finished, so the empty
		// list shows that the service dropped the push.
		push("another-sender");

		assertTrue(notifications().isEmpty());
	}

	@Test
	public void theSwitchInTheSettingsTurnsNotificationsOffAndOn() {
		storeRegisteredUser();
		ActivityMain main = launch(ActivityMain.class);
		click(main.findViewById(R.id.button_menu_settings));
		click(main.findViewById(R.id.button_start_settings));
		ActivitySettings settings = nextActivity(ActivitySettings.class);
		View container = settings.findViewById(R.id.notification_container);

		// A click anywhere on the container toggles the setting. The first click turns it off,
		// stores "false" in the prefs and swaps the on and off views.
		click(container);
		assertEquals("false", pref(R.string.notification_status));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.view_notification_off).getVisibility());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.view_notification_on).getVisibility());
		// push returns only after the service has released its wake lock, so an empty list right
		// after it means nothing was posted.
		push(NotificationUtil.SENDER_ID);
		assertTrue("no notification while switched off", notifications().isEmpty());

		click(container);
		assertEquals("true", pref(R.string.notification_status));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.view_notification_on).getVisibility());
		push(NotificationUtil.SENDER_ID);
		awaitNotification();
	}

	@Test
	public void thumbsUpSendsTheCodeAndTheClosingDialogOffersToRateTheApp() throws Exception {
		ActivityFeedback feedback = openFeedbackFromAPush();
		assertTrue(visibleTexts(feedback).containsAll(Arrays.asList("Keuken - Aanrecht - Kraan - Kraan lekt",
				"3-3-2025 8:00 - 3-3-2025 12:00", "Installatiebedrijf Van Dijk")));
		// Send stays disabled until one of the thumbs is chosen.
		assertFalse(feedback.findViewById(R.id.feedback_button_send).isEnabled());

		click(feedback.findViewById(R.id.feedback_positive));
		click(feedback.findViewById(R.id.feedback_button_send));

		AlertDialog done = awaitClosingDialog();
		// The positive choice reaches the backend as code 61 on work order 8001 before the closing
		// dialog shows.
		assertEquals("61", backend.getObject("WorkOrder", "8001").getString("dagmaat-PrpSatfacCodeTypeId"));
		// The dialog's positive button opens the app's store page and finishes the feedback
		// screen.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.cylerix.reparatieapp", store.getDataString());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void thumbsDownNeedsAReasonAndAfterSendingThePushFindsNothingToReview() throws Exception {
		ActivityFeedback feedback = openFeedbackFromAPush();
		// The same send view is checked after the pause and resume, so the screen must keep its
		// views and their state through that round trip.
		View send = feedback.findViewById(R.id.feedback_button_send);
		screen.pause().stop().restart().resume(); // Home, and back to the screen
		idle();

		click(feedback.findViewById(R.id.feedback_negative));
		assertFalse("no reason chosen yet", send.isEnabled());
		RadioGroup reasons = (RadioGroup) feedback.findViewById(R.id.feedback_radio_group);
		// The message guards against the reasons being added a second time during the resume.
		assertEquals("each reason once", 4, reasons.getChildCount());
		// reasonLabelled returns null when no reason has that label, and click then fails on
		// assertNotNull.
		click(reasonLabelled(reasons, "Probleem niet opgelost"));
		assertTrue(send.isEnabled());
		click(send);

		awaitClosingDialog();
		// The negative choice with this reason is stored as code 63.
		assertEquals("63", backend.getObject("WorkOrder", "8001").getString("dagmaat-PrpSatfacCodeTypeId"));
		// The subscription is removed in a later request than the code, hence the wait.
		idleUntil("the subscription deleted", () -> backend.getObject("Notification", "8001") == null);
		// With the subscription gone, the service has nothing to report and posts no notification.
		push(NotificationUtil.SENDER_ID);
		assertTrue("nothing left to review", notifications().isEmpty());
	}

	@Test
	public void skipShowsTheClosingDialogAndSendsNothing() throws Exception {
		ActivityFeedback feedback = openFeedbackFromAPush();

		click(feedback.findViewById(R.id.feedback_positive));
		click(feedback.findViewById(R.id.feedback_button_skip));

		awaitClosingDialog();
		// Waiting until every counted request has answered is what makes the two asserts below
		// prove that skip sent nothing.
		idleUntil("every request answered", () -> requests.get() == 0);
		assertEquals("", backend.getObject("WorkOrder", "8001").getString("dagmaat-PrpSatfacCodeTypeId"));
		assertNotNull("still subscribed", backend.getObject("Notification", "8001"));
	}

	// ---------------------------------------------------------------------------------------

	/**
	 * Sends the push as GCM does: the RECEIVE broadcast reaches the manifest's receiver, which
	 * starts GcmIntentService; that service is run until it has let go of its wake lock and the
	 * backend's answer to its request has been handled.
	 */
	private void push(String from) {
		// Shaped like a GCM message: the RECEIVE action aimed at this package, the sender in
		// "from", and the notification's title and message as extras.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setPackage(context().getPackageName())
				.addCategory(context().getPackageName())
				.putExtra("from", from)
				.putExtra("title", "Reparatie klaar")
				.putExtra("message", "Hoe ging het?");
		context().sendBroadcast(push);
		idle();
		// Robolectric records the service start instead of running it, so the test builds and runs
		// the service itself.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("the receiver started a service", started);
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// create followed by startCommand hands the started intent to the service as the system
		// would.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().startCommand(0, 1);
		// Done once the newest wake lock is released, which the service does when it completes the
		// wakeful intent, and no request is still pending.
		idleUntil("the push handled", () -> !ShadowPowerManager.getLatestWakeLock().isHeld() && requests.get() == 0);
	}

	private static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notification posted so far in this test, taken from the shadow
		// NotificationManager.
		return shadowOf(manager).getAllNotifications();
	}

	private static Notification awaitNotification() {
		idleUntil("a notification", () -> !notifications().isEmpty());
		// Returns the first notification posted.
		return notifications().get(0);
	}

	/** The intent that opens the app's screen when the user taps the notification. */
	private static Intent tap(Notification notification) {
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		// The pending intent may hold a back stack of intents; the last one is the screen that
		// opens on top.
		return stack[stack.length - 1];
	}

	private ActivityFeedback openFeedbackFromAPush() {
		storeRegisteredUser();
		launch(ActivityMain.class);
		push(NotificationUtil.SENDER_ID);
		// The screen is built from the tap intent so that it reads the work order ids from it. The
		// controller is kept in screen for later lifecycle steps.
		screen = Robolectric.buildActivity(ActivityFeedback.class, tap(awaitNotification())).setup();
		ActivityFeedback feedback = screen.get();
		TextView issue = (TextView) feedback.findViewById(R.id.feedback_issue);
		// The issue text fills only after the work order has been loaded from the backend.
		idleUntil("the work order shown", () -> issue.getText().length() > 0);
		return feedback;
	}

	private static AlertDialog awaitClosingDialog() {
		String message = str(R.string.dialog_message_after_sales_done);
		// Only the newest AlertDialog is checked, and it matches only if its message is the
		// after-sales text, so any earlier dialog does not end the wait.
		idleUntil("the closing dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static RadioButton reasonLabelled(RadioGroup reasons, String label) {
		for (int i = 0; i < reasons.getChildCount(); i++) {
			RadioButton reason = (RadioButton) reasons.getChildAt(i);
			if (label.equals(reason.getText().toString())) {
				return reason;
			}
		}
		// A null here makes the caller's click fail on its assertNotNull.
		return null;
	}
}
