/*
 * Sends one form-encoded HTTP POST to a notification endpoint on a background thread and passes
 * the raw reply text back to the caller through reflection. The constructor looks up a named
 * one-String method on the caller. doInBackground builds the URL from the base path plus the
 * postfix chosen by getPostFix, and doNotification sends the body with basic credentials and reads
 * the reply. onPostExecute hands that string to the method found earlier, and responseToArray can
 * split a bracketed reply into a list.
 */
package com.cylerix.reparatieapp.data.task;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.json.Report;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class NotificationTask extends AsyncTask<String, Void, String> {
	public final static String TASK_GET_NOTIFICATIONS = "TASK_GET_NOTIFICATIONS";
	public final static String TASK_CREATE_NOTIFICATION = "TASK_CREATE_NOTIFICATION";
	public final static String TASK_DELETE_NOTIFICATION = "TASK_DELETE_NOTIFICATION";
	
	/**
	 * Keys that getPostFix accepts as the second execute argument; each one maps to the string
	 * resource of the same name.
	 */
	public final static String POSTFIX_NOTIFICATION_GET = "POSTFIX_NOTIFICATION_GET";
	public final static String POSTFIX_NOTIFICATION_CREATE = "POSTFIX_NOTIFICATION_CREATE";
	public final static String POSTFIX_NOTIFICATION_DELETE = "POSTFIX_NOTIFICATION_DELETE";
	
	private Resources _resources = null;
	private Object _caller = null;
	private Method _callback = null;
	
	public NotificationTask(Object caller, Resources resources, String callback) {
		_caller = caller;
		_resources = resources;
		
		try {
			// getDeclaredMethod only finds a method declared directly on the caller's runtime
			// class that takes exactly one String; if there is none, the error is logged and
			// _callback stays null.
			_callback = _caller.getClass().getDeclaredMethod(callback, new Class[] {String.class});
			
		} catch (NoSuchMethodException e) {
			Log.println(Log.ERROR, "NotificationTask", "constructor> ERROR: NoSuchMethodException " + e.getMessage());
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		// params[1] picks the postfix and params[2] becomes the request body, so execute needs at
		// least three arguments; for example, POSTFIX_NOTIFICATION_DELETE gives PATH_NOTIFICATION
		// followed by the delete postfix resource.
		String strUrl =  _resources.getString(R.string.PATH_NOTIFICATION) + getPostFix(params[1]);
	    return doNotification(_resources, strUrl, params[2]);
	 }

	 private String doNotification(Resources resources, String url, String params) {
		 String strResponse = "";
		 InputStream inputStream = null;
		 CredentialsProvider credProvider = new BasicCredentialsProvider();
		 
		 // The USERNAME and PASSWORD resources are offered for any host and port, so they apply to
		 // whatever server the URL names.
		 credProvider.setCredentials(
				    new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), 
				    new UsernamePasswordCredentials(resources.getString(R.string.USERNAME), resources.getString(R.string.PASSWORD)));
		 
		 // Each call builds a new client, and its connection manager is shut down before
		 // returning, so no connections are kept between tasks.
		 DefaultHttpClient httpClient = new DefaultHttpClient();
		 httpClient.setCredentialsProvider(credProvider);
		 HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Report.TIMEOUT_LIMIT);
		 
		 try {			 
			 HttpPost httpPost = new HttpPost(url);
			 // The body is sent exactly as given, so the caller must already have encoded it as
			 // key=value pairs joined by &.
			 StringEntity stringEntity = new StringEntity(params);
			 stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));
			 httpPost.setEntity(stringEntity);
			 HttpResponse httpResponse = httpClient.execute(httpPost);
			 
			 if (strResponse != null) {
				 HttpEntity httpEntity = httpResponse.getEntity();
				 inputStream = httpEntity.getContent();
			 }				 
				
		} catch (UnsupportedEncodingException e) {
			 Log.println(Log.ERROR, "NotificationTask", "doNotification> ERROR: UnsupportedEncodingException " + e.getMessage());
			 
		} catch (ClientProtocolException e) {
			Log.println(Log.ERROR, "NotificationTask", "doNotification> ERROR: ClientProtocolException " + e.getMessage());
			
		} catch (IOException e) {
			Log.println(Log.ERROR, "NotificationTask", "doNotification> ERROR: IOException " + e.getMessage());
			
		} catch (Exception e) {
			Log.println(Log.ERROR, "NotificationTask", "doNotification> ERROR: Exception " + e.getMessage());
		}
		 
		// If the request failed, inputStream is still null and building the reader throws; the
		// catch only logs it, and the method returns the initial empty string.
		try {
			 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 16);
			 StringBuilder sBuilder = new StringBuilder();
			 String line = null;
			 
			 // Lines are joined with no separator, so a reply of "a\nb" comes back as "ab".
			 boolean moreLines = ((line = reader.readLine()) != null);
			 
			 while (moreLines) {
				  sBuilder.append(line);
				  moreLines = ((line = reader.readLine()) != null);
			 } 
	
			 inputStream.close();
			 strResponse = sBuilder.toString();			
	
		} catch (Exception e) {
			Log.println(Log.ERROR, "NotificationTask", "doNotification> ERROR: General Exception " + e.getMessage());
		}
		 httpClient.getConnectionManager().shutdown();
		 
	    return strResponse;
	 }

	 /**
	  * AsyncTask calls this on the UI thread, so the caller's method may touch views; exceptions
	  * it throws arrive wrapped in InvocationTargetException and are only logged.
	  */
	 protected void onPostExecute(String strResponse) {
			try {
				_callback.invoke(_caller, strResponse);
				
			} catch (IllegalAccessException e) {
				Log.println(Log.ERROR, "NotificationTask", "onPostExecute> ERROR: IllegalAccessException " + e.getMessage());

			} catch (InvocationTargetException e) {
				Log.println(Log.ERROR, "NotificationTask", "onPostExecute> ERROR: InvocationTargetException " + e.getMessage());		
			}
	    }
	 
	 /**
	  * Removes every '[', ']' and space, then splits on commas: "[12, 34]" becomes "12,34" and
	  * then ["12","34"], and "[]" gives an empty list; spaces inside items are removed too.
	  */
	 public static ArrayList<String> responseToArray(String response) {
			response = response.replace("[", "");
		    response = response.replace("]", "");
		    response = response.replace(" ", "");
		    
		    if (response.equals("")) {
		    	return new ArrayList<String>(0);
		    } else {
		    	return new ArrayList<String>(Arrays.asList(response.split(",")));	
		    }
		}
	 
	 /**
	  * Matches the key exactly; any other value, including null, gives "", so the request goes to
	  * the bare notification path.
	  */
	 private String getPostFix(String postFixType) {
		 
		 return POSTFIX_NOTIFICATION_GET.equals(postFixType)
				 ? _resources.getString(R.string.POSTFIX_NOTIFICATION_GET)
				 : POSTFIX_NOTIFICATION_CREATE.equals(postFixType)
				 ? _resources.getString(R.string.POSTFIX_NOTIFICATION_CREATE)
				 : POSTFIX_NOTIFICATION_DELETE.equals(postFixType)
				 ? _resources.getString(R.string.POSTFIX_NOTIFICATION_DELETE)
				 : "";
	}
}
