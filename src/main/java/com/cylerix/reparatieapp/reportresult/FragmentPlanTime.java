/*
 * Shows the open time blocks for the day stored in preferences, lets the user pick one, then
 * creates a work order or edits the existing one. onResume fetches the blocks through a DataTask
 * unless _data is already filled, and onTimeAvailabilityResult stores them and calls createPage,
 * which builds one TextView per block. _data, _timeBlocks and the tag on each view share the same
 * index, and onClick relies on that to find the picked block. Each DataTask is given the name of
 * the public method below that handles its result. Every request shows _dialog, and the result
 * methods hide it again.
 */
package com.cylerix.reparatieapp.reportresult;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerix.reparatieapp.ActivityReportResult;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.DATA_BRIDGE;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.dialog.DialogLoadProgress;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectCustom;
import com.cylerix.reparatieapp.model.ModelObjectListWorkOrder;
import com.cylerix.reparatieapp.model.ModelObjectTimeAvailabilities;
import com.cylerix.reparatieapp.model.ModelObjectTimeAvailability;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.network.NotificationUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.views.MultiButtonView;
import com.cylerix.reparatieapp.views.SubHeaderView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One onClick handler serves both the send button and every available time block; it tells them
 * apart by comparing the view with _buttonSendWorkOrder.
 */
public class FragmentPlanTime extends Fragment implements View.OnClickListener {
	
	// CALLBACKS
	private FragmentMenuable 		_callback;

	/**
	 * Filled by onTimeAvailabilityResult for the picked day. While null, onResume fetches;
	 * afterwards it only rebuilds the page from this list. onCreateView clears it, as the fragment
	 * object is reused when another day is picked.
	 */
	private ArrayList<ModelObjectTimeAvailability> _data;
	
	/**
	 * Shared by all four requests. It is shown only if not already on screen. It stays up across
	 * the create-then-update pair, because onCreateWorkOrderResult hides it only on failure.
	 */
	private DialogLoadProgress		_dialog;
	
	/**
	 * Read from DATA_BRIDGE in onCreateView and used only by the edit path, which takes the work
	 * order id from it.
	 */
	private ModelObjectListWorkOrder _moListWorkOrder;
	
	/**
	 * A color resource id, parsed from a preference string. It colors the send button, the sub
	 * header and the selected block.
	 */
	private int						_colorResourceId;
	private View 					_view;
	private MultiButtonView			_buttonSendWorkOrder;
	/**
	 * Rebuilt by each createPage. Entry i is the view for _data.get(i), so its length always
	 * equals the list size at build time.
	 */
	private TextView[]				_timeBlocks;
	
	/**
	 * Non-null means a block has been picked. onClick refuses to send while it is null, and
	 * createPage uses it to restore the pick after a rebuild.
	 */
	private View					_selectedTimeBlock;
	
	/**
	 * Lets the first onResume skip onFragmentStart; later resumes report the start to the
	 * activity.
	 */
	private boolean					_startUp;
	/**
	 * The index into _data of the picked block, parsed from the view tag. It is -1 until the first
	 * pick.
	 */
	private int						_selectedTimeBlockNum;
	
	private boolean					_reportIsInEditMode;

	public FragmentPlanTime() {
		_startUp = true;
		_selectedTimeBlockNum = -1;
		_reportIsInEditMode = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.layout_fragment_report_result_plan_time, container, false);
		_data = null;
		// Only the view reference is cleared. _selectedTimeBlockNum keeps its old value, but it is
		// read only while _selectedTimeBlock is non-null.
		_selectedTimeBlock = null;
			
        // HEADER COLORING
        _colorResourceId = 
        		Integer.parseInt(
        				PrefsUtil.getPrefValue(
        						getActivity().getBaseContext(), 
        						getResources().getString(R.string.problem_color)));
        
        // DIALOG LOAD PROGRESS
        _dialog = new DialogLoadProgress(getActivity());
        
        // BUTTON SEND WORKORDER
        _buttonSendWorkOrder = (MultiButtonView) _view.findViewById(R.id.button_send_work_order);
        // The preference holds a resource id as text. If it is missing or not a number, the
        // parseInt above throws before any view is set up.
        _buttonSendWorkOrder.setBackgroundColor(getResources().getColor(_colorResourceId));
        _buttonSendWorkOrder.setArrowColor(getResources().getColor(_colorResourceId));
        _buttonSendWorkOrder.setOnClickListener(this);
        
