package com.cylerix.reparatieapp.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.task.NotificationTask;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

/**
 * Handles one GCM intent: checks the sender, takes title and message from the extras, then asks
 * the server for pending notifications. The wake lock is released on every path.
 */
public class GcmIntentService extends IntentService {
    // CONST
	public static final String KEY_FROM = "from";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final int NOTIFICATION_ID = 1;
	
    // VAR
    private String _title = "";
    private String _message = "";
    
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Defaults are reset on each intent so a previous message's title or text never carries
        // into this one.
        _title = getResources().getString(R.string.notification_title);
        _message = getResources().getString(R.string.notification_default_text);
        
        // An empty bundle skips all handling, but the wake lock below is still released.
        if (!extras.isEmpty()) { 
        	// has effect of unparcelling Bundle
            // from The From field is typically of the form
            // "/topics/your_topic_name", for example "/topics/news_update". 
            // But for upstream messages, it is just your GCM Sender ID.
        	String from = "";
        	boolean senderMatch = false;
        	
        	// get from
        	if (extras.containsKey(KEY_FROM))
        		from = extras.getString(KEY_FROM);

        	// Only messages whose from equals SENDER_ID are handled; a missing from key is
        	// compared as an empty string.
        	senderMatch = from.equals(NotificationUtil.SENDER_ID);

        	if (senderMatch) {
        		// title
        		if (extras.containsKey(KEY_TITLE))
        			_title = extras.getString(KEY_TITLE);
        		
        		// message
        		if (extras.containsKey(KEY_MESSAGE))
        			_message = extras.getString(KEY_MESSAGE);
        		
        		if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR)) {
            		Log.println(Log.ERROR, "GcmIntentService", "ERROR> GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR");
            		
            	} else if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_DELETED)) {
            		// deleted messages are ignored
            		
            	// Post notification of received message.
            	} else if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {
            		// The string names the method below that receives the server result, so
            		// renaming one means renaming the other. The result arrives later, and _title
            		// and _message set above are used then.
            		NotificationUtil.getNotifications(this, "onGetNotifications");
            	}
        	} else {
        		Log.println(Log.ERROR, "GcmIntentService", "ERROR> SENDER_ID and _from_ do not match. SENDER_ID: " + NotificationUtil.SENDER_ID + " _from_: " + from);
        	}
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
     * Builds the sub text from the count, e.g. 1 id gives "1 " plus the short text, 3 ids give "3
     * " plus the long text. No notification is shown when the list is empty.
     */
    public void onGetNotifications(String result) {
    	ArrayList<String> workOrderIds = NotificationTask.responseToArray(result);
    	String subText = workOrderIds.size() + " " + (workOrderIds.size() == 1 ? getResources().getString(R.string.notification_sub_text_short) : getResources().getString(R.string.notification_sub_text_long));
    	
    	if (workOrderIds.size() > 0) { 
    		NotificationUtil.createBarNotification(getBaseContext(), _title, _message, subText, workOrderIds);
    	}
    }
}
