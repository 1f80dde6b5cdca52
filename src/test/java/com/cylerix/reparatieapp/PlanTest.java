/*
 * Drives the app through whole planning scenarios and checks both what the screens show and what
 * the backend object holds afterwards. Most tests start with reportLeakingTap, which launches the
 * main screen and sends a report, and then step through the day calendar, the time blocks and the
 * confirmation with plan and send. Some tests seed backend records first over the HTTP API with
 * http and bookedByANeighbour, before any screen is launched. Views are located by waiting in
 * idleUntil, because calendars, blocks, spinners and counts only appear after loading. The field
 * main must be set before openResidenceList or returnTo(main) are called.
 */
package com.cylerix.reparatieapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylerix.reparatieapp.reportresult.FragmentPlanDay;
import com.cylerix.reparatieapp.status.ActivityStatusDetail;
import com.cylerix.reparatieapp.status.ActivityStatusList;
import com.cylerix.reparatieapp.views.MultiButtonView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Predicate;

/** Planning the repair of a leaking tap, following its status, re-planning and cancelling it. */
public class PlanTest extends AppDriver {

	private static final String SUPPLIER = "Installatiebedrijf Van Dijk";
	private static final String DRAIN = "Afvoer verstopt";
	/**
	 * The block labels exactly as the time step shows them. block() matches views on this exact
	 * text, and assertBooked expects MORNING to be stored as block "1" and AFTERNOON as "2".
	 */
	private static final String MORNING = "8:00 - 12:00", AFTERNOON = "12:00 - 16:00";

	/**
	 * The main screen of the current test. It is set by reportLeakingTap or by the tests that
	 * launch ActivityMain themselves, and openResidenceList taps its menu.
	 */
	private ActivityMain main;

	@Test
	public void plansADayAndBlockAndSubscribesTheWorkOrderForPush() throws Exception {
		// A configuration change recreates the outcome screen before planning starts.
		ActivityReportResult result = recreate(reportLeakingTap());
		tap(result, R.id.button_start_plan_day);
		// next is the first day of the following month. Setting day 1 before plusMonths avoids
		// clamping: for example, from 31 January, plusMonths(1) alone would give the last day of
		// February, while withDayOfMonth(1) first gives 1 February.
		LocalDate today = LocalDate.now(), next = today.withDayOfMonth(1).plusMonths(1);
		showMonth(result, today);
		// The calendar never offers today.
		assertFalse("today", cell(result, today.getDayOfMonth()).isEnabled());
		// Going Next twice and Prev once shows that the calendar can move two months ahead and
		// come back to the month after this one.
		tap(result, R.id.plan_day_next_button);
		showMonth(result, next);
		tap(result, R.id.plan_day_next_button);
		showMonth(result, next.plusMonths(1));
		tap(result, R.id.plan_day_prev_button);
		showMonth(result, next);
		// with(SATURDAY) stays inside the ISO Monday-to-Sunday week of the 1st, so it can land in
		// the month before. For example, if the 1st is a Sunday, it gives the day before. Adding
		// one week always lands between the 7th and the 13th, which is inside next's month.
		assertFalse("a Saturday of the month", cell(result, next.with(DayOfWeek.SATURDAY).plusWeeks(1).getDayOfMonth()).isEnabled());

		// The first weekday of next month, which the calendar must let the user pick.
		LocalDate day = weekdayFrom(next);
		String woid = plan(result, day, AFTERNOON);

		assertConfirmed(result, day, AFTERNOON);
		// Block "2" is the afternoon block.
		assertBooked(woid, day, "2");
		// The new work order must point to the request just sent, which is the last Request id the
		// backend lists.
		assertEquals(newest("Request"), backend.getObject("WorkOrder", woid).getString("requestId"));
		// The push subscription is stored under the work order's id and only after the
		// confirmation, so the test waits for it instead of reading it straight away.
		idleUntil("the push subscription", () -> backend.getObject("Notification", woid) != null);
		assertEquals("seed-token-1", backend.getObject("Notification", woid).getString("token"));
	}

