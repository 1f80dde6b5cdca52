package com.cylerix.reparatieapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectGeneralInfo;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONObject;

/**
 * Shows the terms and conditions. The copy cached in preferences appears first. When online, a
 * fresh copy from the server replaces it and is cached again.
 */
public class ActivityTerms extends Activity implements View.OnClickListener{
	private ImageButton		_headerButton;
	private TextView		_textViewTerms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_terms);
		
		//-- Get the terms text view
		_textViewTerms = (TextView) findViewById(R.id.text_terms);
		
		//-- Get the header button and add a click listener
		_headerButton = (ImageButton)findViewById(R.id.header_button);
		_headerButton.setOnClickListener(this);
		
		//-- Get the header text and set it
		TextView textHeader = (TextView)findViewById(R.id.header_text);
		textHeader.setText(getResources().getString(R.string.header_terms));
		
		//-- Get the terms and conditions from the pref
		String terms = PrefsUtil.getPrefValue(this, getResources().getString(R.string.terms_and_conditions));
		
		//-- Put it on the screen
		_textViewTerms.setText(Html.fromHtml(terms.replace(Character.toString('\n'), "<br>")));
		
		//-- Check if we the phone is connected to a network
		if(!NetworkUtil.isConnected(getBaseContext())){
			// Offline, the cached terms stay on screen. The callback is passed by name as a
			// string, so it must match the method onError below.
			NetworkUtil.showNetworkError(this, "onError");
		}
		else{
			//-- Load the data
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		//-- Check if the button is pressed
		if (v == _headerButton){
			finish();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadData(){
		//-- Do a request to get some data for this activity
		Resources res = getApplicationContext().getResources();
		// The DAGWS-015 request takes no parameters.
		JSONObject json = Report.getRequest("DAGWS-015", null, null);
		// From Honeycomb on, execute() runs tasks one at a time on a serial executor. The thread
		// pool lets this request run beside other tasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			new DataTask(this, res, json, "onGeneralInfoResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_GENERAL_INFO", "POSTFIX_REPORT");
		}
		else{
			new DataTask(this, res, json, "onGeneralInfoResult").execute("", "TASK_GENERAL_INFO", "POSTFIX_REPORT");	
		}
	}
	
	/**
	 * Called by DataTask through the name "onGeneralInfoResult". Null means the request failed.
	 * Otherwise the result is cast to ModelObjectGeneralInfo. Newlines become <br> before
	 * Html.fromHtml, which would otherwise fold them into spaces; onCreate does the same for the
	 * cached copy.
	 */
	public void onGeneralInfoResult(ModelObject moResult){
		//-- Check if there was data
		if(moResult == null){
			//-- Oops, there was an error. Finish with an error
			NetworkUtil.showNetworkError(this, "onError");
		}
		else{
			//-- Get the data
			ModelObjectGeneralInfo moGeneralInfo = (ModelObjectGeneralInfo) moResult;

			//-- Get the terms and conditions
			String termsConditions = moGeneralInfo.getTermsConditions();

			//-- Put it on the screen
			_textViewTerms.setText(Html.fromHtml(termsConditions.replace(Character.toString('\n'), "<br>")));

			//-- Save the data in a pref
			PrefsUtil.setPrefValue(this, getResources().getString(R.string.terms_and_conditions), moGeneralInfo.getTermsConditions());
		}
	}
	
	/**
	 * Error callback named in showNetworkError. It logs and closes the screen.
	 */
	public void onError(){
		Log.println(Log.ERROR, "ActivityTerms", "ERROR> error in Activity");
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//-- Register this activity to the Google Analytics easy tracker
		EasyTracker.getInstance(this).activityStart( this);
	}

	@Override
	public void onStop() {
		super.onStop();
		//-- Register this activity to the Google Analytics easy tracker. This 
		//-- will also submit any remaining statistics
		EasyTracker.getInstance( this).activityStop( this);
	}
}
