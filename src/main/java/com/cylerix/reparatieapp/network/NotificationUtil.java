/*
 * Posts and clears the status-bar notification for work orders, starts the background tasks that
 * create, fetch and delete notifications on the server, and registers the device with Google Cloud
 * Messaging. Registration works on static state: checkRegistration must run first, as it stores
 * the activity and context that checkPlayServices, getRegistrationId and registerInBackground
 * read. The registration id is kept in preferences under the registration_id key, and
 * createNotification and getNotifications send that stored value as the token. GcmIntentService
 * calls createBarNotification once a fetched work order list is non-empty, and the notification
 * opens ActivityFeedback with those ids.
 */
package com.cylerix.reparatieapp.network;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.cylerix.reparatieapp.ActivityFeedback;
import com.cylerix.reparatieapp.ActivityIntro;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.task.NotificationTask;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

public class NotificationUtil {
    // GCM
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Request code handed to the Play Services error dialog so the activity can recognise the
	 * dialog's result.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    // VAR
    private static String _registrationId;

    /**
     * Shared by checkRegistration and the background registration task, which fetches an instance
     * itself if this is still null.
     */
    private static GoogleCloudMessaging _gcm = null;
    private static Context _regContext = null;
    private static Activity _regActivity = null;
    
    // NOTIFICATIONS
    public static void createBarNotification(Context context, String notificationTitle, String notificationText, String notificationSubText, ArrayList<String> workOrderIds) {
        // The notification switch of ActivitySettings; an unset value counts as on.
        if (!PrefsUtil.getPrefBooleanValue(context, context.getResources().getString(R.string.notification_status)))
            return;

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(notificationTitle);
        mBuilder.setContentText(notificationText);
        mBuilder.setSubText(notificationSubText);
        mBuilder.setAutoCancel(true);
        
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, ActivityFeedback.class);
        // The whole id list is attached as one extra under DATA_WORK_ORDER_ID_KEY.
        resultIntent.putExtra("DATA_WORK_ORDER_ID_KEY", workOrderIds);
        
        // The task stack places the parent activities declared for ActivityFeedback beneath it, so
        // pressing back from the opened screen goes to its parent instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(ActivityFeedback.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);