	@Test
	public void nextWithoutADayAndSendWithoutABlockOnlyShowTheirToast() {
		ActivityReportResult result = reportLeakingTap();
		tap(result, R.id.button_start_plan_day);
		showMonth(result, LocalDate.now());
		// Next with no day picked shows the choose-day toast and keeps the header on the day step.
		tap(result, R.id.button_start_plan_time);
		assertEquals(str(R.string.notification_choose_day), ShadowToast.getTextOfLatestToast());
		assertEquals(str(R.string.report_result_header_plan_day), text(result, R.id.header_text));

		pickDay(result, weekdayFrom(LocalDate.now().plusDays(1)));
		tap(result, R.id.button_start_plan_time);
		// This only waits for the morning block to appear and does not click it, so Send is
		// pressed with no block picked.
		block(result, MORNING);
		tap(result, R.id.button_send_work_order);
		assertEquals(str(R.string.notification_choose_time), ShadowToast.getTextOfLatestToast());
		assertEquals(str(R.string.report_result_header_plan_time), text(result, R.id.header_text));
		// The backend still lists only the work order it held before the test, so neither Next nor
		// Send sent anything.
		assertEquals(List.of("8001"), backend.getIds("WorkOrder"));
	}

	/**
	 * Back from the time step to the calendar (both page objects are reused) and another day: the
	 * calendar offers this month's days again, and Next shows and books the other day's blocks; its
	 * picked block still shows picked after a pause.
	 */
	@Test
	public void backToTheCalendarAndAnotherDayShowsAndBooksThatDaysBlocks() throws Exception {
		// A weekday in the second week of next month, so it is a different day from other, which
		// is the first weekday after today.
		LocalDate first = weekdayFrom(LocalDate.now().withDayOfMonth(1).plusMonths(1)).plusWeeks(1);
		LocalDate other = weekdayFrom(LocalDate.now().plusDays(1));
		// The same morning is booked twice; the test then expects that morning to be disabled for
		// the other day.
		bookedByANeighbour("7001", other);
		bookedByANeighbour("7001", other);
		ActivityReportResult result = reportLeakingTap();
		tap(result, R.id.button_start_plan_day);
		pickDay(result, first);
		tap(result, R.id.button_start_plan_time);
		// On the first day the morning is still free, which sets up the contrast with the other
		// day below.
		assertTrue(block(result, MORNING).isEnabled());

		// Back goes from the time step to the calendar. pickDay then taps Next if the other day is
		// not in the month shown.
		result.onBackPressed();
		idle();
		pickDay(result, other);
		tap(result, R.id.button_start_plan_time);
		assertFalse("the full morning of the other day", block(result, MORNING).isEnabled());
		click(block(result, AFTERNOON));
		returnTo(result);
		// After returnTo, the picked afternoon block must still show the picked colour group0.
		assertEquals(context().getColor(R.color.group0), ((ColorDrawable) block(result, AFTERNOON).getBackground()).getColor());
		String woid = send(result);

		assertConfirmed(result, other, AFTERNOON);
		assertBooked(woid, other, "2");
	}

	@Test
	public void theStatusListShowsTheHomesHistoryAndEachRowItsOutcome() {
		storeRegisteredUser();
		main = launch(ActivityMain.class);
		// The seeded home starts with two reports.
		ActivityStatusList list = openResidenceList("2 meldingen");

		assertRow(list, 0, "Kraan lekt", "24-2-2025 9:15", R.drawable.issue_state_completed);
		assertRow(list, 1, "Ruit gebarsten", "10-3-2025 14:02", R.drawable.issue_state_no_appointment);
		ActivityStatusDetail report = openRow(list, 1);
		// The detail loads its text after opening, so the test waits until the outcome's phone
		// text appears.
		idleUntil("the outcome", () -> text(report, R.id.status_detail_appointment).contains("Bel 050-3456789"));
		ActivityStatusDetail closed = openRow(list, 0);
		idleUntil("the appointment", () -> text(closed, R.id.status_detail_appointment)
				.equals(appointment("3 Maart 2025", MORNING)));
		// For a completed order, the edit and delete buttons stay invisible.
		assertEquals(View.INVISIBLE, closed.findViewById(R.id.status_detail_edit).getVisibility());
		assertEquals(View.INVISIBLE, closed.findViewById(R.id.status_detail_delete).getVisibility());
	}

