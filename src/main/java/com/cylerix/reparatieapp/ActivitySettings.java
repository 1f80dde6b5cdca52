package com.cylerix.reparatieapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Screen with a single notification on/off toggle. A tap anywhere on the container row flips it,
 * and the header button closes the screen.
 */
public class ActivitySettings extends Activity implements View.OnClickListener {
	private ImageButton		_headerButton;
	private RelativeLayout	_container;

	private ImageView		_notificationOnImage;
	private TextView		_notificationOnText;

	private ImageView		_notificationOffImage;
	private TextView		_notificationOffText;

	/**
	 * Holds the stored preference. It is read in onCreate and written on every toggle, so the
	 * default of true only lasts until onCreate.
	 */
	private boolean			_isOn			= true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		
		//-- Get the header button and add a click listener
		_headerButton = (ImageButton) findViewById(R.id.header_button);
		_headerButton.setOnClickListener(this);

		//-- Get the notification container and add a click listener
		_container = (RelativeLayout) findViewById(R.id.notification_container);
		_container.setOnClickListener(this);

		//-- Get the views for the setting
		_notificationOffImage = (ImageView) findViewById(R.id.view_notification_off);
		_notificationOffText = (TextView) findViewById(R.id.text_notification_off);

		_notificationOnImage = (ImageView) findViewById(R.id.view_notification_on);
		_notificationOnText = (TextView) findViewById(R.id.text_notification_on);

		//-- Get and display the current status of the notifications
		_isOn = PrefsUtil.getPrefBooleanValue(getBaseContext(),
				getResources().getString(R.string.notification_status));
		setNotificationState(_isOn);
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == _container) {
			// Flip, then redraw, then persist, so that the screen and the stored value always
			// agree after a tap.
			_isOn = !_isOn;
			setNotificationState(_isOn);

			// Save the new setting status
			PrefsUtil.setPrefValue(getBaseContext(),
					getResources().getString(R.string.notification_status),
					_isOn ? "true" : "false");
		}

		//-- Check if the button is pressed
		if (v == _headerButton) {
			finish();
		}
	}

	/**
	 * Shows exactly one of the two images and makes its text white and the other gray. INVISIBLE
	 * keeps each image's space, so the layout does not shift.
	 */
	private void setNotificationState(boolean set) {
		_notificationOffImage.setVisibility(set ? View.INVISIBLE : View.VISIBLE);
		_notificationOffText
				.setTextColor(set ? getResources().getColor(R.color.gray)
						: getResources().getColor(R.color.white));

		_notificationOnImage.setVisibility(set ? View.VISIBLE : View.INVISIBLE);
		_notificationOnText
				.setTextColor(set ? getResources().getColor(R.color.white)
						: getResources().getColor(R.color.gray));
	}

	@Override
	public void onStart() {
		super.onStart();
		//-- Register this activity to the Google Analytics easy tracker
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		//-- Register this activity to the Google Analytics easy tracker. This 
		//-- will also submit any remaining statistics
		EasyTracker.getInstance(this).activityStop(this);
	}
}