        // With request code 0 and FLAG_UPDATE_CURRENT an existing pending intent for the same
        // target is reused with its extras replaced, so a tap opens the latest work order list
        // rather than an older one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every call posts with the same id -1, so a new notification replaces the one still shown
        // instead of stacking; removeBarNotification clears it along with the app's others.
        mNotificationManager.notify(-1, mBuilder.build());
    }
    
    public static void removeBarNotification(Context context) {
    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	// remove all
        mNotificationManager.cancelAll();
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void createNotification(Activity activity, String workOrderId, String callback) {
    	// The callback name is handed to NotificationTask together with the activity that receives
    	// the result.
    	NotificationTask notificationTask = new NotificationTask(activity, activity.getResources(), callback);
    	// For work order 42 the data becomes woid=42, then &platform= with the platform resource
    	// string and &token= with the stored registration id.
    	String extraData = "";
    	
    	// pass non default params to the task
    	extraData += "woid=" + workOrderId;
    	extraData += "&platform=" + activity.getResources().getString(R.string.platform);
    	extraData += "&token=" + PrefsUtil.getPrefValue(activity.getBaseContext(), activity.getResources().getString(R.string.registration_id));
    	
    	// From Honeycomb on, plain execute runs AsyncTasks one at a time on a shared serial
    	// executor, so the thread pool lets this request run alongside other tasks; older versions
    	// use execute.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "TASK_CREATE_NOTIFICATION", "POSTFIX_NOTIFICATION_CREATE", extraData);
    		 
    	} else {
    		notificationTask.execute("TASK_CREATE_NOTIFICATION", "POSTFIX_NOTIFICATION_CREATE", extraData);
    	}
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void getNotifications(GcmIntentService gis, String callback) {
    	NotificationTask notificationTask = new NotificationTask(gis, gis.getResources(), callback);
    	
    	// Only the stored registration token is sent, with no work order id, unlike
    	// createNotification.
    	String extraData = "token=" + PrefsUtil.getPrefValue(gis.getBaseContext(), gis.getResources().getString(R.string.registration_id));
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "TASK_GET_NOTIFICATIONS", "POSTFIX_NOTIFICATION_GET", extraData);
    		 
    	} else {
    		notificationTask.execute("TASK_GET_NOTIFICATIONS", "POSTFIX_NOTIFICATION_GET", extraData);
    	}
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void deleteNotification(Activity activity, String workOrderId, String callback) {
    	NotificationTask notificationTask = new NotificationTask(activity, activity.getResources(), callback);
    	// Only the work order id is sent here, without platform or token.
    	String extraData = "woid=" + workOrderId;
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "TASK_DELETE_NOTIFICATION", "POSTFIX_NOTIFICATION_DELETE", extraData);
    		 
    	} else {
    		notificationTask.execute("TASK_DELETE_NOTIFICATION", "POSTFIX_NOTIFICATION_DELETE", extraData);
    	}
    }

    // REGISTRATION
    public static void checkRegistration(Activity activity) {
    	// Stays false when Play Services is missing; it turns true once Play Services is
    	// available, without waiting for the background registration to finish.
    	boolean registrationSuccess = false;
    	
    	// Kept in static fields so the private helpers and the registration task can reach them
    	// after this method returns.
    	_regActivity = activity;
    	_regContext = _regActivity.getBaseContext();
    	
    	if (checkPlayServices()) {
    		_gcm = GoogleCloudMessaging.getInstance(_regContext);
    		_registrationId = getRegistrationId();
    		
    		// An empty stored id means none was saved, so the device registers with GCM; a saved
    		// id is reused without contacting GCM.
    		if (_registrationId.equals(""))
    			registerInBackground();
    		
    		registrationSuccess = true;
    		
    	} else {
    		Log.println(Log.ERROR, "NotificationUtil", "ERROR> checkRegistration> No valid Google Play Services APK found.");
    	}

    	// Only an ActivityIntro can continue; for any other activity the cast throws
    	// ClassCastException, which is caught and logged, and continueIntro is not called.
    	try {
    		((ActivityIntro)activity).continueIntro(registrationSuccess);
    		
    	} catch (Exception e) {
    		Log.println(Log.ERROR, "NotificationUtil", "ERROR> checkRegistration> ((ActivityIntro) activity) cast");
    	}
    }
    
    /**
     * Returns false for any result other than SUCCESS; when the user can resolve the problem, an
     * error dialog is first shown on the stored activity.
     */
    private static boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_regContext);
        boolean hasPlayServices = true;
        
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, _regActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                
            } else {
                Log.println(Log.ERROR, "ActivityStart", "ERROR> checkPlayServices> This device is NOT supported.");
            }
            
            hasPlayServices = false;
        }
        
        return hasPlayServices;
    }
    
    private static String getRegistrationId() {
        // Reads the id that registerInBackground saved; an empty value is logged as not found and
        // returned as is.
        String registrationId = PrefsUtil.getPrefValue(_regContext, _regActivity.getResources().getString(R.string.registration_id));
        
        if(registrationId.equals("")) {
            Log.println(Log.ERROR, "NotificationUtil", "ERROR> getRegistrationId> registrationId not found.");
        }
        
        return registrationId;
    }
    
    private static void registerInBackground() {
        // Registration runs off the main thread because GoogleCloudMessaging.register blocks while
        // it contacts the server.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String ... params) {
                String msg = "";
                
                try {
                    if (_gcm == null)
                        _gcm = GoogleCloudMessaging.getInstance(_regContext);
                    
                    // On IOException nothing is saved, so the stored id stays as it was and the
                    // next checkRegistration tries again.
                    _registrationId = _gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + _registrationId;
                    
                    int appVersion = getAppVersion(_regContext);
                    
                    // Save the regid - no need to register again
                    PrefsUtil.setPrefValue(_regContext, _regActivity.getResources().getString(R.string.registration_id), _registrationId);
                    // The app version code is saved next to the id as a decimal string, so
                    // versionCode 12 is stored as "12".
                    PrefsUtil.setPrefValue(_regContext, _regActivity.getResources().getString(R.string.app_version), Integer.toString(appVersion));
                    
                } catch (IOException ex) {
                    msg = "registerInBackground Error :" + ex.getMessage();
                }
                
                return msg;
            }
            
            @Override
            protected void onPostExecute(String msg) {
            }
            
        }.execute(null, null, null);
    }
    
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Looking up the app's own package is expected to succeed; a NameNotFoundException is
            // rethrown unchecked.
            return packageInfo.versionCode;
            
        } catch (PackageManager.NameNotFoundException error) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + error);
        }
    }
}