	/** Rows reported in the same minute as the broken window keep the order the backend lists them in. */
	@Test
	public void theStatusListKeepsRowsOfTheSameMinuteInTheBackendsOrder() throws Exception {
		LocalDate day = weekdayFrom(LocalDate.now().plusDays(2));
		// Creates three requests for the seeded home, all with the same submit time. Only the
		// first two get a neighbour's morning booking, and each booking is on a later weekday than
		// the one before.
		for (String problem : new String[] {"1121", "1122", "2111"}) {
			String request = new JSONObject(http("POST", "create/request/10", "")).getString("id");
			http("PUT", "update", "{\"objectName\":\"Request\",\"objects\":[{\"id\":\"" + request + "\",\"instanceId\":\"3001\""
					+ ",\"problemTypeId\":\"" + problem + "\",\"status\":\"submitted\",\"submitDate\":\"10-3-2025 14:02\"}]}");
			if (!problem.equals("2111")) {
				// The assignment inside the call moves day forward before each booking, so no two
				// bookings share a day.
				bookedByANeighbour(request, day = weekdayFrom(day.plusDays(1)));
			}
		}
		storeRegisteredUser();
		main = launch(ActivityMain.class);
		// The two seeded reports plus the three created here make five.
		ActivityStatusList list = openResidenceList("5 meldingen");

		// Expected order: the two rows with an appointment first, then the completed row, then the
		// rows without an appointment. Rows with the same submit time keep their creation order.
		assertRow(list, 0, DRAIN, "10-3-2025 14:02", R.drawable.issue_state_appointment);
		assertRow(list, 1, "Sifon lekt", "10-3-2025 14:02", R.drawable.issue_state_appointment);
		assertRow(list, 2, "Kraan lekt", "24-2-2025 9:15", R.drawable.issue_state_completed);
		assertRow(list, 3, "Ruit gebarsten", "10-3-2025 14:02", R.drawable.issue_state_no_appointment);
		assertRow(list, 4, "Toilet verstopt", "10-3-2025 14:02", R.drawable.issue_state_no_appointment);
	}

	@Test
	public void aHomeWithoutHistoryShowsTheEmptyText() {
		storeRegisteredUser();
		pref(R.string.property_id, "3002"); // 3812 CD 5 A, nothing reported there yet
		main = launch(ActivityMain.class);

		ActivityStatusList list = openResidenceList("0 meldingen");

		assertEquals(View.VISIBLE, list.findViewById(R.id.status_list_view_empty).getVisibility());
	}

	/** A blocked drain, planned on another phone: re-planned on a phone with no report, then after one. */
	@Test
	public void rePlansAnAppointmentFromItsDetail() throws Exception {
		// first is at least two days ahead; other is the next weekday after first.
		LocalDate first = weekdayFrom(LocalDate.now().plusDays(2)), other = weekdayFrom(first.plusDays(1));
		String request = new JSONObject(http("POST", "create/request/10", "")).getString("id");
		// The drain request and its booked work order exist in the backend before the app starts,
		// as if they had been planned on another phone.
		http("PUT", "update", "{\"objectName\":\"Request\",\"objects\":[{\"id\":\"" + request
				+ "\",\"instanceId\":\"3001\",\"problemTypeId\":\"1121\",\"status\":\"submitted\"}]}");
		String drain = bookedByANeighbour(request, first);
		storeRegisteredUser();
		main = launch(ActivityMain.class);
		// The first re-plan happens with three reports (two seeded plus the drain) and moves the
		// drain to the afternoon of other.
		rePlan(drain, "3 meldingen", first, other, AFTERNOON);

		// Sending a leaking-tap report adds a fourth request. The header button then leaves the
		// outcome screen.
		tap(reportLeakingTap(), R.id.header_button);
		returnTo(main);
		// The second re-plan keeps the day and changes only the block, to the morning.
		rePlan(drain, "4 meldingen", other, other, MORNING);
		// Reopens the detail to check that it shows the new time from the backend.
		ActivityStatusDetail again = openRow(openResidenceList("4 meldingen"), DRAIN);
		idleUntil("the new time", () -> text(again, R.id.status_detail_appointment)
				.equals(appointment(shown(other), MORNING)));
	}

