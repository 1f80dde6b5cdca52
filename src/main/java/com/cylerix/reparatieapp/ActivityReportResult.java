/*
 * Picks and shows the follow-up steps after a report: summary, day planning, time planning and
 * confirm, one fragment at a time. On a fresh start it reads the report and the edit flag from
 * DATA_BRIDGE and derives REPORT_STATE, a public static that other classes can read; that state
 * chooses the first step. Fragments move forward through onFragmentIntent, and moving to confirm
 * clears the back stack first. The header button closes the activity.
 */
package com.cylerix.reparatieapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.cylerix.reparatieapp.data.DATA_BRIDGE;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.model.ModelObjectReport;
import com.cylerix.reparatieapp.reportresult.FragmentConfirm;
import com.cylerix.reparatieapp.reportresult.FragmentPlanDay;
import com.cylerix.reparatieapp.reportresult.FragmentPlanTime;
import com.cylerix.reparatieapp.reportresult.FragmentSummary;
import com.google.analytics.tracking.android.EasyTracker;

public class ActivityReportResult extends FragmentActivity implements FragmentMenuable, View.OnClickListener {

	//The report result to handle
	private ModelObjectReport _reportResult;
	
	//Indicates whether report-object is in edit-mode or new-mode
	private boolean _reportIsInEditMode = false;
	
	//Result-steps
	public static final int
		REPORT_SUMMARY = 0,
		REPORT_PLAN_DAY = 1,
		REPORT_PLAN_TIME = 2,
		REPORT_CONFIRM = 3;
		
	//Report-states
	public static int REPORT_STATE = -1;
	/**
	 * Values for REPORT_STATE; -1 above means not yet derived.
	 */
	public static final int
		REPORT_STATE_NOSERVICE = 0,
		REPORT_STATE_CALL = 1,
		REPORT_STATE_PLAN = 2;
	
	//Fragments
	private Fragment[] _fragments;

	//Header button
	private ImageButton _headerButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_report_result);

		_fragments = new Fragment[4];
		
		_fragments[REPORT_SUMMARY] = new FragmentSummary();
		_fragments[REPORT_PLAN_DAY] = new FragmentPlanDay();
		_fragments[REPORT_PLAN_TIME] = new FragmentPlanTime();
		_fragments[REPORT_CONFIRM] = new FragmentConfirm();
		
		_headerButton = (ImageButton)findViewById(R.id.header_button);
		_headerButton.setOnClickListener(this);
		
		// Only a fresh start reads DATA_BRIDGE and chooses the first step.
		if (savedInstanceState == null) {
			
			_reportResult = DATA_BRIDGE.REPORT_RESULT_OBJECT;
			_reportIsInEditMode = DATA_BRIDGE.REPORT_EDIT_MODE;

			// Planning wins over calling, and calling wins over no service; a report that can do
			// both gets REPORT_STATE_PLAN (2).
			REPORT_STATE = _reportResult.canPlanWorkOrder() ? REPORT_STATE_PLAN : _reportResult.canCallSupplier() ? REPORT_STATE_CALL : REPORT_STATE_NOSERVICE;
			
			if(_reportIsInEditMode){
				
				// Edit mode needs planning; any other state logs and closes without showing a
				// step.
				if(REPORT_STATE != REPORT_STATE_PLAN){

					Log.println(Log.ERROR, "ActivityReportResult", "ERROR> onCreate: report is in edit mode but can't plan work order");
					finish();
				}
				else
					update(REPORT_PLAN_DAY, false);
			}
			else{
				// Without a service the summary is skipped and confirm is shown directly.
				if(REPORT_STATE == REPORT_STATE_NOSERVICE)
					update(REPORT_CONFIRM, false);
				else
					update(REPORT_SUMMARY, false);
			}
		}
	}
	
	//Close report
	@Override
	public void onClick(View v) {
		
		// The header button here closes the activity instead of opening info.
		if(v == _headerButton)
			finish();
	}
	
	/**
	 * Nothing to do when a step starts.
	 */
	@Override
	public void onFragmentStart(int fragmentNum) { ; }

	//Navigate to given fragment
	@Override
	public void onFragmentIntent(int fragmentCode) {
		
		// Popping everything and then showing confirm without the back stack means Back from
		// confirm leaves the activity instead of returning to planning.
		if(fragmentCode == REPORT_CONFIRM)
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); //clear back-stack
		
		// Every other step is added to the back stack, so Back returns to the previous step.
		update(fragmentCode, (fragmentCode == REPORT_CONFIRM ? false : true));
	}

	private void update(int selectedNum, boolean addToBackStack) {

		updateFragments(selectedNum, addToBackStack);
	}
	
	//Switch fragments
	private void updateFragments(int selectedNum, boolean addToBackStack){
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		if(addToBackStack)
			fragmentTransaction.addToBackStack("REPORT_RESULT"); 
		
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		fragmentTransaction.replace(R.id.container_fragment_report_result, _fragments[selectedNum]);
		
		fragmentTransaction.commit();
	}

	//Error
	public void onError(){
		
		Log.println(Log.ERROR, "ActivityReportResult", "ERROR> error in Activity or Fragment");
		// Any fragment error closes this activity.
		finish();
	}
	
	@SuppressWarnings("unused")
	public void onCreateNotification(String date){
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		// Analytics start here is paired with the stop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override 
	public void onStop() {
		
		super.onStop(); 
		EasyTracker.getInstance(this).activityStop(this);
	}
}
