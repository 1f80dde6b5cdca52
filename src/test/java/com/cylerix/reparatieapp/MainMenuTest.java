/*
 * Drives ActivityMain from a stored registration through its tabs and the screens they lead to,
 * checking the texts a user reads and the intents the app starts. The seeded backend supplies the
 * corporation, two offices and the work-order counts. One test puts a failing HttpServer on the
 * backend's port, then restarts the backend to see the counts reload. startedIntent reads
 * Robolectric's queue of started activities, so null means the app started nothing. installAppFor
 * and checkActivities decide whether the store intent resolves.
 */
package com.cylerix.reparatieapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylerix.reparatieapp.corpinfo.ActivityCorpInfo;
import com.cylerix.reparatieapp.corpinfo.ActivityCorpLocationInfo;
import com.cylerix.reparatieapp.corpinfo.ActivityCorpLocationsList;
import com.cylerix.reparatieapp.corpinfo.ActivityCorpMenu;
import com.cylerix.reparatieapp.main.FragmentHome;
import com.cylerix.reparatieapp.main.FragmentSettings;
import com.cylerix.reparatieapp.main.FragmentShare;
import com.cylerix.reparatieapp.main.FragmentStatus;
import com.cylerix.reparatieapp.status.ActivityStatusList;
import com.cylerix.reparatieapp.views.SubHeaderView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stub.backend.BackendServer;

/** The main menu: its tabs, the corporation's information, the status counts, share and rate. */
public class MainMenuTest extends AppDriver {

	@Test
	public void tabsSwapTheScreenAndBackReturnsToTheTabBefore() {
		storeRegisteredUser();
		ActivityMain main = launch(ActivityMain.class);

		click(main.findViewById(R.id.button_menu_status));
		assertTab(main, FragmentStatus.class, R.id.button_menu_status);
		click(main.findViewById(R.id.button_menu_share));
		assertTab(main, FragmentShare.class, R.id.button_menu_share);
		click(main.findViewById(R.id.button_menu_settings));
		assertTab(main, FragmentSettings.class, R.id.button_menu_settings);
		click(main.findViewById(R.id.button_menu_home));
		assertTab(main, FragmentHome.class, R.id.button_menu_home);

		// The tabs form a back stack: after Home, one back press shows the tab before it,
		// Settings.
		main.onBackPressed();
		idle();
		assertTab(main, FragmentSettings.class, R.id.button_menu_settings);

		// A configuration change recreates the screen with the tab it showed, and the tabs work.
		main = recreate(main);
		assertEquals(FragmentSettings.class, main.getSupportFragmentManager().findFragmentById(R.id.container_fragment_main).getClass());
		// The buttons of the recreated instance must still switch the tab.
		click(main.findViewById(R.id.button_menu_status));
		assertTab(main, FragmentStatus.class, R.id.button_menu_status);
	}

