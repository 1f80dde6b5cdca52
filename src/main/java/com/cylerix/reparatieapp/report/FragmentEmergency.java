package com.cylerix.reparatieapp.report;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylerix.reparatieapp.ActivityReport;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.dialog.DialogLoadProgress;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectEmergencies;
import com.cylerix.reparatieapp.model.ModelObjectEmergency;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.views.HeaderView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Lists emergencies grouped by role name; tapping a group opens ActivityEmergency with that
 * group's object. Loaded groups stay in _list, so later resumes reuse them instead of sending a
 * new request.
 */
public class FragmentEmergency
	extends Fragment
	implements AdapterView.OnItemClickListener {

	/**
	 * Private variables.
	 */
	private boolean 					_startUp		= true;
	private View 						_view;
	private DialogLoadProgress 			_dialog;
	private ListView					_listView;
	private EmergencyListAdapter 		_listAdapter;
	private EmergencyItem[]				_list;
	private FragmentMenuable			_callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate XML.
		_view = inflater.inflate(R.layout.layout_fragment_report_emergency, container, false);

		// Set progress dialog.
		_dialog = new DialogLoadProgress(getActivity());

		// Set listview.
		_listView = (ListView)_view.findViewById(R.id.emergency_list_view);
		_listView.setOnItemClickListener(this);
		
		// Return view.
		return _view;
	}

	@Override
	public void onResume() {

		super.onResume();

		// Set page header and sub text.
		HeaderView textHeaderView = (HeaderView)getActivity().findViewById(R.id.header_view);
		textHeaderView.setText(getString(R.string.emergency_list_title));
		textHeaderView.setSubText(getString(R.string.emergency_list_sub_title));

		// Test availability of network connection.
		if (!NetworkUtil.isConnected(getActivity().getBaseContext())) {
			NetworkUtil.showNetworkError(getActivity(), "onError");
		} else {

			// Get emergencies.
			if (_list == null) {
				// A null _list means no successful result yet, so the request is sent again on
				// each resume until one arrives.
				loadData();
			} else {
				// Rebuilds the adapter from the cached groups because the view may have been
				// recreated since the last load.
				createPage();
			}
		}
		
		// Set navigation before page call.
		if (!_startUp) {
			// The first resume skips the callback; every later resume reports page 4, the same
			// number FragmentLocation passes to onFragmentIntent for the emergency button.
			_callback.onFragmentStart(ActivityReport.REPORT_EMERGENCY);
		} else {
			_startUp = false;
		}
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// Set callback activity.
		try {
			// The host activity must implement FragmentMenuable; otherwise attaching fails with
			// the activity's name in the message.
			_callback = (FragmentMenuable)activity;
		} catch (ClassCastException exception) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentStart");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Listen to on item click.
		if (_listAdapter != null) {

			// Start emergency activity.
			Intent intent = new Intent(getActivity().getApplicationContext(), ActivityEmergency.class);
			// Only runs once createPage has set an adapter, so the position indexes the current
			// group array.
			intent.putExtra(ActivityEmergency.DATA_KEY, _listAdapter.getObject(position));
			startActivity(intent);
		}
	}

	/**
	 * Load emergencies.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadData() {

		// Resources needed by data task.
		Resources resources = getActivity().getApplicationContext().getResources();

		// Start loading progress.
		_dialog.showDialog();

		// Create parameters for json request.
		String[] keys = {"contactId"};
		String[] values = {
			PrefsUtil.getPrefValue(
				getActivity().getApplicationContext(),
				getActivity().getResources().getString(R.string.corporation_id)
			)
		};
		// The request carries the stored corporation id under the key contactId.
		JSONObject jsonObject = Report.getRequest("DAGWS-014", keys, values);

		// Select requested callback method.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// On Honeycomb and later the thread pool executor lets this task run alongside other
			// tasks instead of queueing behind them on the serial default executor.
			new DataTask(this, resources, jsonObject, "onResult")
				.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] {"", "TASK_EMERGENCY", "POSTFIX_REPORT"}
			);
          
		} else {
			new DataTask(this, resources, jsonObject, "onResult")
				.execute(new String[] {"", "TASK_EMERGENCY", "POSTFIX_REPORT"});
		}
	}		

	/**
	 * Emergency result handler.
	 */
	public void onResult(ModelObject modelObject) {

		// Hide loading progress.
		_dialog.hideDialog();

		// Test result.
		if (modelObject == null) {
			// On a failed load _list stays null, so the next resume retries the request.
			NetworkUtil.showNetworkError(getActivity(), "onError");
		} else {

			// Map model to an array.
			ArrayList<ModelObjectEmergency> moEmergencies = ((ModelObjectEmergencies)modelObject).getList();
			ModelObjectEmergency[] emergencies = moEmergencies.toArray(
				new ModelObjectEmergency[moEmergencies.size()]
			);

			// Sort emergencies before grouping.
			Arrays.sort(emergencies);

			// Group emergencies.
			_list = groupEmergencies(emergencies);

			// Refresh page.
			createPage();
		}
	}

	/**
	 * (Re)create page.
	 */
	private void createPage() {

		// Create adapter and set to listview.
		_listAdapter = new EmergencyListAdapter(getActivity(), R.layout.view_multi_button, _list);
		_listView.setAdapter(_listAdapter);
	}

	/**
	 * Group emergencies by role name.
	 * 
	 * @param	emergencies		Array with Emergency objects.
	 * @return	EmergencyItem[]	Used in listview layout.
	 */
	private EmergencyItem[] groupEmergencies(ModelObjectEmergency[] emergencies) {

		// Empty collection as placeholder.
		ArrayList<EmergencyItem> items = new ArrayList<EmergencyItem>();

		// Place emergencies with the same role name in the same item. 
		for (ModelObjectEmergency emergency : emergencies) {
			// Each emergency is compared with every group built so far, a linear scan per
			// emergency.
			boolean added = false;
			for (EmergencyItem item : items) {
				if (item.getName().equals(emergency.getRoleName())) {
					item.addEmergencies(emergency);
					added = true;
				}
			}
			// A role name not matched by any existing group starts a new group at the end of the
			// list.
			if (!added) {
				EmergencyItem newItem = new EmergencyItem();
				newItem.addEmergencies(emergency);
				items.add(newItem);
			}
		}

		// Return collection as array.
		return items.toArray(new EmergencyItem[items.size()]);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Screen name sent with each start of this fragment.
		NetworkUtil.sendTracker(getActivity(), "com.cylerix.reparatieapp.ActivityReport:FragmentEmergency");
	}
}
