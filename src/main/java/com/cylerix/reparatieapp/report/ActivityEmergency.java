/*
 * Shows the emergency contacts of one role and opens the phone dialer for a tapped contact. The
 * role arrives as a parcelled EmergencyItem under DATA_KEY in the launching Intent. onCreate turns
 * the item's list into an array for EmergencyDetailListAdapter, which later hands the tapped entry
 * back by position in onItemClick. An Intent without the extra closes the screen at once, and
 * onStart and onStop bracket the visible period for analytics.
 */
package com.cylerix.reparatieapp.report;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectEmergency;
import com.cylerix.reparatieapp.views.SubHeaderView;
import com.google.analytics.tracking.android.EasyTracker;

public class ActivityEmergency extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Callers must put the EmergencyItem under this key, or the activity finishes without showing
	 * anything.
	 */
	public static final String 				DATA_KEY = "data";
	
	private EmergencyDetailListAdapter 		_listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_emergency_detail);
		// If data exists
		if (getIntent().hasExtra(DATA_KEY)) {
			// Set data
			EmergencyItem item = (EmergencyItem) getIntent().getParcelableExtra(DATA_KEY);
			// Create list view
			_listAdapter = new EmergencyDetailListAdapter(this, R.layout.list_item_emergency_phone, item.getEmergencies().toArray(new ModelObjectEmergency[item.getEmergencies().size()]));
			ListView listView = (ListView) findViewById(R.id.emergency_detail_list_view);
			listView.setAdapter(_listAdapter);
			listView.setOnItemClickListener(this);
			// Sub header
			SubHeaderView subHeaderView = (SubHeaderView) findViewById(R.id.sub_header_view);
			subHeaderView.setText(item.getName());
		}
		// If not, close
		else {
			// _listAdapter stays null on this path, and the click listener is set only in the
			// branch above.
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ModelObject moObject = _listAdapter.getObject(position);
		if (moObject.getModelName().equals(ModelObjectEmergency.MODEL_NAME)) {
			ModelObjectEmergency moEmergency = (ModelObjectEmergency) moObject;
			moEmergency.updateAfterParcelation();
			// Make phone call
			String phoneUri = "tel:" + moEmergency.getSupplierPhone();
			// ACTION_DIAL only fills in the dialer and leaves placing the call to the user; for
			// example, phone 112 becomes the URI tel:112.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(phoneUri));
			startActivity(intent);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Google Analytics
		EasyTracker.getInstance(this).activityStart(this);		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Google Analytics
		EasyTracker.getInstance(this).activityStop(this);		
	}
}
