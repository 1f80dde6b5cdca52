package com.cylerix.reparatieapp.corpinfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.dialog.DialogLoadProgress;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectCorporation;
import com.cylerix.reparatieapp.model.ModelObjectOffice;
import com.cylerix.reparatieapp.model.ModelObjectOffices;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.views.HeaderView;
import com.cylerix.reparatieapp.views.MultiButtonView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Menu for one corporation, with buttons for its information and for its locations. A progress
 * dialog stays up until the office list has arrived.
 */
public class ActivityCorpMenu extends Activity implements View.OnClickListener {
	public static final String DATA_KEY = "data";
	
	/**
	 * All three flags must be true before CheckDialog hides the dialog.
	 */
	private boolean _officesLoaded = false;
	private boolean _infoImageLoaded = false;
	private boolean _locationsImageLoaded = false;
	
	private MultiButtonView _infoButton;
	private MultiButtonView _locationsButton;
	
	private DialogLoadProgress _dialog;
	
	private ModelObjectCorporation _corporation;
	private ArrayList<ModelObjectOffice> _offices;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//-- Check if we got a corporation
		if(getIntent().hasExtra(DATA_KEY) && getIntent().getParcelableExtra(DATA_KEY) != null){
			//-- We have a corporation, so get it
			_corporation = getIntent().getParcelableExtra(DATA_KEY);
			
			//-- Set the view
			setContentView(R.layout.layout_corpinfo_menu);
			
			//-- Make a progress dialog
			_dialog = new DialogLoadProgress(this);
			
			//-- Get the offices of this corporation
			getOffices();
			
			// Both images count as loaded from here on, so only the office request keeps the
			// dialog open. The image callbacks still set their flags when called.
			_infoImageLoaded = true;
			_locationsImageLoaded = true;
			
			//-- Get the views
			HeaderView header = (HeaderView) findViewById(R.id.header_view);
			_infoButton = (MultiButtonView) findViewById(R.id.corpinfo_info);
			_locationsButton = (MultiButtonView) findViewById(R.id.corpinfo_locations);
			
			//-- Set the heading
			header.setText(_corporation.getName());
			
			//-- Set the click listeners
			_infoButton.setOnClickListener(this);
			_locationsButton.setOnClickListener(this);
		}
		else{
			//-- There was no corporation passed with the intent. We 
			//-- don't know which corporation to show, so finish
			if(_dialog != null){
				_dialog.hideDialog();
			}
			finish();
		}
	}

	public void onImageInfoResult(Bitmap result){
		BitmapDrawable image  = new BitmapDrawable(getResources(), result);
		// 255 * 0.8 = 204, so the background image shows at 80% opacity.
		image.setAlpha(Math.round(255f*0.8f));
		_infoButton.setBackgroundImage(image);
		_infoImageLoaded = true;
		CheckDialog();
	}
	
	public void onImageLocationsResult(Bitmap result){
		BitmapDrawable image  = new BitmapDrawable(getResources(), result);
		image.setAlpha(Math.round(255f*0.8f));
		_locationsButton.setBackgroundImage(image);
		_locationsImageLoaded = true;
		CheckDialog();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getOffices(){
		//-- Check if we have internet
		if(!NetworkUtil.isConnected(getBaseContext())){
			// Offline, no request is sent and the dialog is never shown.
			NetworkUtil.showNetworkError(ActivityCorpMenu.this, "onError");
		}
		else{
			//-- Show the dialog (if not already visible)
			if(!_dialog.isOnScreen()){
				_dialog.showDialog();
			}
			
			String[] parKeys = new String[]{ "contactId" };
			// contactId comes from the stored corporation id preference, not from _corporation.
			String[] parValues = new String[]{ PrefsUtil.getPrefValue(getBaseContext(), 
					getResources().getString(R.string.corporation_id)) };
			
			//-- Request the data
			JSONObject json = Report.getRequest("DAGWS-013", parKeys, parValues);
			// The result arrives at onOfficesResult by name, so that method must keep this exact
			// name.
			DataTask task = new DataTask(ActivityCorpMenu.this, getResources(), json, "onOfficesResult");
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_OFFICES", "POSTFIX_REPORT");
			}
			else{
				task.execute("", "TASK_OFFICES", "POSTFIX_REPORT");	
			}
		}
	}
	
	/**
	 * Null means the request failed. The dialog is hidden before the error is shown.
	 */
	public void onOfficesResult(ModelObject moResult){
		//-- Check if we have data
		if(moResult == null){
			//-- Hide the dialog
			_dialog.hideDialog();
			
			//-- Show there was a network error. This will finish the activity
			NetworkUtil.showNetworkError(this, "onError");
		}
		else{
			//-- We have data, get the list
			ModelObjectOffices moListOffices = (ModelObjectOffices) moResult;
			// This is the only place _offices is set.
			_offices = moListOffices.getList();
			
			//-- All the data is saved, so don't need more
			_officesLoaded = true;
			
			//-- Try to hide the dialog
			CheckDialog();
		}
	}
	
	//-- Method to check if we are ready to hide the dialog
	private void CheckDialog(){
		if(_infoImageLoaded && _locationsImageLoaded && _officesLoaded){
			_dialog.hideDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// Information is clicked. Show the corporation information page
		if(v.equals(_infoButton)){
			Intent intent = new Intent(this, ActivityCorpInfo.class);
			intent.putExtra(DATA_KEY, _corporation);
			startActivity(intent);
		}
		// Locations is clicked. Show a list of all the locations of this corporation
		else if(v.equals(_locationsButton)){
			Intent intent = new Intent(this, ActivityCorpLocationsList.class);
			// Sent as a list of Parcelable objects. The list screen reads it back with
			// getParcelableArrayList and casts each element.
			intent.putExtra(ActivityCorpLocationsList.OFFICES_DATA_KEY, _offices);
			intent.putExtra(ActivityCorpLocationsList.CORPORATION_DATA_KEY, _corporation);
			startActivity(intent);
		}		
	}
	
	/**
	 * Error callback named in showNetworkError. It logs and closes the screen.
	 */
	public void onError(){
		Log.println(Log.ERROR, "ActivityCorpMenu", "ERROR> error in Activity");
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
