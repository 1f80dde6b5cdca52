/*
 * Shows the details of one office passed in the starting intent and turns its address and phone
 * into actions. onCreate reads the office, builds a two-line address, fills the text views and
 * listens for clicks on the phone text and the navigate image. onClick then opens a map search for
 * the address or the dialer with the phone number.
 */
package com.cylerix.reparatieapp.corpinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.model.ModelObjectOffice;
import com.cylerix.reparatieapp.views.SubHeaderView;
import com.google.analytics.tracking.android.EasyTracker;

public class ActivityCorpLocationInfo extends Activity implements View.OnClickListener {
	/**
	 * ActivityCorpLocationsList fills this key when an office is tapped, and onCreate expects the
	 * extras to hold a ModelObjectOffice under it.
	 */
	public static final String OFFICE_DATA_KEY = "office";

	private ModelObjectOffice _moOffice;

	private TextView _phoneButton;
	private ImageView _navigateButton;

	/**
	 * Holds street and number on the first line and postal code and city on the second. onCreate
	 * displays it as it is, and onClick reuses it for the map query.
	 */
	private String _address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_corpinfo_location_info);

		// Get the passed office object
		_moOffice = getIntent().getExtras().getParcelable(OFFICE_DATA_KEY);

		// Save the phone view and set the listener
		_phoneButton = (TextView) findViewById(R.id.corpinfo_office_phone);
		_phoneButton.setOnClickListener(this);

		// Make the address
		_address = _moOffice.getStreet() + " " + _moOffice.getNumber() + "\n" + 
				_moOffice.getPostalCode() + " " + 
				_moOffice.getCity();

		// Save the navigation button
		_navigateButton = (ImageView) findViewById(R.id.corpinfo_office_navigate);
		
		//-- Get the views
		SubHeaderView subHeader = (SubHeaderView) findViewById(R.id.sub_header_view);
		TextView address = (TextView) findViewById(R.id.corpinfo_office_address_header);
		TextView street = (TextView) findViewById(R.id.corpinfo_office_address);
		TextView postalAddress = (TextView) findViewById(R.id.corpinfo_office_postal_address);
		TextView openingHours = (TextView) findViewById(R.id.corpinfo_office_hours);
		TextView accessibility = (TextView) findViewById(R.id.corpinfo_office_accessibility);
		TextView website = (TextView) findViewById(R.id.corpinfo_office_website);
		
		//-- Set the click listener
		_navigateButton.setOnClickListener(this);
		
		//-- Add all the data to the views
		subHeader.setText(getString(R.string.corpinfo_office_information));
		address.setText(_moOffice.getName());
		street.setText(_address);
		// The number is underlined to mark it as tappable. Newlines become <br/> so that
		// Html.fromHtml keeps the line breaks.
		_phoneButton.setText(Html.fromHtml("<u>" + _moOffice.getPhone().replace("\n", "<br/>") + "</u>"));
		postalAddress.setText(getString(R.string.corpinfo_office_po_box) + 
				" " + _moOffice.getPoNumber() + 
				"\n" + _moOffice.getPoPostalCode() +
				" " + _moOffice.getPoCity());
		openingHours.setText(Html.fromHtml(_moOffice.getOpeningHours().replace("\n", "<br/>")));
		accessibility.setText(Html.fromHtml(_moOffice.getAccessibility().replace("\n", "<br/>")));
		website.setText(Html.fromHtml(_moOffice.getWebsite().replace("\n", "<br/>")));
	}

	@Override
	public void onClick(View v) {
		// Navigation is clicked
		if (v.equals(_navigateButton)) {
			// Spaces and the newline become '+', so "Main 5\n1234 Town" gives the query
			// "Main+5+1234+Town". The 0,0 coordinates with a q query ask the map app to search for
			// the address.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("geo:0,0?q=" + 
							_address.replace(" ", "+").replace("\n", "+")));
			startActivity(intent);
		}
		
		// Phone is clicked
		else if (v.equals(_phoneButton)) {
			String phoneNumber = "tel:" + _moOffice.getPhone();
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call. It uses the raw phone string, not the displayed text.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(phoneNumber));
			startActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// -- Register this activity to the Google Analytics easy tracker
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// -- Register this activity to the Google Analytics easy tracker. This
		// -- will also submit any remaining statistics
		EasyTracker.getInstance(this).activityStop(this);
	}
}