	@Test
	public void customerLogoOpensTheCorporationsInformationAndOffices() {
		storeRegisteredUser();
		ActivityMain main = launch(ActivityMain.class);
		ImageView logo = (ImageView) main.findViewById(R.id.home_logo);
		// The logo loads asynchronously; a BitmapDrawable on the view shows that it has been set.
		idleUntil("the logo", () -> logo.getDrawable() instanceof BitmapDrawable);
		// For a customer corporation, the button over the logo is visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_home_logo).getVisibility());

		click(logo);
		ActivityCorpMenu menu = nextActivity(ActivityCorpMenu.class);
		// The wait ends when the latest dialog, the one shown while the offices load, has closed.
		idleUntil("the offices", () -> !ShadowDialog.getLatestDialog().isShowing());
		click(menu.findViewById(R.id.corpinfo_info));
		ActivityCorpInfo info = nextActivity(ActivityCorpInfo.class);
		assertTrue(visibleTexts(info).contains("Over Woonstichting Lindehof"));
		assertTrue(text(info, R.id.corpinfo_info_text).startsWith("Woonstichting Lindehof verhuurt ruim 6.000 woningen"));

		click(menu.findViewById(R.id.corpinfo_locations));
		ActivityCorpLocationsList locations = nextActivity(ActivityCorpLocationsList.class);
		List<String> rows = visibleTexts(locations);
		assertTrue(rows.contains("Klantcentrum Utrecht Centrum"));
		assertTrue(rows.contains("Zambesidreef 30, 3563 CK Utrecht"));
		ListView list = (ListView) locations.findViewById(R.id.corpinfo_list_view);
		// Two seeded offices. The click picks the second row, passing 1 as both its position and
		// its id.
		assertEquals(2, list.getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		ActivityCorpLocationInfo office = nextActivity(ActivityCorpLocationInfo.class);
		assertEquals("Wijkkantoor Overvecht", text(office, R.id.corpinfo_office_address_header));
		// Unlike the list row, the office screen puts the street and the postal code on separate
		// lines.
		assertEquals("Zambesidreef 30\n3563 CK Utrecht", text(office, R.id.corpinfo_office_address));
		assertEquals("030-1234568", text(office, R.id.corpinfo_office_phone));
		assertEquals("Postbus 1001\n3500 AA Utrecht", text(office, R.id.corpinfo_office_postal_address));
		assertEquals("Dinsdag en donderdag: 9:00 - 12:00", text(office, R.id.corpinfo_office_hours));
		assertEquals("Ingang op de begane grond", text(office, R.id.corpinfo_office_accessibility));
		assertEquals("www.lindehof.example", text(office, R.id.corpinfo_office_website));
		SubHeaderView header = (SubHeaderView) office.findViewById(R.id.sub_header_view);
		assertTrue("the header's title can wrap", ((TextView) header.findViewById(R.id.view_sub_header_text)).getMaxLines() > 1);
		// Setting two lines must neither add a view nor change the title: the header keeps one
		// child and the same text.
		header.setLines(SubHeaderView.LINES_TWO);
		assertEquals(1, header.getChildCount());
		assertEquals(str(R.string.corpinfo_office_information), text(office, R.id.view_sub_header_text));

		// The phone field dials the number it shows.
		click(office.findViewById(R.id.corpinfo_office_phone));
		Intent dial = startedIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:030-1234568"), dial.getData());
		click(office.findViewById(R.id.corpinfo_office_navigate));
		Intent map = startedIntent();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The geo query joins the office's address with plus signs for spaces and drops the comma
		// of the list row.
		assertEquals("geo:0,0?q=Zambesidreef+30+3563+CK+Utrecht", map.getData().toString());
	}

	@Test
	public void nonCustomerLogoOpensNothing() {
		storeRegisteredUser();
		// A corporation that is not a customer: a different id and the customer flag false.
		pref(R.string.corporation_id, "201");
		pref(R.string.corporation_is_customer, "false");
		ActivityMain main = launch(ActivityMain.class);
		ImageView logo = (ImageView) main.findViewById(R.id.home_logo);
		idleUntil("the logo", () -> logo.getDrawable() instanceof BitmapDrawable);

		// The button stays invisible, and a tap on the logo starts no screen.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.button_home_logo).getVisibility());
		click(logo);
		assertNull(startedIntent());
	}

	@Test
	public void statusShowsTheCountsAndRefreshLoadsThemAgain() throws Exception {
		storeRegisteredUser();
		ActivityMain main = launch(ActivityMain.class);

		click(main.findViewById(R.id.button_menu_status));
		View residence = rowOf(main, "Mijn woning");
		View building = rowOf(main, "Mijn gebouw");
		// The counts arrive once the loading dialog has closed.
		idleUntil("the counts", () -> !ShadowDialog.getLatestDialog().isShowing());
		// The word follows the count: 2 gives "meldingen", 1 gives "melding".
		assertEquals("2 meldingen", text(residence, R.id.list_item_simple_sub_text));
		assertEquals("1 melding", text(building, R.id.list_item_simple_sub_text));

		// Work order 8001 is cancelled elsewhere, which takes it and its request off the lists.
		HttpURLConnection cancel = (HttpURLConnection) new URL("http://localhost:8765/api/workorder/8001/cancel").openConnection();
		cancel.setRequestMethod("PUT");
		// A 200 answer shows the backend applied the cancel; the app sees it only after the
		// refresh below.
		assertEquals(200, cancel.getResponseCode());
		click(main.findViewById(R.id.button_refresh));
		// The residence count drops from 2 to 1.
		idleUntil("the new count", () -> text(residence, R.id.list_item_simple_sub_text).equals("1 melding"));

		click(residence);
		ActivityStatusList list = nextActivity(ActivityStatusList.class);
		assertTrue(visibleTexts(list).contains("Mijn woning"));
		// One row is left after the cancel.
		assertEquals(1, ((ListView) list.findViewById(R.id.status_list_view)).getCount());
	}

	/**
	 * The reports of both sections fail and their work orders answer after that: no section counts
	 * as loaded, and the return to the tab asks again.
	 */
	@Test
	public void failedReportsLeaveTheCountsUnloadedAndTheReturnAsksAgain() throws Exception {
		storeRegisteredUser();
		ActivityMain main = launch(ActivityMain.class);
		// The backend is stopped first so that the failing server can bind the same port the app
		// calls.
		backend.stop();
		AtomicInteger workOrders = new AtomicInteger();
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
		failing.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			// Report requests are told apart by the codes in their body. They answer at once with
			// an object that has no data. Every other request answers after 500 ms with an empty
			// data list.
			boolean reports = body.contains("DAGWS-016") || body.contains("DAGWS-017");
			if (!reports) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			byte[] answer = (reports ? "{}" : "{\"data\":[]}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
			// The count is raised only after the answer is written, so reaching 2 means both
			// sections' work-order answers have been sent.
			if (!reports) {
				workOrders.incrementAndGet();
			}
		});
		failing.start();
		click(main.findViewById(R.id.button_menu_status));
		View residence = rowOf(main, "Mijn woning");
		View building = rowOf(main, "Mijn gebouw");
		idleUntil("the work orders", () -> workOrders.get() == 2);
		// A fixed second of idling lets those late answers reach the app before the server stops.
		long later = System.currentTimeMillis() + 1000;
		idleUntil("a second for the answers to land", () -> System.currentTimeMillis() > later);
		failing.stop(0);

		// Empty sub texts show that neither section counts as loaded after its report failed.
		assertEquals("", text(residence, R.id.list_item_simple_sub_text));
		assertEquals("", text(building, R.id.list_item_simple_sub_text));
		backend = BackendServer.start(8765);
		// returnTo pauses, stops, restarts and resumes the screen. The counts come back only
		// because that return asks the backend again.
		returnTo(main);
		idleUntil("the counts", () -> text(building, R.id.list_item_simple_sub_text).equals("1 melding")
				&& text(residence, R.id.list_item_simple_sub_text).equals("2 meldingen"));
	}

