/*
 * Walks a defect report through location, area, element and defect steps, plus an emergency
 * screen, one fragment at a time in a container, with the header sub-text following the step.
 * Fragments move the flow by passing a step index to onFragmentIntent. onFragmentStart with -1
 * ends the flow and opens ActivityReportResult; any other number only updates the header.
 */
package com.cylerix.reparatieapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.report.FragmentArea;
import com.cylerix.reparatieapp.report.FragmentDefect;
import com.cylerix.reparatieapp.report.FragmentElement;
import com.cylerix.reparatieapp.report.FragmentEmergency;
import com.cylerix.reparatieapp.report.FragmentLocation;
import com.cylerix.reparatieapp.views.HeaderView;
import com.google.analytics.tracking.android.EasyTracker;

//Report-dialog
public class ActivityReport extends FragmentActivity implements FragmentMenuable{

	//Steps in report-process
	public static final int
		REPORT_LOCATION = 0,
		REPORT_AREA = 1,
		REPORT_ELEMENT= 2,
		REPORT_DEFECT = 3,
		REPORT_EMERGENCY = 4;
	
	//Header-text for each screen
	private static final int[] SUB_HEADER_TEXTS = new int[] {
		
		R.string.textview_sub_header_report_location,
		R.string.textview_sub_header_report_area,
		R.string.textview_sub_header_report_element,
		R.string.textview_sub_header_report_defect,
		R.string.emergency_list_sub_title
	};
	
	//Fragments
	private Fragment[] _fragments;
	
	//TextView to change sub-header-text
	private HeaderView _headerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_report);
		
		// Filled slots follow the REPORT_* constants, which also index SUB_HEADER_TEXTS.
		_fragments = new Fragment[6];
		
		_fragments[REPORT_LOCATION] = new FragmentLocation();
		_fragments[REPORT_AREA] = new FragmentArea();
		_fragments[REPORT_ELEMENT] = new FragmentElement();
		_fragments[REPORT_DEFECT] = new FragmentDefect();
		
		_fragments[REPORT_EMERGENCY] = new FragmentEmergency();
		
		_headerView = (HeaderView)findViewById(R.id.header_view);
		
		// Only a fresh start opens the location step; recreation relies on the restored fragment.
		if (savedInstanceState == null) {
			
			update(REPORT_LOCATION, false);
		}
	}
	
	//Start result-activity on -1, otherwise update header
	@Override
	public void onFragmentStart(int fragmentNum) {

		// -1 is the end signal; finishing here means Back from the result screen does not return
		// to the report steps.
		if(fragmentNum == -1){
			
			Intent intent = new Intent(this, ActivityReportResult.class);
			startActivity(intent);
			finish();
		}
		else
			updateHeader(fragmentNum);
	}

	//Navigate to given fragment
	@Override
	public void onFragmentIntent(int fragmentcode) {
	
		update(fragmentcode, true);
	}

	private void update(int selectedNum, boolean addToBackStack) {

		updateFragments(selectedNum, addToBackStack);
		// The header is set here and again when the fragment starts, which keeps it right after
		// Back pops a step.
		updateHeader(selectedNum);
	}
	
	//Switch fragments
	private void updateFragments(int selectedNum, boolean addToBackStack){
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		if(addToBackStack)
			fragmentTransaction.addToBackStack("REPORT"); 
		
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		fragmentTransaction.replace(R.id.container_fragment_report, _fragments[selectedNum]);
		
		fragmentTransaction.commit();
	}

	//Update text in header
	private void updateHeader(int selectedNum){
		
		// selectedNum must be 0 to 4; for example, REPORT_DEFECT (3) shows the defect sub-header.
		_headerView.setSubText(getString(SUB_HEADER_TEXTS[selectedNum]));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// Only calls super; results are not handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//Error
	public void onError(){
		
		Log.println(Log.ERROR, "ActivityReport", "ERROR> error in Activity or Fragment");
		// Any fragment error closes the whole report flow.
		finish();
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override 
	public void onStop() {
		
		super.onStop(); 
		EasyTracker.getInstance(this).activityStop(this);
	}
}
