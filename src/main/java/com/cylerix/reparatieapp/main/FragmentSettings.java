/*
 * Shows the settings tab with two buttons. One opens ActivitySettings; the other opens
 * ActivityRegistration in edit mode. The host activity is cast to FragmentMenuable on attach.
 * Every resume after the first reports MENU_SETTINGS to it, and each start sends a tracker hit.
 */
package com.cylerix.reparatieapp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.reparatieapp.ActivityMain;
import com.cylerix.reparatieapp.ActivityRegistration;
import com.cylerix.reparatieapp.ActivitySettings;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.views.MultiButtonView;

public class FragmentSettings extends Fragment implements View.OnClickListener {

	private View _view;
	private MultiButtonView _startSettingsButton;
	private MultiButtonView _startUpdateRegistrationButton;
	private boolean _startUp = true;
	private FragmentMenuable _callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.layout_fragment_settings, container, false);
		_startSettingsButton = (MultiButtonView) _view.findViewById(R.id.button_start_settings);
		_startSettingsButton.setOnClickListener(this);
		_startUpdateRegistrationButton = (MultiButtonView) _view.findViewById(R.id.button_start_update_registration);
		_startUpdateRegistrationButton.setOnClickListener(this);
		return _view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume after creation stays silent; later ones report MENU_SETTINGS to the callback.
		if (!_startUp)
			_callback.onFragmentStart(ActivityMain.MENU_SETTINGS);
		else
			_startUp = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			_callback = (FragmentMenuable) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentStart");
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are compared by reference; the two checks are independent, but a view matches at
		// most one of them.
		if (v == _startSettingsButton) {
			Intent i = new Intent(getActivity().getBaseContext(), ActivitySettings.class);
			startActivity(i);
		}
		if (v == _startUpdateRegistrationButton) {
			Intent i = new Intent(getActivity().getBaseContext(), ActivityRegistration.class);
			// The edit-mode flag travels as the String "true", not as a boolean extra.
			i.putExtra("IS_EDIT_MODE_KEY", "true");
			startActivity(i);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen to the tracker on every start.
		NetworkUtil.sendTracker(getActivity(), "com.cylerix.reparatieapp.ActivityMain:FragmentSettings");
	}
}
