/*
 * Walks the user through satisfaction feedback for a queue of work-order ids passed in the intent.
 * The first resume with a connection requests the after-sales codes, turns each "Ontevreden -
 * reason" item into a radio button and keeps the "Tevreden" code, then takes ids from the end of
 * the queue one at a time. Each id is loaded and its details shown. The user picks positive, or
 * negative plus a reason, and Send writes that code onto the work order before the next id is
 * shown; Skip moves on without writing. An empty queue ends with a dialog offering to rate the app
 * or close.
 */
package com.cylerix.reparatieapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.dialog.DialogLoadProgress;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectAfterSale;
import com.cylerix.reparatieapp.model.ModelObjectAfterSales;
import com.cylerix.reparatieapp.model.ModelObjectCustom;
import com.cylerix.reparatieapp.model.ModelObjectWorkOrder;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.network.NotificationUtil;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The activity is its own listener for the four buttons and for the reason radio group, so each
 * handler tells the sources apart by comparing views.
 */
public class ActivityFeedback
extends Activity
implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	/**
	 * Intent extra holding an ArrayList of work-order id strings to ask feedback for.
	 */
	public static final String DATA_WORK_ORDER_ID_KEY = "DATA_WORK_ORDER_ID_KEY";
	
	//feedback state
	private enum FeedbackState {
		/**
		 * No choice made yet, so Send stays disabled and both detail panels are hidden.
		 */
		Start,
		Positive,
		Negative
	}
	
	//view variables
	private DialogLoadProgress _dialog;
	
	private ImageButton _buttonPositive;
	private ImageButton _buttonNegative;
	
	private View _positiveDetailsView;
	private View _negativeDetailsView;
	
	private TextView _defectText;
	private TextView _dateText;
	private TextView _supplierText;
	
	private RadioGroup _radioGroup;
	
	private Button _buttonSend;
	private Button _buttonSkip;
	
	
	//data variables
	private FeedbackState _state;
	
	/**
	 * Links each inflated complaint radio button to its code type id; it is recreated on every
	 * page build, and lookups use the button view itself as the key.
	 */
	private HashMap<RadioButton, String> _radioButtonValues;
	
	/**
	 * Taken from the "Tevreden" item; if several such items exist, the last one in the list wins.
	 */
	private String _codeTypeIdPositive;
	/**
	 * Set from the checked reason radio button; null means no reason is chosen, which keeps Send
	 * disabled in the Negative state.
	 */
	private String _codeTypeIdComplaint;
	
	private ArrayList<ModelObjectAfterSale> _list;
	private ArrayList<String> _workOrderIds = new ArrayList<String>();
	/**
	 * Filled by each work-order result; while it is null, Send does nothing.
	 */
	private ModelObjectWorkOrder _currentWorkOrder = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		
		_dialog = new DialogLoadProgress(this);
		
		_buttonPositive = (ImageButton) findViewById(R.id.feedback_positive);
		_buttonNegative = (ImageButton) findViewById(R.id.feedback_negative);
		_positiveDetailsView = findViewById(R.id.feedback_positive_details);
		_negativeDetailsView = findViewById(R.id.feedback_negative_details);
		_radioGroup = (RadioGroup) findViewById(R.id.feedback_radio_group);
		_buttonSend = (Button) findViewById(R.id.feedback_button_send);
		_buttonSkip = (Button) findViewById(R.id.feedback_button_skip);
		
		_buttonPositive.setOnClickListener(this);
		_buttonNegative.setOnClickListener(this);
		_buttonSend.setOnClickListener(this);
		_buttonSkip.setOnClickListener(this);
		_radioGroup.setOnCheckedChangeListener(this);
		
		_buttonSend.setEnabled(false);
		
		_positiveDetailsView.setVisibility(View.GONE);
		_negativeDetailsView.setVisibility(View.GONE);
		
		// work order ids waiting for feedback
		
		Intent intent = getIntent();
		if(intent.hasExtra(ActivityFeedback.DATA_WORK_ORDER_ID_KEY)) {
			// Without this extra the queue stays the empty list from the field, so the first call
			// to showNextAfterSale goes straight to the done dialog.
			_workOrderIds = intent.getExtras().getStringArrayList(ActivityFeedback.DATA_WORK_ORDER_ID_KEY);
		}
		
		_defectText = (TextView) findViewById(R.id.feedback_issue);
		_dateText = (TextView) findViewById(R.id.feedback_date);
		_supplierText = (TextView) findViewById(R.id.feedback_organization);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears the status-bar notification that leads here, once the screen is showing.
		NotificationUtil.removeBarNotification(getBaseContext());
		
		if(!NetworkUtil.isConnected(getBaseContext())){
			NetworkUtil.showNetworkError(this, "onError");
		} else {
			// _list stays null until the after-sales codes arrive. After that, a resume rebuilds
			// the page from it instead of requesting it again. While the progress dialog is up the
			// request is still running, so it is not started twice.
			if(_list==null) {
				if(!_dialog.isOnScreen()) {
					getAfterSalesData();
				}
			} else {
				createPage();
			}
		}
	}
	
	/**
	 * Either ends the flow when the queue is empty or takes the last id off the queue and requests
	 * that work order; its result refills the page.
	 */
	private void showNextAfterSale() {
		if(_workOrderIds.size()<=0) {
			_dialog.hideDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_message_after_sales_done);
			builder.setPositiveButton(R.string.dialog_rate_app, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
					// A market URI with this app's own package name, so the store opens on this
					// app's page.
					rateAppIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
					startActivity( rateAppIntent );
					finish();
				}
			});
			builder.setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
				     finish();
				   }
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// Ids are handled from the end: for a queue [a, b, c], c is shown first, then b, then
			// a. The id leaves the queue before its data arrives, so a failed load does not retry
			// it here.
			String currentWorkOrderId = _workOrderIds.remove(_workOrderIds.size()-1);
			getWorkOrderData(currentWorkOrderId);
		}
	}
	
	/**
	 * Tapping the already selected thumb button returns to Start, so each button works as a
	 * toggle.
	 */
	@Override
	public void onClick(View view) {
		//positive / negative
		if(view.equals(_buttonPositive)) {
			if(!_buttonPositive.isSelected()) {
				selectionChanged(FeedbackState.Positive);
			} else {
				selectionChanged(FeedbackState.Start);
			}
		}
		if(view.equals(_buttonNegative)) {
			if(!_buttonNegative.isSelected()) {
				selectionChanged(FeedbackState.Negative);
			} else {
				selectionChanged(FeedbackState.Start);
			}
		}
		
		//send
		if(view.equals(_buttonSend)) {
			// Sends the current work order's id with the chosen code; the Negative branch also
			// needs a reason to be checked.
			if(_state==FeedbackState.Positive) {
				if(_currentWorkOrder!=null) {
					updateAfterSaleData(_currentWorkOrder.getId(), _codeTypeIdPositive);
				}
			}else if(_state==FeedbackState.Negative) {
				if(_codeTypeIdComplaint!=null) {
					if(_currentWorkOrder!=null) {
						updateAfterSaleData(_currentWorkOrder.getId(), _codeTypeIdComplaint);
					}
				}
			}
		}
		
		//skip
		if(view.equals(_buttonSkip)) {
			// The skipped id was already removed from the queue, so it is not offered again in
			// this activity, and its notification is left in place.
			showNextAfterSale();
		}
	}
	
	/**
	 * Send is enabled only for Positive, or for Negative once a reason is checked; every state or
	 * reason change passes through here.
	 */
	private void checkSubmitReady() {
		if(_state==FeedbackState.Positive || (_state==FeedbackState.Negative && _codeTypeIdComplaint!=null)) {
			_buttonSend.setEnabled(true);
		} else {
			_buttonSend.setEnabled(false);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// After clearCheck in resetPage no mapped button is found, so the complaint code goes back
		// to null.
		View selectedButton = group.findViewById(checkedId);
		
		if(_radioButtonValues.containsKey(selectedButton)) {
			_codeTypeIdComplaint = _radioButtonValues.get(selectedButton);
		} else {
			_codeTypeIdComplaint = null;
		}
		
		checkSubmitReady();
	}
	
	/**
	 * The reason radio check is not touched here, so a reason chosen before switching to Positive
	 * and back to Negative still counts.
	 */
	private void selectionChanged(FeedbackState state) {
		_state = state;
		
		if(state==FeedbackState.Positive) {
			_buttonPositive.setSelected(true);
			_buttonNegative.setSelected(false);
			
			_positiveDetailsView.setVisibility(View.VISIBLE);
			_negativeDetailsView.setVisibility(View.GONE);
		} else if(state==FeedbackState.Negative) {
			_buttonPositive.setSelected(false);
			_buttonNegative.setSelected(true);
			
			_positiveDetailsView.setVisibility(View.GONE);
			_negativeDetailsView.setVisibility(View.VISIBLE);
		} else if(state==FeedbackState.Start) {
			_buttonPositive.setSelected(false);
			_buttonNegative.setSelected(false);
			
			_positiveDetailsView.setVisibility(View.GONE);
			_negativeDetailsView.setVisibility(View.GONE);
		}
		
		checkSubmitReady();
	}
	
	
	
	//after sales data 
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getAfterSalesData() {
		// The progress dialog stays up across the after-sales and the work-order requests. Only
		// the work-order, update and error results and the closing dialog hide it.
		if(!_dialog.isOnScreen()) {
			_dialog.showDialog();
		}
		
		// The after-sales code list request takes no parameters; its result arrives in
		// onAfterSalesResult.
		JSONObject request = Report.getRequest("DAGWS-012", null, null);
		DataTask task = new DataTask(this, getResources(), request, "onAfterSalesResult");
		
		// From Honeycomb, plain execute runs tasks one after another; the thread pool lets them run
		// in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
			  "", "TASK_AFTERSALES", "POSTFIX_REPORT"); 
		} else { 
			task.execute("", "TASK_AFTERSALES", "POSTFIX_REPORT"); 
		}
	}
	
	/**
	 * The group and map are emptied even on failure. On success the list is kept for later
	 * resumes, the page is built, and the queue is started.
	 */
	public void onAfterSalesResult(ModelObject data) {
		_radioGroup.removeAllViews();
		_radioButtonValues = new HashMap<RadioButton, String>();
		
		// _list stays null here, so the next resume with a connection requests the codes again.
		if(data==null){
			_dialog.hideDialog();
			NetworkUtil.showNetworkError(this, "onError");
		} else{
			ModelObjectAfterSales moAfterSales = (ModelObjectAfterSales) data;
			_list = moAfterSales.getList();
			
			createPage();
			
			showNextAfterSale();
		}
	}
	
	private void createPage() {
		// A rebuild on resume starts from an empty group, so each reason is shown once.
		_radioGroup.removeAllViews();
		_radioButtonValues = new HashMap<RadioButton, String>();
		// names are either "Ontevreden - <reason>" (one radio button each) or "Tevreden"
		for(ModelObjectAfterSale item : _list){
			// For example, "Ontevreden - X" splits into ["Ontevreden", "X"] and becomes a radio
			// button labelled X. Only parts[1] is used, so a name with a further " - " loses its
			// tail. Names matching neither form are ignored.
			String[] parts = item.getName().split(" - ");
			if(parts.length>=2 && parts[0].equals("Ontevreden")) {
				// Inflated without a parent; the group becomes its parent through addView below.
				RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.layout_radio_button, null);
				radioButton.setText(parts[1]);
				radioButton.setTextColor(getResources().getColor(R.color.blue_text));
				// getDimension already returns pixels, so the size is given in PX to avoid scaling
				// it a second time.
				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_body_text));
				_radioGroup.addView(radioButton);
				
				_radioButtonValues.put(radioButton, item.getCodeTypeId());
			} else if(parts.length==1 && parts[0].equals("Tevreden")) {
				_codeTypeIdPositive = item.getCodeTypeId();
			}
		}
	}
	
	/**
	 * Clears the previous work order's text and choices. clearCheck fires onCheckedChanged, which
	 * resets the complaint code and rechecks the Send state.
	 */
	private void resetPage() {
		_defectText.setText("");
		_dateText.setText("");
		_supplierText.setText("");
		
		_codeTypeIdComplaint = null;
		
		_buttonSend.setEnabled(false);
		selectionChanged(FeedbackState.Start);
		_radioGroup.clearCheck();
	}
	
	private void setAfterSalesData() {
		_defectText.setText(_currentWorkOrder.getProblemType());
		// Shown as "start - end" using the two work-order values as returned.
		_dateText.setText(_currentWorkOrder.getWorkOrderStart() + " - "+ _currentWorkOrder.getWorkOrderEnd());
		_supplierText.setText(_currentWorkOrder.getSupplier());
	}
	
	
	//work order data 
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getWorkOrderData(String id) {
		if(!_dialog.isOnScreen()) {
			_dialog.showDialog();
		}
		
		String[] parameterNames = {"workOrderId"};
		String[] parameterValues = {id};
		
		// Requests one work order by id; the result arrives in onGetWorkOrderResult.
		JSONObject request = Report.getRequest("DAGWS-018", parameterNames, parameterValues);
		DataTask task = new DataTask(this, getResources(), request, "onGetWorkOrderResult");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
			  "", "TASK_GET_WORK_ORDER", "POSTFIX_REPORT"); 
		} else { 
			task.execute("", "TASK_GET_WORK_ORDER", "POSTFIX_REPORT"); 
		}
	}
	
	public void onGetWorkOrderResult(ModelObject data) {
		// This is the end of the load chain, so the dialog shown by earlier requests is closed
		// here whatever the outcome.
		_dialog.hideDialog();
		
		if(data==null) {
			NetworkUtil.showNetworkError(this, "onError");
		} else{
			_currentWorkOrder = (ModelObjectWorkOrder) data;
			
			// Reset comes first so the old selection and text do not carry over into the new work
			// order.
			resetPage();
			setAfterSalesData();
		}
	}

	
	//update after sale
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateAfterSaleData(String id, String codeTypeId) {
		Resources resources = getResources();
		
		if(!_dialog.isOnScreen()) {
			_dialog.showDialog();
		}
		
		// A PUT on WorkOrder that sets the satisfaction code type id on the work order with this
		// id.
		String[] parameterNames = {"id", "dagmaat-PrpSatfacCodeTypeId"};
		String[] parameterValues = {id, codeTypeId};
		
		JSONObject request = Report.getPutRequest("WorkOrder", parameterNames, parameterValues);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			DataTask task = new DataTask(this, resources, request, "onUpdateAfterSaleResult");
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
					"", "TASK_UPDATE_AFTERSALES", "POSTFIX_UPDATE"); 
		} else { 
			DataTask task = new DataTask(this, resources, request, "onUpdateAfterSaleResult");
			task.execute("", "TASK_UPDATE_AFTERSALES", "POSTFIX_UPDATE"); 
		}
	}
	
	public void onUpdateAfterSaleResult(ModelObject data) {
		_dialog.hideDialog();
		
		if(data==null){
			NetworkUtil.showNetworkError(this, "onError");
		} else{
			ModelObjectCustom moCustom = (ModelObjectCustom) data;
			// Only a custom value of "none" continues: the work order's notification is deleted
			// and the next id is shown. Any other value shows the network error dialog.
			if(moCustom.getCustom().equals("none")) {
				NotificationUtil.deleteNotification(this, _currentWorkOrder.getId(), "onDeleteNotification");
				showNextAfterSale();
			} else {
				NetworkUtil.showNetworkError(this, "onError");
			}
		}
	}
	
	public static void onDeleteNotification(final String data) {
		
	}
	
	/**
	 * Every error dialog in this activity names this handler; it logs and closes the activity,
	 * leaving the rest of the queue unhandled.
	 */
	public void onError() {
	    Log.println(Log.ERROR, "ActivityFeedback", "ERROR> error in Activity");
	    finish();
    }
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Analytics start and stop are paired with the visible lifetime in onStart and onStop.
	    EasyTracker.getInstance(this).activityStart(this);
	}
	 
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
}
