/*
 * Shows two rows, one for residences and one for buildings, each with a count of reports plus work
 * orders fetched for the stored property id by four background DataTask requests. getResidenceData
 * and getBuildingData each raise a group loading flag and start a pair of requests. Each result
 * clears its own flag and calls the group's check method, which marks the group loaded once both
 * requests have finished. checkData then hides the shared progress dialog when both groups are
 * loaded. Taps on a loaded row open the status list with that row's lists, and the refresh button
 * requests both groups again.
 */
package com.cylerix.reparatieapp.main;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.reparatieapp.ActivityMain;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.dialog.DialogLoadProgress;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectListReport;
import com.cylerix.reparatieapp.model.ModelObjectListReports;
import com.cylerix.reparatieapp.model.ModelObjectListWorkOrder;
import com.cylerix.reparatieapp.model.ModelObjectListWorkOrders;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.status.ActivityStatusList;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class FragmentStatus extends Fragment implements View.OnClickListener
{
	/**
	 * Set in onAttach from the host activity and used by onResume to report MENU_STATUS to it.
	 */
	private FragmentMenuable _callback;
   /**
    * One dialog shared by all four requests: the first request to find it off screen shows it, and
    * either checkData or any failed result hides it.
    */
   private DialogLoadProgress _dialog;
	
	private LinearLayout _view;
   private ImageView _refreshButton;
   private View _residenceButton;
	private TextView _residenceSubText;
   private View _buildingButton;
   private TextView _buildingSubText;

   /**
    * True until the first onResume ends, so that first resume does not notify the callback.
    */
   private boolean _startUp = true;
   /**
    * Per-request flags are raised before a task starts and cleared by its result; the group flag
    * keeps a second pair from starting while one runs.
    */
   private boolean _residencesReportsAreLoading = false;
   private boolean _residencesWorkOrdersAreLoading = false;
   private boolean _residencesAreLoading = false;
   /**
    * Loaded gates row taps and lets onResume reuse the cached lists instead of requesting again.
    */
   private boolean _residencesAreLoaded = false;
   /**
    * Building flags follow the same rules as the residence flags above.
    */
   private boolean _buildingsReportsAreLoading = false;
   private boolean _buildingsWorkOrdersAreLoading = false;
   private boolean _buildingsAreLoading = false;
   private boolean _buildingsAreLoaded = false;

	/**
	 * Each list is replaced by a successful result and is null until then; the text setters count
	 * null as 0.
	 */
	private ArrayList<ModelObjectListReport> _dataReportResidence = null;
   private ArrayList<ModelObjectListWorkOrder> _dataWorkOrderResidence = null;
   private ArrayList<ModelObjectListReport> _dataReportBuilding = null;
   private ArrayList<ModelObjectListWorkOrder> _dataWorkOrderBuilding = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_view = (LinearLayout)inflater.inflate(R.layout.layout_fragment_status, container, false);

      // The row is inflated without a parent, so addView supplies the full width and the item
      // height from resources. onClick tells the two identical rows apart by identity.
      _residenceButton = inflater.inflate(R.layout.list_item_simple_text, null);
      _residenceButton.setOnClickListener(this);
      _view.addView(_residenceButton, LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.size_list_item_height));

      _buildingButton = inflater.inflate(R.layout.list_item_simple_text, null);
      _buildingButton.setOnClickListener(this);
      _view.addView(_buildingButton, LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.size_list_item_height));

      _residenceSubText = (TextView)_residenceButton.findViewById(R.id.list_item_simple_sub_text);
      _buildingSubText = (TextView)_buildingButton.findViewById(R.id.list_item_simple_sub_text);

      TextView text = (TextView)_residenceButton.findViewById(R.id.list_item_simple_text);
      text.setText(getString(R.string.status_residence_title));
      text = (TextView)_buildingButton.findViewById(R.id.list_item_simple_text);
      text.setText(getString(R.string.status_building_title));

      _refreshButton = (ImageView)_view.findViewById(R.id.button_refresh);
      _refreshButton.setOnClickListener(this);

		// A new dialog is made with each view, bound to the current activity.
		_dialog = new DialogLoadProgress(getActivity());
		
		return (_view);
	}

	@Override
	public void onResume()
	{
		super.onResume();

      // The raw string is read as well so that an unset preference forces reload to false whatever
      // the boolean read returns.
      String reloadDataString = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.reload_after_change));
		boolean reloadData = PrefsUtil.getPrefBooleanValue(getActivity().getBaseContext(), getResources().getString(R.string.reload_after_change));
		if (reloadDataString.equals("")) reloadData = false;
		// Resetting to "false" makes a stored "true" trigger one reload only. Example: "true"
		// reloads both groups even if they are loaded, and the next resume finds "false" and
		// reuses the cached lists.
		PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.reload_after_change), "false");

      // When offline nothing is requested and the rows keep their last text.
      if (!NetworkUtil.isConnected(getActivity().getBaseContext()))
      {
         NetworkUtil.showNetworkError(getActivity(), "onError");
      }
      else
      {
         // A group still loading is not restarted, because getResidenceData does nothing while its
         // loading flag is up.
         if (_residencesAreLoaded && !reloadData) setResidenceText();
         else getResidenceData();

         if (_buildingsAreLoaded && !reloadData) setBuildingText();
         else getBuildingData();
      }

		// The activity is notified with MENU_STATUS on every resume except the first.
		if (!_startUp) _callback.onFragmentStart(ActivityMain.MENU_STATUS);
      else _startUp = false;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Fails fast at attach time when the host activity does not implement FragmentMenuable.
		try
		{
			_callback = (FragmentMenuable)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnFragmentStart");
		}
	}

   /**
    * Only a count of exactly 1 takes the single form: 1 gives "1 " plus the single string, while 0
    * and 2 take the multiple form.
    */
   private String getCountString(int count)
   {
      return (count == 1 ? count + " " + getString(R.string.status_count_single) : count + " " + getString(R.string.status_count_multiple));
   }

   @Override
   public void onClick(View view)
   {
      Intent intent;

      // Taps are ignored until the group is loaded, so a half-finished or failed load never opens
      // the list.
      if (view.equals(_residenceButton))
      {
         if (_residencesAreLoaded)
         {
            intent = new Intent(getActivity(), ActivityStatusList.class);
            intent.putExtra("data_report", _dataReportResidence);
            intent.putExtra("data_work_order", _dataWorkOrderResidence);
            intent.putExtra("title", getString(R.string.status_residence_title));
            startActivity(intent);
         }
      }
      else if (view.equals(_buildingButton))
      {
         if (_buildingsAreLoaded)
         {
            intent = new Intent(getActivity(), ActivityStatusList.class);
            intent.putExtra("data_report", _dataReportBuilding);
            intent.putExtra("data_work_order", _dataWorkOrderBuilding);
            intent.putExtra("title", getString(R.string.status_building_title));
            startActivity(intent);
         }
      }
      else if (view.equals(_refreshButton))
      {
         // Refresh goes through the same guarded loaders, so a group that is already loading is
         // not requested twice.
         if (!NetworkUtil.isConnected(getActivity().getBaseContext()))
         {
            NetworkUtil.showNetworkError(getActivity(), "onError");
         }
         else
         {
            getResidenceData();
            getBuildingData();
         }
      }
   }

   private void setResidenceText()
   {
      // The row shows the sum of both lists. Example: 3 reports and 2 work orders give 5, shown in
      // the multiple form.
      int reports = _dataReportResidence != null ? _dataReportResidence.size() : 0;
      int work_orders = _dataWorkOrderResidence != null ? _dataWorkOrderResidence.size() : 0;

      _residenceSubText.setText(getCountString(reports+work_orders));
   }

   private void setBuildingText()
   {
      int reports = _dataReportBuilding != null ? _dataReportBuilding.size() : 0;
      int work_orders = _dataWorkOrderBuilding != null ? _dataWorkOrderBuilding.size() : 0;

      _buildingSubText.setText(getCountString(reports+work_orders));
   }

   private void checkData()
   {
      // While either group is still loading the dialog stays up.
      if (_residencesAreLoaded && _buildingsAreLoaded)
      {
         _dialog.hideDialog();
      }
   }

   private void getResidenceData()
   {
      if (!_residencesAreLoading)
      {
         _residencesAreLoading = true;
         // Clearing loaded blocks row taps until the new pair has finished.
         _residencesAreLoaded = false;

         getResidenceReports();
         getResidenceWorkOrders();
      }
   }

   private void checkResidenceData()
   {
      // Runs after each successful result and passes only when the other request of the pair has
      // also cleared its flag, and neither failed: a failure has already ended the loading.
      if (_residencesAreLoading && !_residencesReportsAreLoading && !_residencesWorkOrdersAreLoading)
      {
         _residencesAreLoading = false;
         _residencesAreLoaded = true;

         setResidenceText();
         checkData();
      }
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   private void getResidenceReports()
   {
      Resources res = getActivity().getApplicationContext().getResources();

      // The dialog is shown only if not already visible, so the four requests together show it
      // once.
      if (!_dialog.isOnScreen()) _dialog.showDialog();
      // Raised before the task starts so that the other request's result cannot complete the group
      // too early.
      _residencesReportsAreLoading = true;

      // Tags and params are parallel arrays: the tag "propertyId" is paired with the stored
      // property id.
      String[] tags = new String[] { "propertyId" };
      String[] params = new String[] { PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.property_id)) };
      JSONObject o = Report.getRequest("DAGWS-016", tags, params);
      // From Honeycomb on, AsyncTask.execute runs tasks one after another, so the thread pool
      // executor lets the four requests run at the same time. Older versions use execute, which
      // already runs tasks in parallel there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
         new DataTask(this, res, o, "onResidenceReportsResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_GET_RESIDENCE_REPORTS", "POSTFIX_REPORT");
      else
         new DataTask(this, res, o, "onResidenceReportsResult").execute("", "TASK_GET_RESIDENCE_REPORTS", "POSTFIX_REPORT");
   }

   /**
    * Given to DataTask by name as the result handler for the residence reports request.
    */
   public void onResidenceReportsResult(ModelObject o)
   {
		// Cleared before the branch, so the flag is down whether the request failed or succeeded.
		_residencesReportsAreLoading = false;

      // A null result counts as failure: the group is neither loading nor loaded, so its text
      // stays unchanged and its row ignores taps.
      if (o == null)
      {
			_dialog.hideDialog();
         _residencesAreLoading = false;
         _residencesAreLoaded = false;
			NetworkUtil.showNetworkError(getActivity(), "onError");
      }
      else
      {
         // The cast relies on this task returning a report list model.
         ModelObjectListReports list = (ModelObjectListReports)o;
         _dataReportResidence = list.getList();

         checkResidenceData();
      }
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   private void getResidenceWorkOrders()
   {
      Resources res = getActivity().getApplicationContext().getResources();

      if (!_dialog.isOnScreen()) _dialog.showDialog();
      // Mirrors getResidenceReports with a different request code and task name and the work-order
      // result handler.
      _residencesWorkOrdersAreLoading = true;

      String[] tags = new String[] { "propertyId" };
      String[] params = new String[] { PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.property_id)) };
      JSONObject o = Report.getRequest("DAGWS-009", tags, params);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
         new DataTask(this, res, o, "onResidenceWorkOrdersResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_GET_RESIDENCE_ORDERS", "POSTFIX_REPORT");
      else
         new DataTask(this, res, o, "onResidenceWorkOrdersResult").execute("", "TASK_GET_RESIDENCE_ORDERS", "POSTFIX_REPORT");
   }

   public void onResidenceWorkOrdersResult(ModelObject o)
   {
		// Same failure and success handling as onResidenceReportsResult, but for the work-order
		// list.
		_residencesWorkOrdersAreLoading = false;

      if (o == null)
      {
			_dialog.hideDialog();
         _residencesAreLoading = false;
         _residencesAreLoaded = false;
			NetworkUtil.showNetworkError(getActivity(), "onError");
      }
      else
      {
         // The cast relies on this task returning a work-order list model.
         ModelObjectListWorkOrders list = (ModelObjectListWorkOrders)o;
         _dataWorkOrderResidence = list.getList();

         checkResidenceData();
      }
   }

   /**
    * Same guard and ordering as getResidenceData, for the building pair.
    */
   private void getBuildingData()
   {
      if (!_buildingsAreLoading)
      {
         _buildingsAreLoading = true;
         _buildingsAreLoaded = false;

         getBuildingReports();
         getBuildingWorkOrders();
      }
   }

   private void checkBuildingData()
   {
      // Passes only after both building requests have succeeded; a failure has already ended the
      // building load.
      if (_buildingsAreLoading && !_buildingsReportsAreLoading && !_buildingsWorkOrdersAreLoading)
      {
         _buildingsAreLoading = false;
         _buildingsAreLoaded = true;

         setBuildingText();
         checkData();
      }
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   private void getBuildingReports()
   {
      Resources res = getActivity().getApplicationContext().getResources();

      if (!_dialog.isOnScreen()) _dialog.showDialog();
      // Raised before the task starts so that the first building result cannot complete the group
      // alone.
      _buildingsReportsAreLoading = true;

      String[] tags = new String[] { "propertyId" };
      String[] params = new String[] { PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.property_id)) };
      JSONObject o = Report.getRequest("DAGWS-017", tags, params);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
         new DataTask(this, res, o, "onBuildingReportsResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_GET_BUILDING_REPORTS", "POSTFIX_REPORT");
      else
         new DataTask(this, res, o, "onBuildingReportsResult").execute("", "TASK_GET_BUILDING_REPORTS", "POSTFIX_REPORT");
   }

   public void onBuildingReportsResult(ModelObject o)
   {
		// Same handling as the residence handlers, but it feeds the building report list.
		_buildingsReportsAreLoading = false;

      if (o == null)
      {
			_dialog.hideDialog();
         _buildingsAreLoading = false;
         _buildingsAreLoaded = false;
			NetworkUtil.showNetworkError(getActivity(), "onError");
      }
      else
      {
         ModelObjectListReports list = (ModelObjectListReports)o;
         _dataReportBuilding = list.getList();

         checkBuildingData();
      }
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   private void getBuildingWorkOrders()
   {
      Resources res = getActivity().getApplicationContext().getResources();

      if (!_dialog.isOnScreen()) _dialog.showDialog();
      // Mirrors getBuildingReports with a different request code and task name and the work-order
      // result handler.
      _buildingsWorkOrdersAreLoading = true;

      String[] tags = new String[] { "propertyId" };
      String[] params = new String[] { PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.property_id)) };
      JSONObject o = Report.getRequest("DAGWS-010", tags, params);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
         new DataTask(this, res, o, "onBuildingWorkOrdersResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_GET_BUILDING_ORDERS", "POSTFIX_REPORT");
      else
         new DataTask(this, res, o, "onBuildingWorkOrdersResult").execute("", "TASK_GET_BUILDING_ORDERS", "POSTFIX_REPORT");
   }

   public void onBuildingWorkOrdersResult(ModelObject o)
   {
		// Feeds the building work-order list and completes the building group through
		// checkBuildingData.
		_buildingsWorkOrdersAreLoading = false;

      if (o == null)
      {
			_dialog.hideDialog();
         _buildingsAreLoading = false;
         _buildingsAreLoaded = false;
			NetworkUtil.showNetworkError(getActivity(), "onError");
      }
      else
      {
         ModelObjectListWorkOrders list = (ModelObjectListWorkOrders)o;
         _dataWorkOrderBuilding = list.getList();

         checkBuildingData();
      }
   }

   @Override
   public void onStart()
   {
      super.onStart();

      // Sends a tracker hit naming this screen on each start of the fragment.
      NetworkUtil.sendTracker(getActivity(), "com.cylerix.reparatieapp.ActivityMain:FragmentStatus");
   }
}
