/*
 * Drives the report screens end to end against the BackendServer held in backend. Each test starts
 * from a registered user on Home and walks a problem type down through area and element to a
 * defect with the local tap and chooseDefect helpers. It then checks what the backend stored and
 * which result screen follows. Lists load from the backend after a step opens, so every helper
 * first waits with idleUntil for its view or entries to appear. Photo tests write real image files
 * into a MediaStore directory that removePictures deletes after each test.
 */
package com.cylerix.reparatieapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylerix.reparatieapp.report.ActivityEmergency;
import com.cylerix.reparatieapp.views.MultiButtonView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import stub.backend.BackendServer;

/** Reporting a defect from Home: the problem steps, a photo, the emergency numbers and the outcome. */
public class ReportTest extends AppDriver {

	/**
	 * Root directory created by storeImage; it stays null in tests that store no image, so
	 * removePictures skips them, and JUnit 4's fresh instance per test keeps it from carrying
	 * over.
	 */
	private Path pictures;
	/**
	 * The file behind the last stored image, which the transpose test rewrites with an EXIF tag.
	 */
	private File stored;

	@After
	public void removePictures() throws Exception {
		if (pictures != null) {
			try (Stream<Path> files = Files.walk(pictures)) {
				// Reverse path order puts every file before the directory that holds it, so each
				// directory is already empty when its own delete runs.
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	@Test
	public void reportADefectSendsItAndShowsThePlannableOutcome() {
		// A configuration change recreates the screen on its first step.
		ActivityReport report = recreate(startReport());
		MultiButtonView kitchen = button(report, "Keuken");
		MultiButtonView common = button(report, "Algemene ruimten");
		// Keuken is expected with group0 and z1, Algemene ruimten with group5 and z6; the seventh
		// type, Overig, takes group0 again.
		assertEquals(context().getColor(R.color.group0), kitchen.getBackgroundColor());
		assertEquals(R.drawable.z1, shadowOf(kitchen.getBackgroundImage()).getCreatedFromResId());
		assertEquals(context().getColor(R.color.group5), common.getBackgroundColor());
		assertEquals(R.drawable.z6, shadowOf(common.getBackgroundImage()).getCreatedFromResId());

		tap(report, "Keuken");
		// Each step shows its own sub header, so the header text tells which step is on screen.
		assertTrue(visibleTexts(report).contains(str(R.string.textview_sub_header_report_area)));
		tap(report, "Keukenkastjes");
		assertTrue(visibleTexts(report).contains(str(R.string.textview_sub_header_report_element)));
		// Back steps one level, from the elements of Keukenkastjes to the areas of Keuken, instead
		// of leaving the screen; the next taps choose another area.
		report.onBackPressed();
		idle();
		assertTrue(visibleTexts(report).contains(str(R.string.textview_sub_header_report_area)));
		tap(report, "Aanrecht");
		tap(report, "Kraan");
		chooseDefect(report, "Kraan lekt");
		((EditText) report.findViewById(R.id.edittext_report_remarks)).setText("Lekt al een week, al € 5 aan water");
		// The counter counts characters: the remark has 34, the euro sign counting as one although
		// UTF-8 takes three bytes for it.
		assertEquals("34/140 tekens", text(report, R.id.text_report_maxchars));

		click(report.findViewById(R.id.button_send_report));
		ActivityReportResult result = nextActivity(ActivityReportResult.class);

		assertTrue(report.isFinishing());
		// lastRequest reads the newest Request in the backend, which refuses an update whose
		// problem type still has children or whose instanceId is no stored Property.
		JSONObject request = lastRequest();
		assertEquals("3001", request.optString("instanceId"));
		assertEquals("1111", request.optString("problemTypeId"));
		assertEquals("Lekt al een week, al € 5 aan water", request.optString("description"));
		// Sending also rewrites the tenant's contact and person;
		// sendWithoutADefectShowsTheToastAndSendsNothing finds the phone still 0612345678 when
		// nothing is sent.
		assertEquals("0687654321", backend.getObject("Contact", "4001").optString("phone"));
		assertEquals("Johannes", backend.getObject("Person", "5001").optString("firstName"));
		List<String> shown = visibleTexts(result);
		assertTrue(shown.contains("Woonstichting Lindehof"));
		assertTrue(shown.contains("Lindelaan 12\n3511 AB Utrecht"));
		assertTrue(shown.contains("Keuken - Aanrecht - Kraan - Kraan lekt"));
		// This outcome can be planned, so the plan button shows and the call-supplier button is
		// gone; anOutcomeWithAPhoneNumber checks the reverse.
		assertEquals(View.VISIBLE, result.findViewById(R.id.button_start_plan_day).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.button_start_call_supplier).getVisibility());
	}

	@Test
	public void sendWithoutADefectShowsTheToastAndSendsNothing() {
		ActivityReport report = startReport();
		// Counted before any tap, so a request created by this attempt would show as a larger
		// count.
		int requests = backend.getIds("Request").size();
		tap(report, "Keuken");
		tap(report, "Aanrecht");
		tap(report, "Kraan");
		idleUntil("the defects", () -> defectSpinnerFilled(report));

		click(report.findViewById(R.id.button_send_report));

		assertEquals(str(R.string.choose_defect_notification), ShadowToast.getTextOfLatestToast());
		// One second of wall-clock time lets a request sent in the background reach the backend
		// before counting; without it the equality could pass while a request is still on its way.
		long later = System.currentTimeMillis() + 1000;
		idleUntil("a second for any request to land", () -> System.currentTimeMillis() > later);
		assertEquals(requests, backend.getIds("Request").size());
		assertEquals("0612345678", backend.getObject("Contact", "4001").optString("phone"));
		assertFalse(report.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedPhotoCanBePreviewedRemovedAndIsUploadedResized() throws Exception {
		Uri photo = storeImage("IMG_0001.jpg", "image/jpeg", "jpg");
		ActivityReport report = openDefect("Keuken", "Aanrecht", "Kraan", "Kraan lekt");

		// The app's own folder on the external storage can't be had: the chooser offers the gallery alone.
		assertNull(pickPhoto(report, photo).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
		// With a photo attached the photo row's label switches from the add text to the edit text;
		// removing the photo switches it back.
		assertEquals(str(R.string.report_photo_edit), text(report, R.id.photo_text));
		click(report.findViewById(R.id.photo_left_image));
		ActivityPreviewImage preview = nextActivity(ActivityPreviewImage.class);
		// The preview gets a file path in the Pictures folder of the storage storeImage set up,
		// starting with the picked image's name.
		assertTrue(preview.getIntent().getStringExtra("DATA_FILENAME_KEY").startsWith(pictures + "/Pictures/IMG_0001"));
		// content() takes the preview's root view, which must be an ImageView showing a decoded
		// bitmap.
		assertTrue(((ImageView) content(preview)).getDrawable() instanceof BitmapDrawable);

		click(report.findViewById(R.id.photo_right_image));
		// The right image removes the photo only after its dialog is confirmed with the positive
		// button.
		AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.dialog_remove_image), shadowOf(remove).getMessage().toString());
		click(remove.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(str(R.string.report_photo_add), text(report, R.id.photo_text));

		// The photo is picked again, so the upload below comes from this second attach.
		pickPhoto(report, photo);
		click(report.findViewById(R.id.button_send_report));
		nextActivity(ActivityReportResult.class);

		JSONObject request = lastRequest();
		assertEquals("1111", request.optString("problemTypeId"));
		List<byte[]> uploads = backend.getUploads(request.optString("id"));
		// Uploads are kept by request id, so exactly one means one photo went with this request.
		assertEquals(1, uploads.size());
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(uploads.get(0)));
		// The 320×240 picture arrives scaled to width 600 with its ratio kept: 240 × 600 / 320 =
		// 450.
		assertEquals(600, sent.getWidth());
		assertEquals(450, sent.getHeight());
	}

	/** A photo whose EXIF orientation is transpose (5): its top-left corner stays top-left. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTransposedPhotoIsUploadedUpright() throws Exception {
		Uri photo = storeImage("IMG_0002.jpg", "image/jpeg", "jpg");
		// stored is the file storeImage just wrote; the tag is set on it before the app reads it.
		ExifInterface exif = new ExifInterface(stored.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_TRANSPOSE));
		exif.saveAttributes();
		ActivityReport report = openDefect("Keuken", "Aanrecht", "Kraan", "Kraan lekt");

		pickPhoto(report, photo);
		click(report.findViewById(R.id.button_send_report));
		nextActivity(ActivityReportResult.class);

		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(backend.getUploads(lastRequest().optString("id")).get(0)));
		// Transposing a 320×240 image swaps its sides, so the upload comes out taller than wide,
		// with the red quarter still at the top left and black at the bottom right.
		assertTrue(sent.getHeight() > sent.getWidth());
		// Samples sit 10 pixels inside the corners and are matched with nearest(), since JPEG
		// compression does not keep colours exact.
		assertEquals(Color.RED, nearest(sent.getRGB(10, 10)));
		assertEquals(Color.BLACK, nearest(sent.getRGB(sent.getWidth() - 10, sent.getHeight() - 10)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoTakenWithTheCameraIsAttachedAndUploaded() throws Exception {
		// Only the directory matters here: storeImage creates the pictures root, and its
		// MediaStore entry is never picked.
		storeImage("IMG_0002.jpg", "image/jpeg", "jpg");
		// The app's own folder lies on that storage too, as on a device.
		ShadowEnvironment.setExternalStoragePublicDirectory(pictures);
		ActivityReport report = openDefect("Keuken", "Aanrecht", "Kraan", "Kraan lekt");

		click(report.findViewById(R.id.photo_layout));
		// With the public directory set, the chooser carries a camera intent as its first initial
		// intent, unlike aPickedPhotoCanBePreviewed where it has none.
		Intent chooser = shadowOf(report).getNextStartedActivityForResult().intent;
		// The chooser start is also in the application's queue of started activities; taking it
		// off keeps it from being read later as the next screen.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes its photo where it is told to, and answers without data
		try (OutputStream photo = context().getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			// Acts as the camera: a 320×240 JPEG goes to the EXTRA_OUTPUT URI the app passed, and
			// the result below carries no data, so the app must take the photo from that URI.
			ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		}
		shadowOf(report).receiveResult(chooser, Activity.RESULT_OK, null);
		idle();
		assertEquals(str(R.string.report_photo_edit), text(report, R.id.photo_text));

		click(report.findViewById(R.id.button_send_report));
		nextActivity(ActivityReportResult.class);
		List<byte[]> uploads = backend.getUploads(lastRequest().optString("id"));
		assertEquals(1, uploads.size());
		// The camera photo is scaled like a picked one, to width 600.
		assertEquals(600, ImageIO.read(new ByteArrayInputStream(uploads.get(0))).getWidth());
	}

	@Test
	public void aPickedFileOfAnotherKindShowsTheInvalidDialog() throws Exception {
		Uri animation = storeImage("animatie.gif", "image/gif", "gif");
		ActivityReport report = startReport();
		tap(report, "Keuken");
		tap(report, "Aanrecht");
		tap(report, "Kraan");

		// Picked at the element step, before any defect is chosen.
		pickPhoto(report, animation);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(str(R.string.invalid_url), shadowOf(dialog).getMessage().toString());
		// The refused file is not attached: the label keeps the add text.
		assertEquals(str(R.string.report_photo_add), text(report, R.id.photo_text));
	}

	/** A seventh problem type, whose steps have no pictures: it takes the first colour again, and its steps open. */
	@Test
	public void aSeventhTypeWithoutPicturesOpensItsSteps() {
		ActivityReport report = startReport();
		// startReport only waits for Keuken, so the seventh type may appear later.
		idleUntil("the seventh type", () -> button(report, "Overig") != null);
		assertEquals(context().getColor(R.color.group0), button(report, "Overig").getBackgroundColor());
		assertEquals(null, button(report, "Overig").getBackgroundImage());

		tap(report, "Overig");
		tap(report, "Hal");
		tap(report, "Deurbel");
		chooseDefect(report, "Deurbel werkt niet");
		// The send button takes the colour of the chosen type, here group0 again.
		assertEquals(context().getColor(R.color.group0), ((MultiButtonView) report.findViewById(R.id.button_send_report)).getBackgroundColor());
	}

	/** A step whose list failed to load (the backend down) loads the new type's list when the screen is back. */
	@Test
	public void aStepWhoseLoadFailedLoadsItsOwnListWhenTheScreenIsBack() throws Exception {
		ActivityReport report = startReport();
		tap(report, "Keuken");
		tap(report, "Aanrecht");
		tap(report, "Kraan");
		// The defects of Kraan load first; back then returns to the elements of Aanrecht.
		idleUntil("the defects", () -> defectSpinnerFilled(report));
		report.onBackPressed();
		idle();
		failWhileTapping(report, "Afvoer");
		returnTo(report);
		// After the failed load and the screen's return, the defect list is the one of Afvoer, not
		// the earlier one of Kraan.
		idleUntil("the defects", () -> defectSpinnerFilled(report));
		// Afvoer verstopt sits at position 1, past the first entry that defectSpinnerFilled also
		// leaves out.
		assertEquals("Afvoer verstopt", ((Spinner) report.findViewById(R.id.spinner_defect)).getItemAtPosition(1));

		// Three backs lead from the defect step through elements and areas back to the problem
		// types.
		for (int i = 0; i < 3; i++) {
			report.onBackPressed();
			idle();
		}
		failWhileTapping(report, "Badkamer\ntoilet");
		returnTo(report);
		// tap clicks only once Toilet is visible, so the areas of the type whose load failed must
		// have loaded.
		tap(report, "Toilet");
	}

	@Test
	public void emergencyNumbersAreGroupedByRoleAndOpenTheDialer() {
		ActivityReport report = startReport();
		click(report.findViewById(R.id.button_start_emergency));

		ListView groups = (ListView) report.findViewById(R.id.emergency_list_view);
		// The list is filled from the backend, so the test waits for its three groups.
		idleUntil("the emergency groups", () -> groups.getChildCount() == 3);
		assertEquals(str(R.string.emergency_list_title), text(report, R.id.header_text));
		MultiButtonView gas = (MultiButtonView) groups.getChildAt(0).findViewById(R.id.multi_button_view);
		assertEquals("Gas, water en verwarming", gas.getText());
		assertEquals(R.drawable.z5_01, shadowOf(gas.getBackgroundImage()).getCreatedFromResId());
		assertEquals("Glas en inbraak",
				((MultiButtonView) groups.getChildAt(2).findViewById(R.id.multi_button_view)).getText());
		// performItemClick goes through the list's click listener, as a tap on the first group
		// would.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		ActivityEmergency numbers = nextActivity(ActivityEmergency.class);

		List<String> shown = visibleTexts(numbers);
		assertTrue(shown.contains("Gas, water en verwarming"));
		assertTrue(shown.contains("Installatiebedrijf Van Dijk"));
		assertTrue(shown.contains("030-2345600"));
		assertTrue(shown.contains("Netbeheerder storingsdienst"));
		ListView phones = (ListView) numbers.findViewById(R.id.emergency_detail_list_view);
		// The second number of the group, 0800-9009, opens the dialer with a tel: URI rather than
		// calling.
		phones.performItemClick(phones.getChildAt(1), 1, 1);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0800-9009", dial.getDataString());
	}

	/** A fourth emergency role, which has no picture of its own, is listed without one. */
	@Test
	public void anEmergencyRoleWithoutAPictureIsListed() {
		storeRegisteredUser();
		// Set after storeRegisteredUser and before launch, which is why startReport, doing both in
		// one go, is not used here.
		pref(R.string.corporation_id, "102");
		ActivityMain main = launch(ActivityMain.class);
		click(main.findViewById(R.id.button_start_report));
		ActivityReport report = nextActivity(ActivityReport.class);
		idleUntil("the problem types", () -> button(report, "Keuken") != null);
		click(report.findViewById(R.id.button_start_emergency));

		ListView groups = (ListView) report.findViewById(R.id.emergency_list_view);
		idleUntil("the emergency groups", () -> groups.getChildCount() == 3);
		// For corporation 102 the third group is Liften, a role with no picture of its own.
		assertEquals("Liften", ((MultiButtonView) groups.getChildAt(2).findViewById(R.id.multi_button_view)).getText());
	}

	@Test
	public void anOutcomeWithAPhoneNumberCallsTheSupplierAndThenConfirms() {
		ActivityReportResult result = sendReport("Woonkamer\nslaapkamers", "Ramen", "Ruit", "Ruit gebarsten");

		assertEquals(View.VISIBLE, result.findViewById(R.id.button_start_call_supplier).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.button_start_plan_day).getVisibility());
		Spanned message = (Spanned) ((TextView) result.findViewById(R.id.text_body_4)).getText();
		// Only the supplier's phone number is underlined in the message.
		UnderlineSpan[] underlined = message.getSpans(0, message.length(), UnderlineSpan.class);
		assertEquals(1, underlined.length);
		assertEquals("050-3456789", message.subSequence(message.getSpanStart(underlined[0]),
				message.getSpanEnd(underlined[0])).toString());

		click(result.findViewById(R.id.button_start_call_supplier));
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:050-3456789", dial.getDataString());
		// Coming back from the dialer, the result screen shows the call header and a text naming
		// the supplier.
		returnTo(result);

		List<String> shown = visibleTexts(result);
		assertTrue(shown.contains(str(R.string.report_result_call_header)));
		assertTrue(shown.contains("Neem contact op met Glashandel Noorderlicht om een afspraak te maken."));
	}

	@Test
	public void anOutcomeWithoutPlanOrPhoneConfirmsAtOnceAndCloses() {
		ActivityReportResult result = sendReport("Keuken", "Keukenkastjes", "Kastdeur", "Scharnier kapot");

		List<String> shown = visibleTexts(result);
		assertTrue(shown.contains(str(R.string.report_result_bar_header_confirm)));
		assertTrue(shown.contains("Kleine reparaties aan keukenkastjes vallen onder het onderhoud door de huurder. "
				+ "Hulp nodig? De Klusdienst Huurdersservice helpt u tegen een klein tarief."));
		// Without planning the plan button is not in the layout at all: findViewById gives null,
		// not a gone view.
		assertEquals(null, result.findViewById(R.id.button_start_plan_day));

		click(result.findViewById(R.id.header_button));
		assertTrue(result.isFinishing());
	}

	// ---------------------------------------------------------------------------------------

	/** A registered user (with the details the registration keeps) opens Home's start-report button. */
	private ActivityReport startReport() {
		storeRegisteredUser();
		ActivityMain main = launch(ActivityMain.class);
		click(main.findViewById(R.id.button_start_report));
		ActivityReport report = nextActivity(ActivityReport.class);
		// Waiting for Keuken means the problem types have loaded before a test taps one.
		idleUntil("the problem types", () -> button(report, "Keuken") != null);
		return report;
	}

	/** Starts a report and takes it to the defect step with this defect chosen. */
	private ActivityReport openDefect(String location, String area, String element, String defect) {
		ActivityReport report = startReport();
		tap(report, location);
		tap(report, area);
		tap(report, element);
		chooseDefect(report, defect);
		return report;
	}

	private ActivityReportResult sendReport(String location, String area, String element, String defect) {
		ActivityReport report = openDefect(location, area, element, defect);
		click(report.findViewById(R.id.button_send_report));
		return nextActivity(ActivityReportResult.class);
	}

	private static void tap(Activity activity, String text) {
		// The button may still be loading, so tap waits until one with this text is visible before
		// clicking it.
		idleUntil("the button " + text, () -> button(activity, text) != null);
		click(button(activity, text));
	}

	/** Taps the defect field and picks the defect in the spinner's dialog. */
	private static void chooseDefect(ActivityReport report, String defect) {
		idleUntil("the defects", () -> defectSpinnerFilled(report));
		click(report.findViewById(R.id.textview_spinner_selection));
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The defect's index in the dialog's list; with repeated names the last match wins.
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (defect.equals(list.getAdapter().getItem(i))) {
				position = i;
			}
		}
		list.performItemClick(null, position, position);
		// The selection field is read back so the caller goes on only once the choice shows.
		idleUntil("the chosen defect", () -> defect.equals(text(report, R.id.textview_spinner_selection)));
	}

	private static boolean defectSpinnerFilled(ActivityReport report) {
		View spinner = report.findViewById(R.id.spinner_defect);
		// Null until the defect step exists; the list counts as loaded only with more than one
		// entry.
		return spinner != null && ((Spinner) spinner).getCount() > 1;
	}

	/** Taps the photo area and answers the picker with the given image. */
	private static Intent pickPhoto(ActivityReport report, Uri picked) {
		click(report.findViewById(R.id.photo_layout));
		Intent chooser = shadowOf(report).getNextStartedActivityForResult().intent;
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The chooser wraps the gallery intent in EXTRA_INTENT; answering the chooser with the
		// image's URI as data plays the user's pick.
		Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		shadowOf(report).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		// Returned so callers can check the chooser's initial intents.
		return chooser;
	}

	/**
	 * A real image in the MediaStore, whose files lie on an external storage in a directory under
	 * /mnt, where the app accepts photos. The directory is the same for the whole run, as the app's
	 * file provider keeps the first one.
	 */
	private Uri storeImage(String name, String mimeType, String format) throws Exception {
		// The process id keeps the directory name the same for every test in this JVM, as the file
		// provider needs.
		pictures = Files.createDirectories(Paths.get("/mnt", "reporttest" + ProcessHandle.current().pid()));
		ShadowEnvironment.setExternalStorageDirectory(pictures);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
		Uri uri = context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File file;
		// The DATA column gives the file path of the new entry, where the image is then written so
		// the app can open it.
		try (Cursor row = context().getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			row.moveToFirst();
			file = new File(row.getString(0));
		}
		file.getParentFile().mkdirs();
		// Black with a red top-left quarter, so that the way up can be seen.
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics paint = image.getGraphics();
		paint.setColor(Color.RED);
		// The red quarter is 160×120 of the 320×240 image.
		paint.fillRect(0, 0, 160, 120);
		ImageIO.write(image, format, file);
		stored = file;
		return uri;
	}

	/** Red or black, whichever the pixel is closer to. */
	private static Color nearest(int rgb) {
		// Only the red channel is compared: above 128 counts as red, anything else as black.
		return new Color(rgb).getRed() > 128 ? Color.RED : Color.BLACK;
	}

	/** Taps the type while the backend is down, waits for the network error, and starts the backend again. */
	private void failWhileTapping(ActivityReport report, String type) throws Exception {
		// With the server stopped the tap's load fails and raises the network error dialog.
		backend.stop();
		tap(report, type);
		idleUntil("the network error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& str(R.string.dialog_notification_internet_fail).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The new server on the same port replaces the backend field, so later steps and reads use
		// it.
		backend = BackendServer.start(8765);
	}

	private JSONObject lastRequest() {
		// getIds lists Requests in their map's insertion order, so the last id is the newest
		// request.
		List<String> ids = backend.getIds("Request");
		return backend.getObject("Request", ids.get(ids.size() - 1));
	}

	private static View content(Activity activity) {
		// android.R.id.content holds the activity's layout; its first child is the view set as
		// content.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The shown problem button with this text, or null. */
	private static MultiButtonView button(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	private static MultiButtonView find(View view, String text) {
		// An invisible or gone view hides its whole subtree, so buttons of a step not showing
		// never match.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof MultiButtonView && text.equals(((MultiButtonView) view).getText())) {
			return (MultiButtonView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Depth-first: the first match in child order wins.
				MultiButtonView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
