/*
 * Lists the offices of a corporation passed in the starting intent and opens the detail screen for
 * the tapped office. onCreate unpacks the corporation and the offices, feeds the offices to an
 * adapter kept in a field and shows the corporation name as sub-header. onItemClick hands the
 * office at the tapped position to ActivityCorpLocationInfo.
 */
package com.cylerix.reparatieapp.corpinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.model.ModelObjectCorporation;
import com.cylerix.reparatieapp.model.ModelObjectOffice;
import com.cylerix.reparatieapp.views.SubHeaderView;

import java.util.ArrayList;

public class ActivityCorpLocationsList extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * ActivityCorpMenu fills both keys when its locations button is clicked, putting the office
	 * list under this key and the corporation under the next.
	 */
	public static final String OFFICES_DATA_KEY = "offices";
	public static final String CORPORATION_DATA_KEY = "corporation";
	
	private OfficesListAdapter _listAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_corpinfo_locations_list);
		
		Intent intent = getIntent();
		
		//-- Get the corporation and the offices from the passed intent
		ModelObjectCorporation corporation = intent.getExtras().getParcelable(CORPORATION_DATA_KEY);
		// The list comes back typed as Parcelable, so each element is cast to ModelObjectOffice
		// and stored in an array of the same size.
		ArrayList<Parcelable> parcelables = intent.getExtras().getParcelableArrayList(OFFICES_DATA_KEY);
		
		//-- Convert the parcels back to offices
		ModelObjectOffice[] offices = new ModelObjectOffice[parcelables.size()];
		for(int i = 0; i < offices.length; i++){
			offices[i] = (ModelObjectOffice) parcelables.get(i);
		}
		
		//-- Make the list adapter
		_listAdapter = new OfficesListAdapter(this, 0, offices);
		
		//-- Get the subheader view
		SubHeaderView subHeader = (SubHeaderView) findViewById(R.id.sub_header_view);
		
		//-- Add the name of the corporation
		subHeader.setText(corporation.getName());
		
		//-- Get the list view
		ListView officeList = (ListView) findViewById(R.id.corpinfo_list_view);
		officeList.setAdapter(_listAdapter);
		officeList.setOnItemClickListener(this); 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), ActivityCorpLocationInfo.class);
		intent.putExtra(ActivityCorpLocationInfo.OFFICE_DATA_KEY, _listAdapter.getObject(position));
		startActivity(intent);
	}
}
