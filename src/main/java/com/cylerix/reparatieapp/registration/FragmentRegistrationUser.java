/*
 * Collects a user's registration details (names, phone, email, birth date, gender and terms
 * acceptance), checks them, and reports progress to the host activity through
 * FragmentMenuable.onFragmentStart. Field text is kept in preferences by PrefsUtil, keyed by the
 * resource strings in FIELD_IDS, which pair index by index with _fields. Submitting is two chained
 * asynchronous DataTask PUT requests: the contact update runs first, and its result callback
 * starts the person update, with one progress dialog kept up across both. DataTask is handed the
 * result callbacks by method name as strings, so onUserContactResult and onUserPersonResult must
 * keep their names and ModelObject parameter.
 */
package com.cylerix.reparatieapp.registration;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerix.reparatieapp.ActivityRegistration;
import com.cylerix.reparatieapp.ActivityTerms;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.dialog.DatePickerFragment;
import com.cylerix.reparatieapp.dialog.DialogLoadProgress;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.text.TextCheckUtil;
import com.cylerix.reparatieapp.views.Util;

import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentRegistrationUser extends Fragment implements View.OnClickListener {
	/**
	 * _state is reported to the host on each normal resume; onResume moves it from STATE_INIT to
	 * STATE_START after the first load of stored values, so that load happens once per fragment
	 * instance.
	 */
	private static final int STATE_INIT = 0;
	private static final int STATE_START = 1;
	private static final int STATE_DONE = 2;
	private int _state = STATE_INIT;

	/**
	 * Set in onAttach by casting the host activity; every progress signal and state report goes
	 * through it.
	 */
	private FragmentMenuable _callback;
	private View _view;

	private EditText _editTextFirstName;
	private EditText _editTextPrefix;
	private EditText _editTextLastName;
	private EditText _editTextPhone;
	private EditText _editTextEmail;

	private ImageView _buttonGenderMaleUnchecked;
	private ImageView _buttonGenderMaleChecked;
	private ImageView _buttonGenderFemaleUnchecked;
	private ImageView _buttonGenderFemaleChecked;
	private ImageView _buttonTermsUnchecked;
	private ImageView _buttonTermsChecked;
	private TextView _editTextBirthDate;
	private Button _saveButton;
	private TextView _termsButton;
	/**
	 * True means male, sent and stored as gender code "1"; false is sent as "2". The boolean
	 * always has a value, so "no gender chosen" is read from the checked images' visibility
	 * instead.
	 */
	private boolean _genderMaleIsChecked = false;
	private boolean _termsIsChecked = false;

	private DialogLoadProgress _dialog;

	/**
	 * _fields and FIELD_IDS are parallel arrays: entry i of one belongs to entry i of the other,
	 * so both must list the fields in the same order when one changes.
	 */
	private TextView[] _fields;
	private String[] FIELD_IDS;

	/**
	 * Set when the terms screen is opened, so the resume on return skips the reset of the terms
	 * checkbox and keeps the user's tick.
	 */
	private boolean _userOpenedTerms = false;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		PrefsUtil.dumpLimbo(getActivity().getBaseContext());

		_view = inflater.inflate(R.layout.layout_fragment_registration_user, container, false);

		_editTextFirstName = (EditText)_view.findViewById(R.id.edittext_firstname);
		_editTextPrefix = (EditText)_view.findViewById(R.id.edittext_prefix);
		_editTextLastName = (EditText)_view.findViewById(R.id.edittext_lastname);
		_editTextPhone = (EditText)_view.findViewById(R.id.edittext_phone);
		_editTextEmail = (EditText)_view.findViewById(R.id.edittext_email);
		_editTextBirthDate = (TextView)_view.findViewById(R.id.edittext_birthdate);

		// Caps the phone field at 10 characters as it is typed.
		_editTextPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

		// This order also sets the focus chain built below and which preference key each field is
		// saved under.
		_fields = new TextView[] {_editTextFirstName, _editTextPrefix, _editTextLastName, _editTextPhone, _editTextEmail, _editTextBirthDate};
		Resources resources = getResources();
		FIELD_IDS = new String[] {resources.getString(R.string.field_firstname), resources.getString(R.string.field_prefix), resources.getString(R.string.field_lastname), resources.getString(R.string.field_phone), resources.getString(R.string.field_email), resources.getString(R.string.field_birthdate)};

		_buttonGenderMaleUnchecked = (ImageView)_view.findViewById(R.id.button_gender_male_uncheck);
		_buttonGenderMaleChecked = (ImageView)_view.findViewById(R.id.button_gender_male_check);
		_buttonGenderFemaleUnchecked = (ImageView)_view.findViewById(R.id.button_gender_female_uncheck);
		_buttonGenderFemaleChecked = (ImageView)_view.findViewById(R.id.button_gender_female_check);
		_buttonTermsUnchecked = (ImageView)_view.findViewById(R.id.button_terms_uncheck);
		_buttonTermsChecked = (ImageView)_view.findViewById(R.id.button_terms_check);
		// add listeners
		_buttonGenderMaleUnchecked.setOnClickListener(this);
		_buttonGenderMaleChecked.setOnClickListener(this);
		_buttonGenderFemaleUnchecked.setOnClickListener(this);
		_buttonGenderFemaleChecked.setOnClickListener(this);
		_buttonTermsUnchecked.setOnClickListener(this);
		_buttonTermsChecked.setOnClickListener(this);
		_editTextBirthDate.setOnClickListener(this);
		// Each checkbox is a pair of images; hiding the checked image also disables it, so at
		// start only the unchecked image of each pair takes clicks.
		setCheckButtonVisibility(_buttonGenderMaleChecked, false);
		setCheckButtonVisibility(_buttonGenderFemaleChecked, false);
		setCheckButtonVisibility(_buttonTermsChecked, false);
		// One listener, built from the activity and a method name string, is shared by all six
		// fields.
		final EditorActionListenerRegistration actionListener = new EditorActionListenerRegistration(getActivity(), "onSaveClicked");
		int len = _fields.length;
		for (int i = 0; i < len; ++i) {
			_fields[i].setOnEditorActionListener(actionListener);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// focus moves to the next field, wrapping around to the first
				final int nextFocusForwardId;
				// With six fields, index 5 (birth date) has no successor and wraps to index 0
				// (first name).
				if (i < len - 1) {
					nextFocusForwardId = _fields[i + 1].getId();
				}
				else {
					nextFocusForwardId = _fields[0].getId();
				}
				_fields[i].setNextFocusForwardId(nextFocusForwardId);
			}
		}

		_saveButton = (Button)_view.findViewById(R.id.button_save);
		_saveButton.setOnClickListener(this);

		_termsButton = (TextView)_view.findViewById(R.id.textview_header_terms);
		// The terms header is shown underlined by wrapping its text in u tags and parsing it as
		// HTML.
		_termsButton.setText(Html.fromHtml("<u>" + getActivity().getResources().getString(R.string.textview_header_terms) + "</u>"));
		_termsButton.setOnClickListener(this);
		// Created once here and reused by both update steps of the submission.
		_dialog = new DialogLoadProgress(getActivity());
		return _view;
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
	}

	/**
	 * On every resume but the return from the terms screen the terms checkbox is reset, so it must
	 * be ticked again. Stored field values are loaded only on the first resume (STATE_INIT), so
	 * later resumes keep what the user typed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (_userOpenedTerms) {
			_userOpenedTerms = false;
		}
		else {
			setCheckButtonVisibility(_buttonTermsUnchecked, true);
			setCheckButtonVisibility(_buttonTermsChecked, false);
			_termsIsChecked = false;
			switch(_state) {
			case STATE_INIT:
				loadSessionData();
				_state = STATE_START;
				break;
			case STATE_START:
				break;
			case STATE_DONE:
				break;
			default:
				break;
			}
			// On the first resume this reports STATE_START, after the stored values have been
			// loaded.
			_callback.onFragmentStart(_state);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this._callback = (FragmentMenuable)activity;
		}
		catch (ClassCastException e) {
			// Rethrown with a message naming the activity, so a host that does not implement
			// FragmentMenuable fails at attach time, not later in onResume.
			throw new ClassCastException(activity.toString() + " must implement OnFragmentStart");
		}
	}

	@Override
	public void onClick(View view) {
		if (view.equals(_saveButton)) {
			processData();
		}
		else if (view.equals(_buttonGenderMaleUnchecked) || view.equals(_buttonGenderMaleChecked)) {
			checkMale();
		}
		else if (view.equals(_buttonGenderFemaleUnchecked) || view.equals(_buttonGenderFemaleChecked)) {
			checkFemale();
		}
		else if (view.equals(_buttonTermsUnchecked)) {
			// Ticking swaps which image of the terms pair is visible and records it in
			// _termsIsChecked, which checkUserData reads.
			setCheckButtonVisibility(_buttonTermsUnchecked, false);
			setCheckButtonVisibility(_buttonTermsChecked, true);
			_termsIsChecked = true;
		}
		else if (view.equals(_buttonTermsChecked)) {
			setCheckButtonVisibility(_buttonTermsUnchecked, true);
			setCheckButtonVisibility(_buttonTermsChecked, false);
			_termsIsChecked = false;
		}
		else if (view.equals(_editTextBirthDate)) {
			// Birth date is a TextView picked through a date dialog linked to it, not typed text.
			DatePickerFragment newFragment = new DatePickerFragment();
			newFragment.linkTextView(_editTextBirthDate);
			newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
		}
		// A separate if, not part of the chain above; opening terms sets the flag so the next
		// onResume keeps the checkbox state.
		if (view.equals(_termsButton)) {
			_userOpenedTerms = true;
			Intent i = new Intent(getActivity(), ActivityTerms.class);
			startActivity(i);
		}
	}

	public void processData() {
		// The host is signalled with START_REGISTRATION_BUILDING only when every check passes;
		// otherwise the errors are shown and nothing is sent.
		if (checkUserData()) {
			_callback.onFragmentStart(ActivityRegistration.START_REGISTRATION_BUILDING);
		}
	}

	/**
	 * Builds a list of messages in which an empty string means the check passed. Prefix is the
	 * only field left unchecked. Example: empty phone and unticked terms give two non-empty
	 * entries, so the toast shows two lines and false is returned.
	 */
	private boolean checkUserData() {
		boolean dataIsOk = true;
		final Resources resources = getActivity().getApplicationContext().getResources();
		ArrayList<String> msgList = new ArrayList<>();
		msgList.add(TextCheckUtil.checkEmpty(resources, _editTextFirstName.getText().toString(), resources.getString(R.string.hint_firstname)));
		msgList.add(TextCheckUtil.checkEmpty(resources, _editTextLastName.getText().toString(), resources.getString(R.string.hint_lastname)));
		msgList.add(TextCheckUtil.checkEmpty(resources, _editTextPhone.getText().toString(), resources.getString(R.string.hint_phone)));
		msgList.add(TextCheckUtil.checkEmpty(resources, _editTextEmail.getText().toString(), resources.getString(R.string.hint_email)));
		msgList.add(TextCheckUtil.checkEmpty(resources, _editTextBirthDate.getText().toString(), resources.getString(R.string.hint_birthdate)));

		String emailCheck = Util.checkEmail(resources, _editTextEmail.getText().toString());
		if (!emailCheck.equals("")) {
			msgList.add(emailCheck);
		}

		// Gender counts as unchosen only when neither checked image is visible, since
		// _genderMaleIsChecked alone cannot tell.
		if (_buttonGenderMaleChecked.getVisibility() == View.INVISIBLE && _buttonGenderFemaleChecked.getVisibility() == View.INVISIBLE) {
			msgList.add("selecteer geslacht");
			dataIsOk = false;
		}

		if (!_termsIsChecked) {
			msgList.add(getResources().getString(R.string.notification_check_terms));
		}

		// Non-empty messages are joined with newlines; any non-empty entry makes the result false.
		String msg = "";
		for (int i = 0; i < msgList.size(); i++) {
			if (msgList.get(i) != "") {
				if (msg != "")
					msg += "\n";
				msg += msgList.get(i);
				dataIsOk = false;
			}
		}

		if (msg != "")
			Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();

		return dataIsOk;
	}

	/**
	 * Leaves exactly one visible image in each gender pair: male checked and female unchecked;
	 * checkFemale is the mirror image.
	 */
	private void checkMale() {
		_genderMaleIsChecked = true;
		setCheckButtonVisibility(_buttonGenderMaleUnchecked, !_genderMaleIsChecked);
		setCheckButtonVisibility(_buttonGenderMaleChecked, _genderMaleIsChecked);
		setCheckButtonVisibility(_buttonGenderFemaleUnchecked, _genderMaleIsChecked);
		setCheckButtonVisibility(_buttonGenderFemaleChecked, !_genderMaleIsChecked);
	}

	private void checkFemale() {
		_genderMaleIsChecked = false;
		setCheckButtonVisibility(_buttonGenderMaleUnchecked, !_genderMaleIsChecked);
		setCheckButtonVisibility(_buttonGenderMaleChecked, _genderMaleIsChecked);
		setCheckButtonVisibility(_buttonGenderFemaleUnchecked, _genderMaleIsChecked);
		setCheckButtonVisibility(_buttonGenderFemaleChecked, !_genderMaleIsChecked);
	}

	/**
	 * The hidden image is also disabled and made unclickable, so in each pair only the visible
	 * image reacts to a tap.
	 */
	private void setCheckButtonVisibility(ImageView button, boolean visible) {
		button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		button.setEnabled(visible);
		button.setClickable(visible);
	}

	/**
	 * Starts the two-step submission; the contact step must come first because its callback starts
	 * the person step.
	 */
	public void sendData() {
		updateUserContactData();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateUserContactData() {
		final Resources resources = getActivity().getApplicationContext().getResources();
		Context context = getActivity().getBaseContext();
		// Shown only if not already up, so a repeat call does not stack dialogs.
		if (!_dialog.isOnScreen())
			_dialog.showDialog();
		// keys and values are parallel: values[i] is sent under keys[i]. The id comes from
		// preferences under the temp_contact_id key, and the request is built for the "Contact"
		// entity.
		final String[] keys = {
			"id",
			"email",
			"phone"

		};
		final String[] values = {
			PrefsUtil.getPrefValue(context, resources.getString(R.string.temp_contact_id)),

			_editTextEmail.getText().toString(),
			_editTextPhone.getText().toString()

		};

		final JSONObject jsonObject = Report.getPutRequest("Contact", keys, values);

		final String callbackName = "onUserContactResult";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From Honeycomb on, the task runs on the shared thread pool; on older versions
			// execute is used. Both pass the same task parameters.
			new DataTask(this, resources, jsonObject, callbackName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"", "TASK_UPDATE_CONTACT", "POSTFIX_UPDATE"});
		}
		else {
			new DataTask(this, resources, jsonObject, callbackName).execute(new String[]{"", "TASK_UPDATE_CONTACT", "POSTFIX_UPDATE"});
		}
	}

	/**
	 * A null result counts as failure: the dialog is closed and a network error shown. On success
	 * the dialog stays up for the person step.
	 */
	public void onUserContactResult(ModelObject object) {
		if (object == null) {
			_dialog.hideDialog();
			NetworkUtil.showNetworkError(getActivity(), "onError");
		}
		else {
			updateUserPersonData();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateUserPersonData() {
		final Resources resources = getActivity().getApplicationContext().getResources();
		Context context = getActivity().getBaseContext();
		if (!_dialog.isOnScreen())
			_dialog.showDialog();
		final String[] keys = {
			"id",
			"firstName",
			"lastName",
			"prefix",
			"genderCode",
			"encDateBirthDate"
		};
		// Same parallel layout as the contact step; the id comes from the temp_person_id
		// preference.
		final String[] values = {
			PrefsUtil.getPrefValue(context, resources.getString(R.string.temp_person_id)),

			_editTextFirstName.getText().toString(),
			_editTextLastName.getText().toString(),
			_editTextPrefix.getText().toString(),
			_genderMaleIsChecked ? "1" : "2",
			_editTextBirthDate.getText().toString()
		};
		final JSONObject jsonObject = Report.getPutRequest("Person", keys, values);

		final String callbackName = "onUserPersonResult";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new DataTask(this, resources, jsonObject, callbackName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"", "TASK_UPDATE_PERSON", "POSTFIX_UPDATE"});
		}
		else {
			new DataTask(this, resources, jsonObject, callbackName).execute(new String[]{"", "TASK_UPDATE_PERSON", "POSTFIX_UPDATE"});
		}
	}

	/**
	 * The dialog is closed in both outcomes, since this is the last step of the chain.
	 */
	public void onUserPersonResult(ModelObject object) {
		_dialog.hideDialog();
		if (object == null) {
			NetworkUtil.showNetworkError(getActivity(), "onError");
		}
		else {
			// The host is signalled with START_REGISTRATION_FINISH only after both the contact
			// and person updates succeed.
			_callback.onFragmentStart(ActivityRegistration.START_REGISTRATION_FINISH);
		}
	}

	/**
	 * Writes each field's text under its FIELD_IDS key, then the gender code from the boolean, so
	 * "1" or "2" is stored even when no gender image is ticked.
	 */
	public void saveSessionData() {
		Context context = getActivity().getBaseContext();
		for (int i = 0; i < FIELD_IDS.length; ++i) {
			PrefsUtil.setPrefValue(context, FIELD_IDS[i], _fields[i].getText().toString());
		}
		PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.field_gender), _genderMaleIsChecked ? "1" : "2");
	}

	/**
	 * Reverses saveSessionData: fills each field from its stored key, then restores the gender
	 * images.
	 */
	private void loadSessionData() {
		Context context = getActivity().getBaseContext();
		for (int i = 0; i < FIELD_IDS.length; ++i) {
			_fields[i].setText(PrefsUtil.getPrefValue(context, FIELD_IDS[i]));
		}
		String genderCode = PrefsUtil.getPrefValue(context, getResources().getString(R.string.field_gender));
		if (genderCode.equals("")) {
			// no stored gender: show both options unchecked
			_genderMaleIsChecked = true;
			setCheckButtonVisibility(_buttonGenderMaleUnchecked, true);
			setCheckButtonVisibility(_buttonGenderMaleChecked, false);
			setCheckButtonVisibility(_buttonGenderFemaleUnchecked, true);
			setCheckButtonVisibility(_buttonGenderFemaleChecked, false);
		}
		else {
			// Only "1" restores male; any other non-empty code restores female.
			_genderMaleIsChecked = genderCode.equals("1");
			if (_genderMaleIsChecked)
				checkMale();
			else
				checkFemale();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends the screen name to the tracker on every start, including returns from the terms
		// screen.
		NetworkUtil.sendTracker(getActivity(), "com.cylerix.reparatieapp.ActivityRegistration:FragmentRegistrationUser");
	}
}
