/*
 * Hosts four tabs (home, status, share, settings) in one fragment container, with a row of menu
 * images whose selected state follows the tab on screen. onCreate first records display metrics in
 * public static fields and stores the device's ANDROID_ID in preferences, then builds the
 * fragments and looks up the menu images. Tab clicks go through update, which replaces the
 * fragment and refreshes the images. Fragments report back through onFragmentStart, which syncs
 * the images again, so they stay correct when Back brings an earlier tab back.
 */
package com.cylerix.reparatieapp;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.main.FragmentHome;
import com.cylerix.reparatieapp.main.FragmentSettings;
import com.cylerix.reparatieapp.main.FragmentShare;
import com.cylerix.reparatieapp.main.FragmentStatus;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.google.analytics.tracking.android.EasyTracker;

//Main-menu
public class ActivityMain extends FragmentActivity implements FragmentMenuable, View.OnClickListener{

	//Menu id's
	public static final int
		MENU_HOME = 0,
		MENU_STATUS = 1,
		MENU_SHARE = 2,
		MENU_SETTINGS = 3;

	//Header button
	private ImageButton _headerButton;
	
	/**
	 * Public statics, -1 until the first onCreate fills them; other classes read them from here.
	 */
	public static float LOGICAL_DENSITY = -1;
	public static int DISPLAY_WIDTH = -1;
	public static int DISPLAY_HEIGHT = -1;
	
	//Menu buttons
	public static final int[] BUTTON_IDS = {
			
			R.id.button_menu_home,
			R.id.button_menu_status,
			R.id.button_menu_share,
			R.id.button_menu_settings
	};
	
	//Fragments
	private Fragment[] _fragments;
	
	//Menu item images (toggle when switching)
	private ImageView[] _menuButtons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LOGICAL_DENSITY = metrics.density;
		
		// Width is 98.6% and height 85% of the screen in pixels, truncated by the cast; for
		// example, 1080 by 1920 gives 1064 by 1632.
		DISPLAY_WIDTH = (int)((float)metrics.widthPixels * 0.986f);
		DISPLAY_HEIGHT = (int)((float)metrics.heightPixels * 0.850f);
		
		String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID); 
		// The device ID is stored under the key named by the android_id string resource.
		PrefsUtil.setPrefValue(getBaseContext(), getResources().getString(R.string.android_id), android_id);
		PrefsUtil.dump(getBaseContext());
		
		// The layout, fragments, buttons and header listener are built on every create, so a
		// recreation shows the restored tab in its container. Only a fresh start opens the home tab.
		setContentView(R.layout.layout_main);
		
		// Slots follow the MENU_* constants, which also index BUTTON_IDS, so index i is both a tab
		// and its image.
		_fragments = new Fragment[4];
		
		_fragments[MENU_HOME] = new FragmentHome();
		_fragments[MENU_STATUS] = new FragmentStatus();
		_fragments[MENU_SHARE] = new FragmentShare();
		_fragments[MENU_SETTINGS] = new FragmentSettings();
		
		_menuButtons = new ImageView[BUTTON_IDS.length];
		
		for(int i=0; i<BUTTON_IDS.length; i++)
			_menuButtons[i] = (ImageView)findViewById(BUTTON_IDS[i]);
		
		_headerButton = (ImageButton)findViewById(R.id.header_button);
		_headerButton.setOnClickListener(this);
		
		if (savedInstanceState == null) {
			
			update(MENU_HOME, false);
		}
	}
	
	//Info-view button
	@Override
	public void onClick(View v) {
		
		// Compared by identity; only the header button opens the info screen.
		if(v == _headerButton)
			onInfoClicked();
	}
	
	//Open info-view
	private void onInfoClicked(){
		
		Intent intent = new Intent(this, ActivityInfo.class);
		startActivity(intent);
	}

	//Menu buttons
	public void homeClicked(View target) { update(MENU_HOME, true); }
	/**
	 * Like homeClicked, each tab click adds the switch to the back stack, so Back returns to the
	 * previous tab.
	 */
	public void statusClicked(View target) { update(MENU_STATUS, true); }
	public void shareClicked(View target) { update(MENU_SHARE, true); }
	public void settingsClicked(View target) { update(MENU_SETTINGS, true); }

	//Update button state-selection when fragment has been created
	@Override
	public void onFragmentStart(int fragmentNum) {
		
		// Back restores an earlier fragment without going through update, so this callback is what
		// keeps the images in sync.
		updateButtons(fragmentNum);
	}
	
	@Override
	public void onFragmentIntent(int fragmentcode) { ; }
	
	//Show correct fragment and button-selection
	private void update(int selectedNum, boolean addToBackStack) {

		updateFragments(selectedNum, addToBackStack);
		updateButtons(selectedNum);
	}
	
	//Switch fragments
	private void updateFragments(int selectedNum, boolean addToBackStack){
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		// The first home tab is not added to the back stack, so Back from it leaves the activity.
		if(addToBackStack)
			fragmentTransaction.addToBackStack("MAIN_MENU"); 
		
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		// The same fragment instances are reused on every switch; replace removes whatever the
		// container showed.
		fragmentTransaction.replace(R.id.container_fragment_main, _fragments[selectedNum]);
		fragmentTransaction.commit();
	}

	//Update button-selection
	private void updateButtons(int selectedNum) {

		// Guards callbacks that come before onCreate has looked up the images.
		if(_menuButtons != null)
			for(int i=0; i<_menuButtons.length; i++)
				_menuButtons[i].setSelected(selectedNum == i);
	}
	
	//Error
	public void onError(){
		
		Log.println(Log.ERROR, "ActivityMain", "ERROR> error in Activity or Fragment");
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		// Analytics start here is paired with the stop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override 
	public void onStop() {
		
		super.onStop(); 
		EasyTracker.getInstance(this).activityStop(this);
	}
}
