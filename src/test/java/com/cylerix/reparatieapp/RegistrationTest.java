/*
 * Drives the registration screens end to end and then checks the backend records and the stored
 * preferences. Each test sends an address with sendAddress. The corporation then either appears at
 * once, or comes from the list screen after the not-found question or after a choice among several
 * corporations. Next, the personal details are filled and saved. Helpers wait with idleUntil for
 * each step's fields, because the steps are built after loading.
 */
package com.cylerix.reparatieapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylerix.reparatieapp.data.DATA_BRIDGE;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Registering a home: the building, its corporation, the personal details, terms and info. */
public class RegistrationTest extends AppDriver {

	@Test
	public void registersAHomeThatACooperatingCorporationManages() throws Exception {
		ActivityRegistration registration = launch(ActivityRegistration.class);
		// A configuration change recreates the screen on its first step.
		registration = recreate(registration);

		sendAddress(registration, "3511", "AB", "12");
		waitForCorporation(registration, "Woonstichting Lindehof");
		// The street name is filled in from the backend's answer for this address.
		assertEquals("Lindelaan", text(registration, R.id.edittext_streetname));
		click(registration.findViewById(R.id.button_next));
		fillPersonalDetails(registration, true);
		// Saving a new registration opens the main screen.
		click(registration.findViewById(R.id.button_save));

		nextActivity(ActivityMain.class);
		JSONObject person = backend.getObject("Person", "5001");
		assertEquals("Anna", person.getString("firstName"));
		// The picker's month is zero-based, so the 4 passed to updateDate is stored as month 5 in
		// the d-m-yyyy string.
		assertEquals("17-5-1980", person.getString("encDateBirthDate"));
		assertEquals("2", person.getString("genderCode"));
		assertEquals("anna@example.nl", backend.getObject("Contact", "4001").getString("email"));
		// Saving stores the success flag and the ids of the chosen home and corporation in the
		// preferences.
		assertEquals("true", pref(R.string.registration_success));
		assertEquals("3001", pref(R.string.property_id));
		assertEquals("101", pref(R.string.corporation_id));
	}

	@Test
	public void aShortPostalCodeAndNoHouseNumberAreListedAndNothingIsSent() {
		ActivityRegistration registration = launch(ActivityRegistration.class);

		sendAddress(registration, "351", "AB", "");

		// Both problems appear in one toast, one per line, in the order of the fields.
		assertEquals("Postcode (cijfers) is niet volledig.\nVul uw huisnummer in.", ShadowToast.getTextOfLatestToast());
		// No dialog at all means no address lookup was started.
		assertNull("no request was started", ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, registration.findViewById(R.id.textview_selected_corporation).getVisibility());
	}

