/*
 * Shows a title and one sorted list that mixes repair reports and work orders, both received as
 * Parcelable array lists in the launching Intent. onCreate merges the two lists into one
 * ModelObject array, sorts it and hands that same array to a StatusListAdapter, so list positions
 * and array indices match. Tapping a row opens ActivityStatusDetail with the tapped object under
 * the same extra key it arrived with, except for work orders still being processed. onResume
 * closes the screen whenever the reload-after-change preference reads true.
 */
package com.cylerix.reparatieapp.status;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectListReport;
import com.cylerix.reparatieapp.model.ModelObjectListWorkOrder;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.views.SubHeaderView;

import java.util.ArrayList;
import java.util.Arrays;

//---------------------------------------------------------------------------------------------------------------
/*
 * Activity to show a list of reported or ongoing repair issues.
 */
public class ActivityStatusList extends Activity implements AdapterView.OnItemClickListener
{
	//---------------------------------------------------------------------------------------------------------------
	// INTENT KEY CONSTANTS
	
	public static final String			TITLE_KEY = "title";					// String
	public static final String			DATA_REPORT_KEY = "data_report";		// ArrayList of ModelObjectListReport
	public static final String			DATA_WORK_ORDER_KEY = "data_work_order";// ArrayList of ModelObjectListWorkOrder
	
	//---------------------------------------------------------------------------------------------------------------
	// PRIVATE PROPERTIES
	
	private StatusListAdapter			_listAdapter;
	/**
	 * Work orders and reports merged and sorted in onCreate; the adapter reads this same array, so
	 * an index in one is the same row in the other.
	 */
	private ModelObject[]				_mObjects;
	
	//---------------------------------------------------------------------------------------------------------------
	// PUBLIC METHODS
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//Setup view
		Intent intent = getIntent();
		// Without a title extra nothing is inflated and the activity finishes at once, so every
		// caller must send a title.
		if (intent.hasExtra(TITLE_KEY))
		{
			setContentView(R.layout.layout_status_list);
			
			String title = intent.getExtras().getString(TITLE_KEY);
			SubHeaderView subHeaderView = (SubHeaderView) findViewById(R.id.sub_header_view);
			subHeaderView.setText(title);
						
			// Read reports from intent extra's
			ArrayList<Parcelable> dataReports = new ArrayList<Parcelable>();
			// A missing extra leaves the empty list, so a caller may send only reports or only
			// work orders.
			if (intent.hasExtra(DATA_REPORT_KEY))
				dataReports = intent.getExtras().getParcelableArrayList(DATA_REPORT_KEY);
			
			// Read work orders from intent extra's
			ArrayList<Parcelable> dataWorkOrders = new ArrayList<Parcelable>();
			if (intent.hasExtra(DATA_WORK_ORDER_KEY))
				dataWorkOrders = intent.getExtras().getParcelableArrayList(DATA_WORK_ORDER_KEY);
			
			// Copy reports & work orders to ModelObject list to sort & display
			_mObjects = new ModelObject[dataReports.size() + dataWorkOrders.size()];
			int i;
			for (i = 0 ; i < dataWorkOrders.size() ; i++)
				_mObjects[i] = (ModelObjectListWorkOrder)dataWorkOrders.get(i);
			for (i = 0 ; i < dataReports.size() ; i++)
				_mObjects[dataWorkOrders.size() + i] = (ModelObjectListReport)dataReports.get(i);
			// Arrays.sort uses the elements' natural ordering and is stable, so entries that
			// compare equal keep work orders ahead of reports.
			Arrays.sort(_mObjects);
			
			//Setup ListView with data
			_listAdapter = new StatusListAdapter(this, 0, _mObjects);
			ListView listView = (ListView) findViewById(R.id.status_list_view);
			listView.setAdapter(_listAdapter);
			listView.setOnItemClickListener(this);
			
			TextView emptyText = (TextView) findViewById(R.id.status_list_view_empty);
			// The empty-state text is set only here, because the array is not changed after
			// creation.
			if (_mObjects.length == 0)	emptyText.setVisibility(View.VISIBLE);
			else						emptyText.setVisibility(View.GONE);
		}
		else
		{
			finish();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		//Finish Activity if the data must be reloaded after a change
		String mustReloadStr = PrefsUtil.getPrefValue(this, getResources().getString(R.string.reload_after_change));
		boolean mustReload = PrefsUtil.getPrefBooleanValue(getBaseContext(), getResources().getString(R.string.reload_after_change));
		// An empty stored value counts as no reload, whatever the boolean lookup returned.
		if (mustReloadStr.equals(""))	mustReload = false;
		if (mustReload)					finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		ModelObject mObject = _listAdapter.getObject(position);
		// Work orders with status processing ignore taps and open no detail screen.
		if (mObject.getModelName().equals("LIST WORK ORDER"))
		{
			ModelObjectListWorkOrder mObjectListWorkOrder = (ModelObjectListWorkOrder)mObject;
			if (mObjectListWorkOrder.getWorkOrderStatus().equals("processing"))
				return;
		}
		// A model name that matches neither check below starts the detail screen without any data
		// extra.
		Intent intent = new Intent(getApplicationContext(), ActivityStatusDetail.class);
		if (mObject.getModelName().equals("LIST REPORT"))
			intent.putExtra(DATA_REPORT_KEY, (ModelObjectListReport)mObject);
		
		if (mObject.getModelName().equals("LIST WORK ORDER"))
			intent.putExtra(DATA_WORK_ORDER_KEY, (ModelObjectListWorkOrder)mObject);
		startActivity(intent);
	}
}
//---------------------------------------------------------------------------------------------------------------