	@Test
	public void shareOpensTheChooserAndRateTheStore() {
		storeRegisteredUser();
		ActivityMain main = launch(ActivityMain.class);
		click(main.findViewById(R.id.button_menu_share));

		click(main.findViewById(R.id.button_start_share));
		Intent chooser = startedIntent();
		// Share wraps an ACTION_SEND in a chooser that carries its own title.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Delen via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Reparaties melden met de app", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(str(R.string.share_body_text), send.getStringExtra(Intent.EXTRA_TEXT));

		Uri store = Uri.parse("market://details?id=com.cylerix.reparatieapp");
		// With a store app that resolves the uri, rate opens it directly.
		// rateWithoutAStoreAppSaysSo covers the other branch.
		installAppFor(store);
		click(main.findViewById(R.id.button_start_rate));
		assertEquals(store, startedIntent().getData());
		// No error dialog when the store could be opened.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rateWithoutAStoreAppSaysSo() {
		storeRegisteredUser();
		ActivityMain main = launch(ActivityMain.class);
		click(main.findViewById(R.id.button_menu_share));
		// With checking on and no app for the store uri, the start fails as it would on a device
		// without a store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		click(main.findViewById(R.id.button_start_rate));

		// Nothing is started, and an error dialog is shown instead.
		assertNull(startedIntent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("De app-winkel kon niet worden geopend.", shadowOf(dialog).getMessage().toString());
	}

	private static void assertTab(ActivityMain main, Class<? extends Fragment> shown, int buttonId) {
		Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container_fragment_main);
		assertEquals(shown, fragment.getClass());
		// Exactly one of ActivityMain.BUTTON_IDS, the tapped one, must be selected.
		for (int id : ActivityMain.BUTTON_IDS) {
			assertEquals(id == buttonId, main.findViewById(id).isSelected());
		}
	}

	/** A store app that handles the uri, so that the app can open it. */
	private static void installAppFor(Uri uri) {
		// Turns on resolution checks, so that only intents with a registered handler start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store.app";
		store.activityInfo.name = "store.app.Details";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), store);
	}

	private static Intent startedIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The tappable status row whose title the user reads. */
	private static View rowOf(Activity activity, String title) {
		// getTouchables lists the tappable views. The row is the one whose text view holds the
		// title.
		for (View row : activity.getWindow().getDecorView().getTouchables()) {
			View t = row.findViewById(R.id.list_item_simple_text);
			if (t != null && ((TextView) t).getText().toString().equals(title)) {
				return row;
			}
		}
		// No matching row fails the test at once.
		throw new AssertionError("no row " + title);
	}
}