	@Test
	public void missingPersonalDetailsAreListedAndNothingIsSent() throws Exception {
		ActivityRegistration registration = launch(ActivityRegistration.class);
		sendAddress(registration, "3511", "AB", "12");
		waitForCorporation(registration, "Woonstichting Lindehof");
		click(registration.findViewById(R.id.button_next));

		fillPersonalDetails(registration, false);
		// The phone number is cleared after filling, and the terms are left unticked, so two
		// problems are listed.
		type(registration, R.id.edittext_phone, "");
		click(registration.findViewById(R.id.button_save));

		assertEquals("Vul uw telefoonnummer in.\n" + str(R.string.notification_check_terms),
				ShadowToast.getTextOfLatestToast());
		// The latest dialog is left over from the address lookup, so it is not null; it must no
		// longer be showing.
		assertFalse("no request is under way", ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The backend still holds the person's earlier details, so nothing was saved.
		assertEquals("Jan", backend.getObject("Person", "5001").getString("firstName"));
		assertEquals("0612345678", backend.getObject("Contact", "4001").getString("phone"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void registersAnAddressThatNoCooperatingCorporationCovers() throws Exception {
		ActivityRegistration registration = launch(ActivityRegistration.class);

		sendAddress(registration, "9711", "EF", "8");
		// Answering No to the not-found question opens the corporation list.
		ActivityListSelect list = chooseCorporationYourself(registration);
		type(list, R.id.edittext_search_list_select, "brug");
		// Typing in the search field narrows the list to a single corporation.
		assertEquals(1, list.getListView().getCount());
		pick(list, 0);
		backTo(registration, list);
		waitForCorporation(registration, "Woonvereniging Brugzicht");
		// For an address without a corporation, the letter, street and city are typed by hand
		// before Next.
		typeAddress(registration, "A", "Esdoornlaan", "Groningen");
		fillPersonalDetails(registration, true);
		click(registration.findViewById(R.id.button_save));

		nextActivity(ActivityMain.class);
		List<String> addresses = backend.getIds("Address");
		JSONObject address = backend.getObject("Address", addresses.get(addresses.size() - 1));
		// The five address fields are joined with "|" so one comparison checks all of them.
		assertEquals("9711 EF|8|A|Esdoornlaan|Groningen", address.getString("postalReference") + "|"
				+ address.getString("nr") + "|" + address.getString("addressLetter") + "|"
				+ address.getString("address") + "|" + address.getString("city"));
		JSONObject property = backend.getObject("Property", pref(R.string.property_id));
		// The home must point to the address that was just created and take over its tenant's new
		// person record.
		assertEquals(address.getString("id"), property.getString("addressId"));
		assertEquals("40", property.getString("regionId"));
		assertEquals("Anna", backend.getObject("Person", property.getString("tenantPersonId")).getString("firstName"));
		assertEquals("202", pref(R.string.corporation_id));
	}

	@Test
	public void aKnownAddressWithoutCooperatingCorporationIsUpdatedNotCreated() throws Exception {
		ActivityRegistration registration = launch(ActivityRegistration.class);

		sendAddress(registration, "9712", "GH", "3");
		ActivityListSelect list = chooseCorporationYourself(registration);
		// This address has two corporations to choose from.
		assertEquals(2, list.getListView().getCount());
		pick(list, 0);
		backTo(registration, list);
		waitForCorporation(registration, "Stichting Huisvesting Veldzicht");
		typeAddress(registration, "", "Veldstraat-Noord", "Groningen");
		fillPersonalDetails(registration, true);
		click(registration.findViewById(R.id.button_save));

		nextActivity(ActivityMain.class);
		// The address count is unchanged, so the known address was updated and not created a
		// second time.
		assertEquals(5, backend.getIds("Address").size());
		assertEquals("Veldstraat-Noord", backend.getObject("Address", "2005").getString("address"));
		assertEquals("Anna", backend.getObject("Person", "5005").getString("firstName"));
		assertEquals("3005", pref(R.string.property_id));
	}

	@Test
	public void readsTheTermsFromThePersonalDetailsAndReturns() throws Exception {
		ActivityRegistration registration = launch(ActivityRegistration.class);
		sendAddress(registration, "3511", "AB", "12");
		waitForCorporation(registration, "Woonstichting Lindehof");
		click(registration.findViewById(R.id.button_next));
		fillPersonalDetails(registration, true);

		click(registration.findViewById(R.id.textview_header_terms));
		ActivityTerms terms = nextActivity(ActivityTerms.class);
		// The terms text loads after the screen opens, so the test waits for its heading.
		idleUntil("the terms", () -> text(terms, R.id.text_terms).contains("Gebruiksvoorwaarden"));
		click(terms.findViewById(R.id.header_button));
		assertTrue(terms.isFinishing());
		backTo(registration, terms);

		// Returning from the terms screen keeps the terms ticked, so saving works straight away.
		assertEquals("the ticked terms stay ticked", View.VISIBLE,
				registration.findViewById(R.id.button_terms_check).getVisibility());
		click(registration.findViewById(R.id.button_save));
		nextActivity(ActivityMain.class);
	}

	@Test
	public void readsTheGeneralInformationFromTheRegistrationAndTheMainMenu() {
		readInfo(launch(ActivityRegistration.class));
		storeRegisteredUser();
		readInfo(launch(ActivityMain.class));
	}

	@Test
	public void changesTheRegistrationFromTheSettingsTab() throws Exception {
		storeRegisteredUser();
		ActivityMain main = launch(ActivityMain.class);
		click(main.findViewById(R.id.button_menu_status));
		// Waits for the home's count before switching tabs, so the status load has finished.
		idleUntil("the status of the home", () -> text(main, R.id.list_item_simple_sub_text).equals("2 meldingen"));
		click(main.findViewById(R.id.button_menu_settings));

		click(main.findViewById(R.id.button_start_update_registration));
		ActivityRegistration registration = nextActivity(ActivityRegistration.class);
		// When the registration is changed, the stored address is filled in already.
		idleUntil("the stored address", () -> registration.findViewById(R.id.edittext_housenumber) != null);
		assertEquals("3511", text(registration, R.id.edittext_postalcodenumbers));
		sendAddress(registration, "3812", "CD", "5");
		// Here the corporation list opens directly, without the not-found question, and offers
		// three corporations.
		ActivityListSelect list = nextActivity(ActivityListSelect.class);
		assertEquals(3, list.getListView().getCount());
		pick(list, 1);
		backTo(registration, list);
		waitForCorporation(registration, "Wooncorporatie Havenkwartier");
		click(registration.findViewById(R.id.button_next));
		idleUntil("the stored details", () -> registration.findViewById(R.id.edittext_firstname) != null);
		assertEquals("Johannes", text(registration, R.id.edittext_firstname));
		// The stored details are filled in, but the terms must be ticked again before saving.
		click(registration.findViewById(R.id.button_terms_uncheck));
		click(registration.findViewById(R.id.button_save));
		idleUntil("the registration to close", registration::isFinishing);
		// An update closes the registration and goes back to the existing main screen; no new
		// activity is started.
		assertNull("no second main menu", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		backTo(main, registration);

		assertEquals("Johannes", backend.getObject("Person", "5003").getString("firstName"));
		assertEquals("3003", pref(R.string.property_id));
		click(main.findViewById(R.id.button_menu_status));
		idleUntil("the status of the new home", () -> text(main, R.id.list_item_simple_sub_text).equals("0 meldingen"));
		click(main.findViewById(R.id.button_menu_home));
		// HOME_MO_CORPORATION can be null until the home tab has loaded, so a null counts as not
		// yet loaded.
		idleUntil("the new corporation", () -> "Wooncorporatie Havenkwartier".equals(
				DATA_BRIDGE.HOME_MO_CORPORATION == null ? null : DATA_BRIDGE.HOME_MO_CORPORATION.getName()));
	}

	private static void readInfo(Activity screen) {
		click(screen.findViewById(R.id.header_button));
		ActivityInfo info = nextActivity(ActivityInfo.class);
		idleUntil("the information", () -> text(info, R.id.text_general_info).startsWith("Met deze app meldt u"));
		click(info.findViewById(R.id.header_button));
		assertTrue(info.isFinishing());
	}

	/** Types the address and sends it with the keyboard's Send key. */
	private static void sendAddress(Activity registration, String digits, String letters, String number) {
		idleUntil("the address fields", () -> registration.findViewById(R.id.edittext_housenumber) != null);
		type(registration, R.id.edittext_postalcodenumbers, digits);
		type(registration, R.id.edittext_postalcodeletters, letters);
		// type returns the field, so the house number's Send key action sends the whole address.
		type(registration, R.id.edittext_housenumber, number).onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	private static void waitForCorporation(Activity registration, String name) {
		idleUntil("the corporation", () -> registration.findViewById(R.id.textview_selected_corporation)
				.getVisibility() == View.VISIBLE);
		assertEquals(name, text(registration, R.id.textview_selected_corporation));
	}

	/** Answers Yes to the dialog about an address that was not found. */
	private static ActivityListSelect chooseCorporationYourself(Activity registration) {
		// Waits for the not-found question, checks that its positive button is Retry, and presses
		// the negative button to choose a corporation.
		idleUntil("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& str(R.string.dialog_message_building_not_found).equals(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.dialog_retry), question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(question.getButton(DialogInterface.BUTTON_NEGATIVE));
		return nextActivity(ActivityListSelect.class);
	}

	private static void typeAddress(Activity registration, String letter, String street, String city) {
		type(registration, R.id.edittext_letter, letter);
		type(registration, R.id.edittext_streetname, street);
		type(registration, R.id.edittext_city, city);
		click(registration.findViewById(R.id.button_next));
	}

	private static void fillPersonalDetails(Activity registration, boolean acceptTerms) {
		idleUntil("the personal details", () -> registration.findViewById(R.id.edittext_firstname) != null);
		type(registration, R.id.edittext_firstname, "Anna");
		type(registration, R.id.edittext_lastname, "Bakker");
		type(registration, R.id.edittext_phone, "0687654321");
		type(registration, R.id.edittext_email, "anna@example.nl");
		click(registration.findViewById(R.id.edittext_birthdate));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 4 is May.
		picker.updateDate(1980, 4, 17);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		click(registration.findViewById(R.id.button_gender_female_uncheck));
		if (acceptTerms) {
			// Only when acceptTerms is true are the terms ticked; otherwise saving must refuse.
			click(registration.findViewById(R.id.button_terms_uncheck));
		}
	}

	/** Taps a row of the list screen, which then closes. */
	private static void pick(ActivityListSelect list, int position) {
		ListView rows = list.getListView();
		// Passes the adapter's own item id, unlike openRow in PlanTest, which passes the position.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getItemIdAtPosition(position));
		assertTrue(list.isFinishing());
	}

	private static EditText type(Activity activity, int id, String value) {
		EditText field = (EditText) activity.findViewById(id);
		// Sets only the text. No key events or editor actions are sent unless the caller adds
		// them.
		field.setText(value);
		return field;
	}
}
