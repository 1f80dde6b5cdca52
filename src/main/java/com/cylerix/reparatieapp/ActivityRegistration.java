/*
 * Runs registration in two steps, building first and then user, each a fragment in one container,
 * with a header button that opens the info screen. Fragments drive the flow through
 * FragmentMenuable: onFragmentIntent moves to a step, and onFragmentStart with a negative code
 * makes a fragment send its data or, at the finish code, saves both fragments' session data, sets
 * three preference flags to "true" and leaves. Edit mode, read from the launching intent, decides
 * whether finishing returns to the caller or opens the main menu.
 */
package com.cylerix.reparatieapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.registration.FragmentRegistrationBuilding;
import com.cylerix.reparatieapp.registration.FragmentRegistrationUser;
import com.google.analytics.tracking.android.EasyTracker;

//User-registration
public class ActivityRegistration extends FragmentActivity implements FragmentMenuable, View.OnClickListener {

	//Fragments
	private Fragment[] _fragments;
	
	//Header button
	private ImageButton _headerButton;
	
	/**
	 * The extra is read as a String; only the exact value "true" turns edit mode on.
	 */
	public static final String IS_EDIT_MODE_KEY = "IS_EDIT_MODE_KEY";
	/**
	 * Static, so other classes can read the mode. It is reset to false on every onCreate, so a
	 * previous session's value is not kept.
	 */
	public static boolean IS_EDIT_MODE = false;
	
	//Fragment ids
	public static final int
	
		START_REGISTRATION_BUILDING = -1,
		START_REGISTRATION_USER = -2,
		START_REGISTRATION_FINISH = -3,
		
		REGISTRATION_BUILDING = 0,
		REGISTRATION_USER = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_registration);
		
		_fragments = new Fragment[2];
		
		_fragments[REGISTRATION_BUILDING] = new FragmentRegistrationBuilding();
		_fragments[REGISTRATION_USER] = new FragmentRegistrationUser();
		
		// After a recreation the fragment manager has restored the steps shown before. They take
		// their slots, so that clicks and callbacks reach the fragments on screen.
		if (savedInstanceState != null) {
			// Restored fragments replace the fresh instances, so later casts and isAdded checks
			// refer to what is on screen.
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof FragmentRegistrationBuilding)
					_fragments[REGISTRATION_BUILDING] = fragment;
				if (fragment instanceof FragmentRegistrationUser)
					_fragments[REGISTRATION_USER] = fragment;
			}
		}
		
		_headerButton = (ImageButton)findViewById(R.id.header_button);
		_headerButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		
		// Reset before reading the intent, so a launch without the extra always means new
		// registration.
		IS_EDIT_MODE = false;
		
		if(intent.hasExtra(IS_EDIT_MODE_KEY))
			IS_EDIT_MODE = intent.getExtras().getString(IS_EDIT_MODE_KEY).equals("true");
		
		// Only a fresh start shows the building step; after recreation the fragment manager
		// restores the shown step.
		if (savedInstanceState == null) {
			
			update(REGISTRATION_BUILDING, false);
		}
	}
	
	/**
	 * Only calls super; IS_EDIT_MODE is not saved but is read again from the intent on recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		
		if(v == _headerButton)
			onInfoClicked();
	}
	
	//Open info-view
	private void onInfoClicked(){
		
		Intent intent = new Intent(this, ActivityInfo.class);
		startActivity(intent);
	}
	
	//Process building-data before continuing
	public void onSendBuildingClicked(){
		
		// Clicks are ignored while the building step is not attached.
		if(_fragments[REGISTRATION_BUILDING].isAdded())
			((FragmentRegistrationBuilding)_fragments[REGISTRATION_BUILDING]).processData();
	}
	
	//Process user-data before storing
	public void onSaveClicked(){
		
		if(_fragments[REGISTRATION_USER].isAdded())
			((FragmentRegistrationUser)_fragments[REGISTRATION_USER]).processData();
	}
	
	//Send data, or store the session and finish
	@Override
	public void onFragmentStart(int fragmentNum) {
		
		// The negative codes stay apart from the step indices 0 and 1, which match none of these
		// checks and do nothing here.
		if(fragmentNum == START_REGISTRATION_BUILDING)
			((FragmentRegistrationBuilding)_fragments[REGISTRATION_BUILDING]).sendData();

		if(fragmentNum == START_REGISTRATION_USER)
			((FragmentRegistrationUser)_fragments[REGISTRATION_USER]).sendData();
		
		// Both session saves run before the success flag is written, and the casts rely on the
		// slot types set in onCreate.
		if(fragmentNum == START_REGISTRATION_FINISH){
			
			((FragmentRegistrationBuilding)_fragments[REGISTRATION_BUILDING]).saveSessionData();
			((FragmentRegistrationUser)_fragments[REGISTRATION_USER]).saveSessionData();
			
			PrefsUtil.setPrefValue(
					getBaseContext(), 
					getResources().getString(R.string.registration_success), 
					"true");
			
			PrefsUtil.setPrefValue(
					getBaseContext(), 
					getResources().getString(R.string.reload_image_after_change), 
					"true");

			PrefsUtil.setPrefValue(
					getBaseContext(), 
					getResources().getString(R.string.reload_after_change), 
					"true");
			
			// In edit mode finishing returns to the screen that opened registration; otherwise the
			// main menu starts and this activity closes, so Back cannot reach registration.
			if(IS_EDIT_MODE)
				finish();
			else{
				
				Intent intent = new Intent(this, ActivityMain.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onFragmentIntent(int fragmentcode) {
	
		// Steps reached from fragments go on the back stack, so Back from the user step returns to
		// the building step.
		update(fragmentcode, true);
	}

	private void update(int selectedNum, boolean addToBackStack) {

		updateFragments(selectedNum, addToBackStack);
	}
	
	//Switch fragments
	private void updateFragments(int selectedNum, boolean addToBackStack){
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		if(addToBackStack)
			fragmentTransaction.addToBackStack("REGISTRATION"); 
		
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		fragmentTransaction.replace(R.id.container_fragment_registration, _fragments[selectedNum]);
		fragmentTransaction.commit();
	}

	public void onError(){
		
		Log.println(Log.ERROR, "ActivityRegistration", "ERROR> error in Activity or Fragment");
		// Unlike the main menu, an error here also closes the activity.
		finish();
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override 
	public void onStop() {
		
		super.onStop(); 
		EasyTracker.getInstance(this).activityStop(this);
	}
}