	/** Re-plans the work order from its detail; the list behind it closes to reload. */
	private void rePlan(String woid, String count, LocalDate from, LocalDate to, String block) throws Exception {
		ActivityStatusList list = openResidenceList(count);
		ActivityStatusDetail detail = openRow(list, DRAIN);
		// Waits until the current date is shown, so the edit starts from a loaded appointment.
		idleUntil("the appointment", () -> text(detail, R.id.status_detail_appointment).contains(shown(from)));
		tap(detail, R.id.status_detail_edit);
		ActivityReportResult edit = nextActivity(ActivityReportResult.class);
		// The edit screen opens on the month of the current appointment, which pickDay uses as its
		// starting point.
		showMonth(edit, from);
		// plan returns the newest work order id. Getting the same id back shows that the re-plan
		// updated the existing order and did not create a new one.
		assertEquals("no new work order", woid, plan(edit, to, block));
		assertConfirmed(edit, to, block);
		assertEquals("Keuken - Aanrecht - Afvoer - " + DRAIN, text(edit, R.id.text_body_3));
		assertEquals(context().getResources().getColor(R.color.blue_header),
				((ColorDrawable) edit.findViewById(R.id.sub_header_report_result).getBackground()).getColor());
		// The stored block code must match the chosen block: "1" for the morning, "2" for the
		// afternoon.
		assertBooked(woid, to, block.equals(MORNING) ? "1" : "2");
		tap(edit, R.id.header_button);
		returnTo(list);
		// After the edit, the list behind it is finishing, so the next openResidenceList reloads
		// the counts.
		assertTrue("the list closes to reload", list.isFinishing());
		returnTo(main);
	}

