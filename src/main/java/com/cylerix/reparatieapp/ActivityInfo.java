/*
 * Shows the general information text as HTML, with a header button that closes the screen. The
 * text cached in preferences is shown at once, then DAGWS-015 is requested; its result replaces
 * the text and overwrites the cache, so the next visit starts with the latest copy. A null result
 * shows the network error dialog, which names onError, and onError logs and finishes.
 */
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

public class ActivityInfo
extends Activity
implements View.OnClickListener{

	//--Variables
	//view
	private TextView _textViewGeneralInfo;
	
	//buttons
	private ImageButton _headerButton;
	
	
	
	//--Activity override methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_info);
		
		_textViewGeneralInfo = ((TextView) findViewById(R.id.text_general_info));
	
		// The cached copy from an earlier successful load fills the view before the network answer
		// arrives.
		String infoPref = PrefsUtil.getPrefValue(this, getResources().getString(R.string.general_info));
		_textViewGeneralInfo.setText(Html.fromHtml(infoPref));
		
		_headerButton = (ImageButton) findViewById(R.id.header_button);
		_headerButton.setOnClickListener(this);
		
		((TextView) findViewById(R.id.header_text)).setText(R.string.textview_header_info);
		
		// Started on every create, even when a cached text is already shown.
		loadData();
	}
	
	@Override
	public void onClick(View view) {
		// Reference comparison is enough because only the header button has this listener.
		if(view==_headerButton) {
			finish();
		}
	}
	
	public void onError() {
	    Log.println(Log.ERROR, "ActivityInfo", "ERROR> error in Activity or Fragment");
	    finish();
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadData() {
		// Uses the application context's resources for the task.
		Resources resources = this.getApplicationContext().getResources();
		JSONObject request = Report.getRequest("DAGWS-015", null, null);
		DataTask task = new DataTask(this, resources, request, "onGeneralInfoResult");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) { 
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
					"", "TASK_GENERAL_INFO", "POSTFIX_REPORT"); 
		} else { 
			task.execute("", "TASK_GENERAL_INFO", "POSTFIX_REPORT"); 
		}
	}
	
	/**
	 * On success the same HTML string is both displayed and written back to preferences under the
	 * general_info key.
	 */
	public void onGeneralInfoResult(ModelObject data) {
		if(data==null){
			NetworkUtil.showNetworkError(this, "onError");
		} else{
			ModelObjectGeneralInfo moGeneralInfo = (ModelObjectGeneralInfo) data;
			_textViewGeneralInfo.setText(Html.fromHtml(moGeneralInfo.getGeneralInfo()));
			PrefsUtil.setPrefValue(this, getResources().getString(R.string.general_info), moGeneralInfo.getGeneralInfo());
		}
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
