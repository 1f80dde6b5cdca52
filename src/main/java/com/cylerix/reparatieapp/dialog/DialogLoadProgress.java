/*
 * Shows a blocking load indicator by pairing a centred indeterminate spinner, added invisibly over
 * the activity's root view, with an empty non-cancelable AlertDialog. showDialog and hideDialog
 * toggle both together, and isOnScreen reports only the spinner's visibility.
 */
package com.cylerix.reparatieapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class DialogLoadProgress {
	RelativeLayout _container = null;
	AlertDialog _alertDialog = null;
	
	public DialogLoadProgress(Activity activity) {
		ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
		progressBar.setIndeterminate(true);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Every construction adds one more container to the root view, so a single instance per
		// activity keeps the overlays from piling up.
		_container = new RelativeLayout(activity.getBaseContext());
		_container.setVisibility(View.INVISIBLE);
		_container.addView(progressBar, params);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
		rootView.addView(_container, params);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		// Non-cancelable, so the back key or an outside touch cannot dismiss it; only hideDialog
		// does.
		alertDialogBuilder.setCancelable(false);
		_alertDialog = alertDialogBuilder.create();		
	}
	
	public boolean isOnScreen() {
		return _container.getVisibility() == View.VISIBLE;		
	}
	
	public void showDialog() {
		_container.setVisibility(View.VISIBLE);
		_alertDialog.show();
	}
	
	public void hideDialog() {
		_container.setVisibility(View.INVISIBLE);
		_alertDialog.dismiss();
	}

}