	@Test
	public void cancelsAnAppointmentOnlyAfterYes() throws Exception {
		ActivityReportResult result = reportLeakingTap();
		tap(result, R.id.button_start_plan_day);
		String woid = plan(result, weekdayFrom(LocalDate.now().plusDays(2)), MORNING);
		tap(result, R.id.header_button);
		ActivityStatusList list = openResidenceList("3 meldingen");
		// A new request's row shows the submitDate as the backend stored it, so the expected text
		// is read back from the backend.
		String reported = backend.getObject("Request", newest("Request")).getString("submitDate");
		assertRow(list, 0, "Kraan lekt", reported, R.drawable.issue_state_appointment);
		ActivityStatusDetail detail = openRow(list, 0);

		// No leaves the order planned; only Yes cancels it, and the detail then closes.
		answer(detail, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("planned", backend.getObject("WorkOrder", woid).getString("status"));
		answer(detail, AlertDialog.BUTTON_POSITIVE);
		idleUntil("the detail to close", detail::isFinishing);
		assertEquals("cancelled", backend.getObject("WorkOrder", woid).getString("status"));
		returnTo(list);
		assertTrue("the list closes to reload", list.isFinishing());
		returnTo(main);
		// The cancelled report no longer counts: the home is back to two reports, and the
		// completed one is on top again.
		ActivityStatusList reloaded = openResidenceList("2 meldingen");
		assertRow(reloaded, 0, "Kraan lekt", "24-2-2025 9:15", R.drawable.issue_state_completed);
	}

	/** From the launcher: Home's start-report button, Keuken › Aanrecht › Kraan, "Kraan lekt", Send. */
	private ActivityReportResult reportLeakingTap() {
		storeRegisteredUser();
		main = launch(ActivityMain.class);
		tap(main, R.id.button_start_report);
		ActivityReport report = nextActivity(ActivityReport.class);
		for (String type : new String[] {"Keuken", "Aanrecht", "Kraan"}) {
			click(button(report, type));
		}
		Spinner defects = (Spinner) report.findViewById(R.id.spinner_defect);
		// Waits until the spinner holds more than one item, which is when the defects for the
		// chosen type have loaded.
		idleUntil("the defects", () -> defects.getCount() > 1);
		// There is no break, so if several items match, the last one is selected. If none match,
		// the selection stays as it was.
		for (int i = 0; i < defects.getCount(); i++) {
			if ("Kraan lekt".equals(defects.getItemAtPosition(i))) {
				defects.setSelection(i);
			}
		}
		// Lets the selection take effect before Send is tapped.
		idle();
		tap(report, R.id.button_send_report);
		ActivityReportResult result = nextActivity(ActivityReportResult.class);
		// The outcome screen offers planning, which the planning tests rely on.
		assertEquals(View.VISIBLE, result.findViewById(R.id.button_start_plan_day).getVisibility());
		return result;
	}

	/** Picks the day and the block on the calendar shown, and sends them. */
	private String plan(ActivityReportResult result, LocalDate day, String block) {
		pickDay(result, day);
		tap(result, R.id.button_start_plan_time);
		click(block(result, block));
		return send(result);
	}

	/** Sends the picked block and waits for the confirmation; returns the newest work order's id. */
	private String send(ActivityReportResult result) {
		tap(result, R.id.button_send_work_order);
		idleUntil("the confirmation", () -> str(R.string.report_result_header_confirm).equals(text(result, R.id.header_text)));
		// Returns the last id in getIds("WorkOrder"). This is the work order just sent only as
		// long as the backend lists ids in creation order.
		return newest("WorkOrder");
	}

	private String newest(String kind) {
		List<String> ids = backend.getIds(kind);
		// An empty id list makes get(-1) throw.
		return ids.get(ids.size() - 1);
	}

	/** Turns to the day's month with Next if needed, and taps the day, which must be pickable. */
	private static void pickDay(Activity result, LocalDate day) {
		TextView month = (TextView) result.findViewById(R.id.text_plan_day_month);
		// The month label is empty until the calendar has loaded.
		idleUntil("the calendar", () -> month.getText().length() > 0);
		// Taps Next at most once, so this only works for a day in the shown month or the month
		// after it. Otherwise showMonth keeps waiting.
		if (!month.getText().toString().equals(monthName(day))) {
			tap(result, R.id.plan_day_next_button);
		}
		showMonth(result, day);
		TextView cell = cell(result, day.getDayOfMonth());
		// Fails with the day in the message if the cell is disabled, before any click is made.
		assertTrue(day + " can be picked", cell.isEnabled());
		click(cell);
	}

	private static void showMonth(Activity result, LocalDate day) {
		idleUntil(monthName(day), () -> text(result, R.id.text_plan_day_month).equals(monthName(day)));
	}

	private ActivityStatusList openResidenceList(String count) {
		tap(main, R.id.button_menu_status);
		// Finds the residence-status title text and takes its parent, so the row's count and the
		// click both target the whole row.
		View row = (View) block(main, str(R.string.status_residence_title)).getParent();
		// taps count only once the counts are loaded, when the load overlay's spinner is gone
		idleUntil(count, () -> count.equals(text(row, R.id.list_item_simple_sub_text))
				&& find(row.getRootView(), v -> v instanceof ProgressBar && v.isShown()) == null);
		// Clicking before the counts have loaded would open a list that is still being filled.
		click(row);
		return nextActivity(ActivityStatusList.class);
	}

	private static ActivityStatusDetail openRow(ActivityStatusList list, String problem) {
		ListView rows = (ListView) list.findViewById(R.id.status_list_view);
		int position = 0;
		// Searches the adapter row by row with no upper bound. If the problem is not listed,
		// getView past the end throws instead of returning a position.
		while (!problem.equals(text(rows.getAdapter().getView(position, null, rows), R.id.list_item_issue_description))) {
			position++;
		}
		return openRow(list, position);
	}

	private static ActivityStatusDetail openRow(ActivityStatusList list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.status_list_view);
		// The position is passed both as the position and as the item id.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		return nextActivity(ActivityStatusDetail.class);
	}