        // Both values are read once per view creation, so a later change in DATA_BRIDGE is only
        // seen after the next onCreateView.
        _moListWorkOrder = DATA_BRIDGE.LIST_WORK_ORDER_OBJECT;
        _reportIsInEditMode = DATA_BRIDGE.REPORT_EDIT_MODE;
		
		return _view;
	}
	
	@Override
	public void onResume() {
		// The header views belong to the activity, so they are rewritten on each resume.
		super.onResume();
		
		// UPDATE TEXTS
		updateTexts();
		
		// CHECK NETWORK AVAIL
		if (!NetworkUtil.isConnected(getActivity().getBaseContext())) {
			// Without a connection the page is neither fetched nor rebuilt, and whatever is on
			// screen stays.
			NetworkUtil.showNetworkError(getActivity(), "onError");
		} else {
			// GET DATA OR CREATE PAGE
			if (_data == null) {
				// GET AVAILABLE TIME
				getTimeAvailability();
			} else {
				// CREATE PAGE
				createPage();
			}
		}
		
		// FRAGMENT START
        if (!_startUp) {
        	// Runs on every resume except the first, since _startUp is cleared on that one.
        	_callback.onFragmentStart(ActivityReportResult.REPORT_PLAN_TIME);
    	} else {
    		_startUp = false;
    	}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The activity must implement FragmentMenuable, because onResume and the result
			// methods call it through _callback.
			_callback = (FragmentMenuable) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentStart");
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == _buttonSendWorkOrder) {
			// The three preferences are written before the request. updateWorkOrderData and
			// editWorkOrderData read the time block back from preferences, not from _data.
			if (_selectedTimeBlock != null) {
				// SET THE SELECTED TIME
				PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_time_id), _data.get(_selectedTimeBlockNum).getId());
				PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_time_block), _data.get(_selectedTimeBlockNum).getBlock());
				PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_time_description), _data.get(_selectedTimeBlockNum).getDescription());
				// EDIT OR CREATE WORKORDER
				if (_reportIsInEditMode)
					editWorkOrderData();
				else
					createWorkOrderData();
			} else {
				// No block picked yet, so nothing is sent.
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.notification_choose_time), Toast.LENGTH_LONG).show();				
			}
		} else {
			// Only available blocks get this listener, so any other view here is a time block. Its
			// tag is the index string set in createTimeBlock.
			_selectedTimeBlockNum = Integer.parseInt(v.getTag().toString());
			updateSelection(v);
		}
	}
	
	/**
	 *  ASYNC TASK
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getTimeAvailability() {
		// The day, month and year come from preferences written elsewhere, and the supplier id is
		// sent with them.
		Context context = getActivity().getApplicationContext();
		Resources resources = context.getResources();
		
		// CREATE LOAD SCREEN
		if (!_dialog.isOnScreen()) {
			_dialog.showDialog();
		}
		
		String day 		= PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_day));
		String month 	= PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_month));
		String year 	= PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_year));

		// The parts are joined as stored, with no padding: day D, month M and year Y give "D-M-Y".
		String date = day + "-" + month + "-" + year;
		
		String[] fields = { "supplier", "date" };
		String[] values = { 
				PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.supplier_id)),
				date };
		
		// Fields and values are paired by position: supplier id first, date second.
		JSONObject jResult = Report.getRequest("DAGWS-008", fields, values);

		// On newer platforms the task runs on the thread pool executor, so it does not wait behind
		// other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new DataTask(this, resources, jResult, "onTimeAvailabilityResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_GET_TIME_AVAILABILITY", "POSTFIX_REPORT");
	    else
	    	new DataTask(this, resources, jResult, "onTimeAvailabilityResult").execute("", "TASK_GET_TIME_AVAILABILITY", "POSTFIX_REPORT");
	}
	/**
	 * The dialog is hidden whatever the outcome. A null result shows the network error, and _data
	 * stays null so the next resume fetches again.
	 */
	public void onTimeAvailabilityResult(ModelObject result){
		// REMOVE LOADER FROM SCREEN
		_dialog.hideDialog();
		
		if (result == null) {
			NetworkUtil.showNetworkError(getActivity(), "onError");
		} else {
			// Any non-null result is cast straight to the availability list type.
			ModelObjectTimeAvailabilities list = (ModelObjectTimeAvailabilities) result;
			_data = list.getList();
            
			createPage();
		}
	}
	
	private void createPage(){
		// Sized from the current list, so each rebuild drops the views from the previous page.
		_timeBlocks = new TextView[_data.size()];
		// MAIN CONTAINER LAYOUT
		LinearLayout container = createLayout(LinearLayout.VERTICAL, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.setBackgroundColor(getResources().getColor(R.color.gray_highlighted));
		container.setPadding(1, 10, 1, 10);
		
		for (int i = 0; i < _data.size(); i++) {
			ModelObjectTimeAvailability moData = _data.get(i);
			
			// TEXT VIEW
			TextView textView = createTimeBlock(i, moData);
			
			// setOnClickListener makes a view clickable, so the enable or disable call must come
			// after it. Otherwise a disabled block would be left clickable.
			if (moData.isAvailable()) {
				// CLICK LISTENER
				textView.setOnClickListener(this);
				
				// INITIAL LOOK
				updateTimeBlockEnabled(textView);
			} else {
				textView.setOnClickListener(null);
				
				// OTHER LOOK
				updateTimeBlockDisabled(textView);
			}
			
			container.addView(textView);
			_timeBlocks[i] = textView;
		}
		
		// ADD CONTAINER TO PAGE
		ViewGroup layout = (ViewGroup) _view.findViewById(R.id.plan_time_container);
		// Clears the old page so a rebuild on resume replaces it rather than stacking a second
		// copy below it.
		layout.removeAllViews();
		layout.addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A block picked before this rebuild is shown picked again, and send keeps to its new view.
		if (_selectedTimeBlock != null) updateSelection(_timeBlocks[_selectedTimeBlockNum]);
	}
	/**
	 * Builds a plain LinearLayout with the given orientation and size; createPage uses it for the
	 * block container.
	 */
	private LinearLayout createLayout(int orientation, int width, int height){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		
		LinearLayout layout = new LinearLayout(getActivity().getBaseContext());
		layout.setOrientation(orientation);
		layout.setLayoutParams(layoutParams);
		
		return layout;
	}
	/**
	 * Builds one time block view and tags it with its index. Margins depend on its position in
	 * _data.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private TextView createTimeBlock(int number, ModelObjectTimeAvailability moData){
		TextView view = new TextView(getActivity().getBaseContext());
		
		view.setBackgroundColor(getResources().getColor(R.color.white));
		view.setTextColor(getResources().getColor(R.color.black));
		
		// SET DEFAULTS
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setImeOptions(0);
		view.setEllipsize(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			view.setTextIsSelectable(false);
		
		// Inner blocks get 16 above and below, while the first gets 64 on top and the last 64 at
		// the bottom. With three blocks: index 0 is 64/16, index 1 is 16/16, index 2 is 16/64. A
		// single block gets 64 on both sides.
		int alignTop = 16, alignBottom = 16;
		if (number == 0) alignTop = 64;
		if (number == (_data.size() - 1)) alignBottom = 64;
		
		LinearLayout.LayoutParams textViewParams = createBlockLayoutParams(alignTop, alignBottom);
		view.setLayoutParams(textViewParams);
		view.setText(moData.getDescription());
		view.setPadding(40, 10, 40, 10);
		// The tag is the index as a string, which onClick parses back into _selectedTimeBlockNum.
		view.setTag(Integer.toString(number));
		
		return view;
	}
	private LinearLayout.LayoutParams createBlockLayoutParams(int alignTop, int alignBottom){
		// Weight 1 on every block shares the container's space evenly among them.
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		textViewParams.weight = 1;
		textViewParams.setMargins(1, alignTop, 1, alignBottom);
		textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		return textViewParams;
	}
	/**
	 * Unavailable blocks are greyed out and take neither clicks nor focus.
	 */
	private void updateTimeBlockDisabled(TextView view){
		view.setTextColor(getResources().getColor(R.color.gray_highlighted));
		view.setEnabled(false);
		view.setClickable(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
	}
	private void updateTimeBlockEnabled(TextView view){
		view.setTextColor(getResources().getColor(R.color.black));
		view.setEnabled(true);
		view.setClickable(true);
		view.setFocusable(true);
		// Off in touch mode, so the first tap fires the click instead of only giving focus.
		view.setFocusableInTouchMode(false);
	}
	
	
	
	/**
	 * 
	 * 	CREATE WORKORDER
	 *
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void createWorkOrderData() {
		// First of two steps: it creates an empty work order, and onCreateWorkOrderResult then
		// fills it through updateWorkOrderData.
		Context context = getActivity().getApplicationContext();
		Resources resources = context.getResources();
		
		// CREATE LOAD SCREEN
		if (!_dialog.isOnScreen()) {
			_dialog.showDialog();
		}
		
		String[] fields = { "categoryFolderId", "objectName" };
		String[] values = { 
				resources.getString(R.string.CATEGORY_FOLDER_ID_WORK_ORDER), 
				"WorkOrder" };

		JSONObject jResult = Report.getRequest("WorkOrder", fields, values);

		// The category folder id is also passed to the task as an extra parameter, after the task
		// and postfix names.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new DataTask(this, resources, jResult, "onCreateWorkOrderResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_CREATE_WORK_ORDER", "POSTFIX_CREATE_WORK_ORDER", values[0]);
	    else
	    	new DataTask(this, resources, jResult, "onCreateWorkOrderResult").execute("", "TASK_CREATE_WORK_ORDER", "POSTFIX_CREATE_WORK_ORDER", values[0]);
	}
	/**
	 * On success the returned id is stored in preferences and the dialog stays up for the
	 * follow-up update. On null the dialog is hidden and the error shown.
	 */
	public void onCreateWorkOrderResult(ModelObject result){
		if (result == null) {
			_dialog.hideDialog();
			NetworkUtil.showNetworkError(getActivity(), "onError");
		} else {
			ModelObjectCustom moCustom = (ModelObjectCustom) result;
			String id = moCustom.getCustom();
			
			// onUpdateWorkOrderResult reads this id back to create the notification.
			PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_id), id);
			
			// UPDATE WORKORDER WITH DATA
			updateWorkOrderData(id);
		}
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateWorkOrderData(String id){
		Context context = getActivity().getApplicationContext();
		Resources resources = context.getResources();
		Context mContext = getActivity().getBaseContext();
		
		// CREATE LOAD SCREEN
		if (!_dialog.isOnScreen()) {
			_dialog.showDialog();
		}

		String day 		= PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_day));
		String month 	= PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_month));
		String year 	= PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_year));

		String date = day + "-" + month + "-" + year;
		
		String[] fields = { 
				"id", 
				"dagmaat-DeviceToken",
				"requestId",
				"dagmaat-WoPlannedDate",
				"dagmaat-WoPlannedBlock" };
		String[] values = { 
				id, 
				PrefsUtil.getPrefValue(mContext, getResources().getString(R.string.android_id)),
				PrefsUtil.getPrefValue(mContext, getResources().getString(R.string.request_id)),
				date,
				PrefsUtil.getPrefValue(mContext, getResources().getString(R.string.work_order_time_block)) };
		
		JSONObject jResult = Report.getPutRequest("WorkOrder", fields, values);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new DataTask(this, resources, jResult, "onUpdateWorkOrderResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_UPDATE_WORK_ORDER", "POSTFIX_UPDATE");
	    else
	    	new DataTask(this, resources, jResult, "onUpdateWorkOrderResult").execute("", "TASK_UPDATE_WORK_ORDER", "POSTFIX_UPDATE");
	}
	/**
	 * Success means the returned custom value equals "none"; any other value is shown as a network
	 * error.
	 */
	public void onUpdateWorkOrderResult(ModelObject result){
		_dialog.hideDialog();
		
		if (result == null) {
			NetworkUtil.showNetworkError(getActivity(), "onError");
		} else {
			ModelObjectCustom moCustom = (ModelObjectCustom) result;
			if (!moCustom.getCustom().equals("none")) {
				NetworkUtil.showNetworkError(getActivity(), "onError");
				
			// PROCEED TO SUMMARY
			} else {
				// Creates the notification with the id stored by onCreateWorkOrderResult, then
				// moves the activity to the confirm page.
				NotificationUtil.createNotification(getActivity(), PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_id)), "onCreateNotification");
				_callback.onFragmentIntent(ActivityReportResult.REPORT_CONFIRM);
			}
		}
	}
	
	
	
	/**
	 * 
	 * 	EDIT WORKORDER
	 *
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void editWorkOrderData(){
		// One update of an existing work order. Only the planned date and block change, with the
		// id taken from _moListWorkOrder.
		Context context = getActivity().getApplicationContext();
		Resources resources = context.getResources();
		Context mContext = getActivity().getBaseContext();
		
		// CREATE LOAD SCREEN
		if (!_dialog.isOnScreen()) {
			_dialog.showDialog();
		}

		String day 		= PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_day));
		String month 	= PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_month));
		String year 	= PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.work_order_year));

		String date = day + "-" + month + "-" + year;
		
		String[] fields = { 
				"id", 
				"dagmaat-WoPlannedDate",
				"dagmaat-WoPlannedBlock" };
		String[] values = { 
				_moListWorkOrder.getWorkOrderId(), 
				date,
				PrefsUtil.getPrefValue(mContext, getResources().getString(R.string.work_order_time_block)) };
		
		JSONObject jResult = Report.getPutRequest("WorkOrder", fields, values);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new DataTask(this, resources, jResult, "onEditWorkOrderResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_EDIT_WORK_ORDER", "POSTFIX_UPDATE");
	    else
	    	new DataTask(this, resources, jResult, "onEditWorkOrderResult").execute("", "TASK_EDIT_WORK_ORDER", "POSTFIX_UPDATE");
	}
	/**
	 * Same success rule as onUpdateWorkOrderResult, but no notification is created before moving
	 * to the confirm page.
	 */
	public void onEditWorkOrderResult(ModelObject result){
		_dialog.hideDialog();
		
		if (result == null) {
			NetworkUtil.showNetworkError(getActivity(), "onError");
		} else {
			ModelObjectCustom moCustom = (ModelObjectCustom) result;
			if (!moCustom.getCustom().equals("none")) {
				NetworkUtil.showNetworkError(getActivity(), "onError");
				
			// PROCEED TO SUMMARY
			} else {
				_callback.onFragmentIntent(ActivityReportResult.REPORT_CONFIRM);
			}
		}
	}
	
	
	/**
	 * OTHER ROUTINES
	 *
	 */
	private void updateTexts(){
		// Writes the header, sub header text and sub header bar in the activity's layout, which
		// must contain all three ids.
		Resources resources = getResources();
		
		// HEADER TEXT
		TextView viewHeaderText = (TextView) getActivity().findViewById(R.id.header_text);
		viewHeaderText.setText(resources.getString(R.string.report_result_header_plan_time));
		
        // HEADER SUB TEXT
		TextView viewSubHeaderText = (TextView) getActivity().findViewById(R.id.header_sub_text);
		viewSubHeaderText.setText(resources.getString(R.string.report_result_sub_header_summary_time));
        
        // SUB HEADER
        SubHeaderView viewSubHeader = (SubHeaderView) getActivity().findViewById(R.id.sub_header_report_result);
        viewSubHeader.setTextColor(resources.getColor(R.color.white));
        viewSubHeader.setBackgroundColor(resources.getColor(_colorResourceId));
		viewSubHeader.setText(resources.getString(R.string.report_result_bar_header_summary_plan));
        
	}
	
	/**
	 * Records the picked view and recolors only available blocks. The picked one gets the header
	 * color with white text, the others white with black text. Unavailable blocks keep their grey
	 * look.
	 */
	private void updateSelection(View v){
		_selectedTimeBlock = v;
		
		for (int i = 0; i < _timeBlocks.length; i++) {
			ModelObjectTimeAvailability moData = _data.get(i);
			if (moData.isAvailable()) {
				TextView textView = _timeBlocks[i];
				
				// ACTION
				if (_selectedTimeBlock == textView) {
					textView.setBackgroundColor(getResources().getColor(_colorResourceId));
					
					// TO COLOR
					if (textView.getTextColors().getDefaultColor() != getResources().getColor(R.color.white)) 
						textView.setTextColor(getResources().getColor(R.color.white));
						
				} else {
					textView.setBackgroundColor(getResources().getColor(R.color.white));
					
					// FROM COLOR
					if (textView.getTextColors().getDefaultColor() != getResources().getColor(R.color.black)) 
						textView.setTextColor(getResources().getColor(R.color.black));
				}
			}
		}
	}
	
	
	/**
	 * ANALYTICS
	 *
	 */
	@Override
	public void onStart(){
		// Sends a tracking event with this fragment's name each time it starts.
		super.onStart();
		NetworkUtil.sendTracker(getActivity(), "com.cylerix.reparatieapp.ActivityReportResult:FragmentPlanTime");
	}
	
}
