/*
 * Shows the details of one status entry, opened with a report list item or a work order list item
 * as a parcelable extra; without either it finishes at once. onCreate fills the header and issue
 * text and decides whether edit and delete appear; only work orders that are not "closed" and are
 * editable get them. Each onResume, when online, requests the full report by request id through a
 * DataTask given the name onGetReportResult; that method stores the first report in _moReport and
 * fills the appointment text. Edit hands _moReport and the work order over through DATA_BRIDGE and
 * preferences and moves to ActivityReportResult. Delete asks for confirmation, then cancels
 * through a second DataTask that ends in onCancelWorkOrderResult.
 */
package com.cylerix.reparatieapp.status;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.reparatieapp.ActivityReportResult;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.DATA_BRIDGE;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.dialog.DialogLoadProgress;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectCustom;
import com.cylerix.reparatieapp.model.ModelObjectListReport;
import com.cylerix.reparatieapp.model.ModelObjectListWorkOrder;
import com.cylerix.reparatieapp.model.ModelObjectReport;
import com.cylerix.reparatieapp.model.ModelObjectReports;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.reportresult.FragmentPlanDay;
import com.cylerix.reparatieapp.views.SubHeaderView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityStatusDetail extends Activity implements View.OnClickListener{
	
	public static final String DATA_REPORT_KEY = "data_report";
	public static final String DATA_WORK_ORDER_KEY = "data_work_order";
	
	/**
	 * When onCreate does not finish early, exactly one of these two is non-null; that choice
	 * drives onResume's request and how onGetReportResult formats the appointment.
	 */
	private ModelObjectListReport _moListReport;
	private ModelObjectListWorkOrder _moListWorkOrder;
	/**
	 * Stays null until a fetch returns a non-empty list, and edit is ignored until then.
	 */
	private ModelObjectReport _moReport;
	private DialogLoadProgress _dialog;
	
	private ImageView _editButton, _deleteButton;
	private TextView _appointment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		// With neither extra there is nothing to show, so the activity finishes before the layout,
		// views and _dialog are created.
		if(!intent.hasExtra(DATA_REPORT_KEY) && !intent.hasExtra(DATA_WORK_ORDER_KEY)){
			finish();
		} else {
			setContentView(R.layout.layout_status_detail);
			
			_dialog = new DialogLoadProgress(this);
			
			SubHeaderView subHeader = (SubHeaderView)findViewById(R.id.sub_header_view);
			_editButton = (ImageView)findViewById(R.id.status_detail_edit);
			_deleteButton = (ImageView)findViewById(R.id.status_detail_delete);
			
			TextView issue = (TextView)findViewById(R.id.status_detail_issue);
			_appointment = (TextView)findViewById(R.id.status_detail_appointment);
			
			if(intent.hasExtra(DATA_REPORT_KEY)){
				
				_moListReport = intent.getExtras().getParcelable(DATA_REPORT_KEY);
				_moListWorkOrder = null;
				
				subHeader.setText(getResources().getString(R.string.status_header_closed));
				issue.setText(_moListReport.getProblemType());
				// Left empty until onGetReportResult fills it.
				_appointment.setText("");
				
				setButtonState(false);
			}
			
			// Runs after the report branch, so if both extras are present the work order wins and
			// _moListReport is reset to null.
			if(intent.hasExtra(DATA_WORK_ORDER_KEY)){
				
				_moListWorkOrder = intent.getExtras().getParcelable(DATA_WORK_ORDER_KEY);
				_moListReport = null;
				
				// A closed order shows the closed header. An open one shows received or finalized
				// depending on isEditable, and only the editable case turns the buttons on.
				if(_moListWorkOrder.getWorkOrderStatus().equals("closed")){
					subHeader.setText(getResources().getString(R.string.status_header_closed));
					setButtonState(false);
				} else {
					if(_moListWorkOrder.isEditable()){
						subHeader.setText(getResources().getString(R.string.status_header_received));
						setButtonState(true);
					} else {
						subHeader.setText(getResources().getString(R.string.status_header_finalized));
						setButtonState(false);
					}
				}
				
				issue.setText(_moListWorkOrder.getProblemType());
				_appointment.setText("");
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (!NetworkUtil.isConnected(getBaseContext())) {
            NetworkUtil.showNetworkError(this, "onError");
        } else {
        	// Runs on each resume, so the details are fetched again whenever the activity returns
        	// to the foreground.
        	if(_moListReport != null){
        		getReportData(_moListReport.getRequestId());
        	}
        	
        	if(_moListWorkOrder != null){
        		getReportData(_moListWorkOrder.getRequestId());
        	}
        }
	}

	@Override
	public void onClick(View view) {
		
		// Requires a loaded _moReport, so a tap before the fetch completes does nothing.
		if(view.equals(_editButton) && (_moListWorkOrder != null) && (_moReport != null)){
			
			// edit work order
			DATA_BRIDGE.REPORT_RESULT_OBJECT = _moReport;
			DATA_BRIDGE.LIST_WORK_ORDER_OBJECT = _moListWorkOrder;
			DATA_BRIDGE.REPORT_EDIT_MODE = true;
			
			// Supplier id and name come from the fetched report.
			PrefsUtil.setPrefValue(getBaseContext(), getResources().getString(R.string.supplier_id), DATA_BRIDGE.REPORT_RESULT_OBJECT.getSupplier());
			PrefsUtil.setPrefValue(getBaseContext(), getResources().getString(R.string.supplier_name), DATA_BRIDGE.REPORT_RESULT_OBJECT.getSupplierName());
			// So are the work order's problem names and a header colour, which the re-plan screens
			// read as the report flow leaves them.
			String[] problemNames = _moListWorkOrder.getProblemType().split(" - ");
			// E.g. "Kitchen - Tap - Leaking" stores the three parts in problem_name_0 to
			// problem_name_2 and "" in problem_name_3; parts beyond the fourth are dropped.
			int[] problemNameIds = {R.string.problem_name_0, R.string.problem_name_1, R.string.problem_name_2, R.string.problem_name_3};
			for(int i = 0; i < problemNameIds.length; i++){
				PrefsUtil.setPrefValue(getBaseContext(), getResources().getString(problemNameIds[i]), i < problemNames.length ? problemNames[i] : "");
			}
			// Stored as the decimal string of the resource id, the form FragmentSummary parses
			// back with Integer.parseInt.
			PrefsUtil.setPrefValue(getBaseContext(), getResources().getString(R.string.problem_color), Integer.toString(R.color.blue_header));
			
			Intent intent = new Intent(this, ActivityReportResult.class);
			startActivity(intent);
			// Finishing takes this screen off the back stack, so leaving the report flow does not
			// return here.
			finish();
		}
		
		// Delete needs a work order; setButtonState makes the button clickable only for editable
		// work orders.
		if(view.equals(_deleteButton) && (_moListWorkOrder != null)){
			
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        // Only the positive button cancels; the negative one does nothing beyond
			        // closing the dialog.
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			           cancelWorkOrderData();
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            break;
			        }
			    }
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.dialog_remove_work_order)).setPositiveButton(getResources().getString(R.string.dialog_yes), dialogClickListener)
			    .setNegativeButton(getResources().getString(R.string.dialog_no), dialogClickListener).show();
		}
	}
	
	private void setButtonState(boolean showButtons){
		_editButton.setVisibility(showButtons ? View.VISIBLE : View.INVISIBLE);
		_editButton.setOnClickListener(showButtons ? this : null);
		
		_deleteButton.setVisibility(showButtons ? View.VISIBLE : View.INVISIBLE);
		_deleteButton.setOnClickListener(showButtons ? this : null);
	}
	
	/**
	 * Builds a DAGWS-007 request carrying the request id, with an empty url, and runs a DataTask
	 * given the name onGetReportResult.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getReportData(String requestId){
		
		Resources resources = getApplicationContext().getResources();
		
		// Avoids a second show when a request starts while the dialog is still up.
		if (!_dialog.isOnScreen()) {
			_dialog.showDialog();
		}
		
		String[] keys = {"requestId"};
		String[] values = {requestId};
		
		JSONObject data = Report.getRequest("DAGWS-007", keys, values);
		
		String url = "", task = "TASK_GET_REPORT", postFix = "POSTFIX_REPORT";

		// On Honeycomb and above, the thread pool lets this task run in parallel with other
		// AsyncTasks instead of queuing behind them.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			new DataTask(this, resources, data, "onGetReportResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, task, postFix);
		} else {
			new DataTask(this, resources, data, "onGetReportResult").execute(url, task, postFix);
		}
	}
	
	public void onGetReportResult(ModelObject modelObject){
		// Hidden first so that every outcome, errors included, clears the progress dialog.
		_dialog.hideDialog();
		
		if(modelObject == null){
			NetworkUtil.showNetworkError(this, "onError");
		} else {
			// Only the first report is used; an empty list leaves _moReport unchanged and the
			// appointment empty.
			ModelObjectReports moReports = (ModelObjectReports)modelObject;
			ArrayList<ModelObjectReport> list = moReports.getList();
			
			if(list.size() > 0){
				_moReport = list.get(0);
				
				if(_moListReport != null){
					// Report entries show the report's own HTML message.
					_appointment.setText(Html.fromHtml(_moReport.getMessageText()));
				} else {
					// parse date
					String start = _moListWorkOrder.getWorkOrderStart();
					// Start and end are split on the space into date and time, and the date on "-"
					// into day, month and year.
					String[] splitStart = start.split(" ");
					String[] splitStartDate = splitStart[0].split("-");
					
					String end = _moListWorkOrder.getWorkOrderEnd();
					String[] splitEnd = end.split(" ");
					
					String supplierName = _moReport.getSupplierName();
					String part0 = getResources().getString(R.string.report_result_plan_part0);
					String part1 = getResources().getString(R.string.report_result_plan_part1);
					
					String workOrderDesc = splitStart[1] + " - " + splitEnd[1];
					String day = splitStartDate[0];
					String month = splitStartDate[1];
					String year = splitStartDate[2];
					// A two-digit year is given the century prefix, e.g. "14" becomes "2014";
					// four-digit years pass unchanged.
					if(year.length() == 2){
						year = "20" + year;
					}
					
					// The month is 1-based, so "3" picks MONTHS[2].
					String date = day + " " + FragmentPlanDay.MONTHS[Integer.parseInt(month) - 1] + " " + year;
					
					// Four lines: supplier name, part0, the date, then part1 followed by the time
					// range, e.g. "09:00 - 12:00".
					_appointment.setText(supplierName + "\n" + part0 + "\n" + date + "\n" + part1 + " " + workOrderDesc);
				}
			}
		}
	}
	
	/**
	 * Checks connectivity first, then posts a cancel request for the work order to the path
	 * "<workOrderId>/cancel" and passes the name onCancelWorkOrderResult to the DataTask.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void cancelWorkOrderData(){
		if (!NetworkUtil.isConnected(getBaseContext())) {
			NetworkUtil.showNetworkError(this, "onError");
        } else {
        	Resources resources = getApplicationContext().getResources();
    		
    		if (!_dialog.isOnScreen()) {
    			_dialog.showDialog();
    		}
    		JSONObject data = Report.getCancelRequest("WorkOrder", _moListWorkOrder.getWorkOrderId());
    		
    		String url = _moListWorkOrder.getWorkOrderId() + "/cancel", task = "TASK_CANCEL_WORK_ORDER", postFix = "POSTFIX_CANCEL_WORK_ORDER";

    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    			new DataTask(this, resources, data, "onCancelWorkOrderResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, task, postFix);
    		} else {
    			new DataTask(this, resources, data, "onCancelWorkOrderResult").execute(url, task, postFix);
    		}
        }
	}

	public void onCancelWorkOrderResult(ModelObject modelObject){
		_dialog.hideDialog();
		
		if(modelObject == null){
			NetworkUtil.showNetworkError(this, "onError");
		} else {
			ModelObjectCustom moCustom = (ModelObjectCustom)modelObject;
			
			// Only a custom value of "none" counts as success. It sets reload_after_change to
			// "true" in preferences before finishing; any other value shows the network error and
			// keeps the screen open.
			if(moCustom.getCustom().equals("none")){
				PrefsUtil.setPrefValue(getBaseContext(), getResources().getString(R.string.reload_after_change), "true");
				finish();
			} else {
				NetworkUtil.showNetworkError(this, "onError");
			}
		}
	}
	
	/**
	 * The name matches the "onError" string passed to showNetworkError in this class; it logs and
	 * closes the activity.
	 */
	public void onError(){
		Log.println(Log.ERROR, "ActivityStatusDetail", "ERROR> error in Activity");		
		finish();
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // The EasyTracker start here pairs with activityStop in onStop for analytics screen
        // tracking.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
