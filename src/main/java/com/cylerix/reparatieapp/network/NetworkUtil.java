/*
 * Checks whether the device has a network and of which kind, shows a connection error dialog that
 * can call back into the activity, and sends analytics screen views. showNetworkError and
 * handleErrorCallback share the static _caller and _callback pair: the dialog stores them, and its
 * OK button later invokes the stored method on the stored activity. Only one pair is held at a
 * time, so a second dialog replaces the target of the first.
 */
package com.cylerix.reparatieapp.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cylerix.reparatieapp.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetworkUtil {
    // VAR
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    
    /**
     * The activity and no-argument method that the error dialog's OK button calls; both are null
     * when the lookup found no method.
     */
    public static Object _caller;
    public static Method _callback;
    
    // METHODS
    // check for connection
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        return (activeNetwork != null && activeNetwork.isConnected());
    }
    
    // show network error
    public static void showNetworkError(Activity activity, String callback) {
    	_caller = activity;
		try {
			// With no parameter types this finds only a no-argument method declared on the
			// activity's own class, not one inherited from a superclass; a callback named "reload"
			// looks up reload().
			_callback = activity.getClass().getDeclaredMethod(callback);
		} catch (NoSuchMethodException e) {
			_callback = null;
			_caller = null;
		}
		
		// A device with an active network gets the internet failure text, since the link itself is
		// up; without any network the connection failure text is shown.
		String message = isConnected(activity.getBaseContext()) ? activity.getString(R.string.dialog_notification_internet_fail) : activity.getString(R.string.dialog_notification_connection_fail);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	
		builder.setMessage(message);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	// onClick runs on the UI thread, so the stored callback executes there too.
            	handleErrorCallback();
            }
        });
        
		AlertDialog dialog = builder.create();
		dialog.show();
    }
    
    public static void handleErrorCallback() {
		// Both fields must be set; after a failed lookup the OK button only closes the dialog.
		try {
			//call the method
			if (_callback != null && _caller != null)
				_callback.invoke(_caller);
				
		} catch (IllegalAccessException error) {
			Log.println(Log.ERROR, "NetworkUtil", "showNetworkError> ERROR: IllegalAccessException " +  error.getMessage());
			
		} catch (InvocationTargetException error) {
			Log.println(Log.ERROR, "NetworkUtil", "showNetworkError> ERROR: InvocationTargetException " + error.getMessage());
		}
    }
    
    
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        
        if (null != activeNetwork) {
            // An active network of any other type falls through to TYPE_NOT_CONNECTED.
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;
 
            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        } 
        
        return TYPE_NOT_CONNECTED;
    }
 
    public static String getConnectivityStatusString(Context context) {
    	Resources resources = context.getResources();
        int conn = NetworkUtil.getConnectivityStatus(context);
        String status = null;
        
        if (conn == NetworkUtil.TYPE_WIFI) {
            status = resources.getString(R.string.status_wifi);
            
        } else if (conn == NetworkUtil.TYPE_MOBILE) {
            status = resources.getString(R.string.status_mobile);
            
        } else if (conn == NetworkUtil.TYPE_NOT_CONNECTED) {
            status = resources.getString(R.string.status_not_connected);
        } 
        
        return status;
    }
    
    // analytics
    public static void sendTracker(Activity activity, String trackTag) {
        EasyTracker easyTracker = EasyTracker.getInstance(activity);

        // The tag is set only for this one app view hit and cleared afterwards, so later hits
        // through the same tracker do not carry it.
        easyTracker.set("&cd", trackTag);
        easyTracker.send(MapBuilder.createAppView().build());
        easyTracker.set("&cd", null);
    }
}