	private static void answer(ActivityStatusDetail detail, int which) {
		tap(detail, R.id.status_detail_delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checks that the dialog is the remove-work-order question before pressing the given
		// button.
		assertEquals(str(R.string.dialog_remove_work_order), shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(which));
	}

	/** Another tenant books the morning of the day with the same supplier, over the backend's API. */
	private static String bookedByANeighbour(String request, LocalDate day) throws Exception {
		// Creates the work order and then sets its fields in a second call. The "1" block is the
		// morning.
		String id = new JSONObject(http("POST", "create/workorder/20", "")).getString("id");
		http("PUT", "update", "{\"objectName\":\"WorkOrder\",\"objects\":[{\"id\":\"" + id
				+ "\",\"requestId\":\"" + request + "\",\"dagmaat-WoPlannedDate\":\"" + dmy(day) + "\",\"dagmaat-WoPlannedBlock\":\"1\"}]}");
		return id;
	}

	private static String http(String method, String path, String body) throws Exception {
		// Talks to the backend's HTTP API on the local host. Output is turned on and the body is
		// written for every method, even when it is empty.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/api/" + path).openConnection();
		c.setRequestMethod(method);
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// Reads the whole answer as UTF-8. For an HTTP error status, HttpURLConnection throws from
		// getInputStream, which fails the test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void assertConfirmed(Activity result, LocalDate day, String time) {
		assertEquals(appointment(shown(day), time), text(result, R.id.text_body_4));
	}

	/** As FragmentConfirm and the status detail tell an appointment. */
	private static String appointment(String date, String time) {
		// Four lines joined with newlines: the supplier, the fixed phrase, the date as shown()
		// writes it, and "tussen" followed by the block.
		return SUPPLIER + "\nkomt bij u langs op\n" + date + "\ntussen " + time;
	}

	private void assertBooked(String woid, LocalDate day, String block) throws Exception {
		JSONObject wo = backend.getObject("WorkOrder", woid);
		assertEquals(dmy(day), wo.getString("dagmaat-WoPlannedDate"));
		assertEquals(block, wo.getString("dagmaat-WoPlannedBlock"));
	}

	private static void assertRow(ActivityStatusList list, int position, String problem, String date, int icon) {
		ListView rows = (ListView) list.findViewById(R.id.status_list_view);
		View row = rows.getAdapter().getView(position, null, rows);
		assertEquals(problem, text(row, R.id.list_item_issue_description));
		assertEquals(date, text(row, R.id.list_item_issue_date));
		ImageView image = (ImageView) row.findViewById(R.id.list_item_issue_status_icon);
		// Compares the resource id the icon's drawable was created from, not the pixels.
		assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	private static void tap(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	private static View button(Activity activity, String text) {
		// Matches only shown MultiButtonViews, so hidden buttons with the same text from earlier
		// steps are skipped.
		return waitFor(activity, text, v -> v instanceof MultiButtonView && v.isShown()
				&& text.equals(((MultiButtonView) v).getText()));
	}

	/** The calendar cell of the day in the month shown (its tag is "day-row-column"). */
	private static TextView cell(Activity result, int day) {
		// Matching on the day followed by a dash keeps day 1 from matching day 11: for example,
		// "1-0-3" matches day 1 but "11-1-4" does not. Views without a tag read as "null" and
		// never match.
		return (TextView) waitFor(result, "day " + day, v -> String.valueOf(v.getTag()).startsWith(day + "-"));
	}

	/** A time block, or any other text view that shows exactly this text. */
	private static TextView block(Activity activity, String text) {
		// Returns the first matching view in depth-first order. For the residence title, that is
		// the text inside the row.
		return (TextView) waitFor(activity, text, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	private static View waitFor(Activity activity, String what, Predicate<View> test) {
		// A one-element array lets the lambda keep the view it found, so the caller does not have
		// to search again.
		View[] found = new View[1];
		// Searches again from the window's decor view on every poll, so views added after loading
		// are found.
		idleUntil(what, () -> (found[0] = find(activity.getWindow().getDecorView(), test)) != null);
		return found[0];
	}

	/**
	 * Depth-first, parents before children. Returns the first match, or null if none matches.
	 */
	private static View find(View view, Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		// The loop condition checks instanceof on every pass, so a view that is not a ViewGroup
		// never enters the loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static LocalDate weekdayFrom(LocalDate day) {
		// A Saturday moves to the Monday two days later and a Sunday to the next day; weekdays are
		// returned unchanged.
		while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
			day = day.plusDays(1);
		}
		return day;
	}

	private static String monthName(LocalDate day) {
		// MONTHS is indexed from 0, so month value m uses entry m-1.
		return FragmentPlanDay.MONTHS[day.getMonthValue() - 1] + " " + day.getYear();
	}

	/** As the confirmation and the status detail show a date: "5 Maart 2026". */
	private static String shown(LocalDate day) {
		// No zero padding: day 5 is written as "5" followed by the month name and the year.
		return day.getDayOfMonth() + " " + monthName(day);
	}

	/** As the app sends a date: "5-3-2026". */
	private static String dmy(LocalDate day) {
		// Day and month are not zero-padded, so the 5th of March in year Y is "5-3-Y".
		return day.getDayOfMonth() + "-" + day.getMonthValue() + "-" + day.getYear();
	}
}
