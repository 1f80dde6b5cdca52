/*
 * Fetches text from the terms endpoint on a background thread and passes it to a named method on
 * the caller. The constructor resolves that method by reflection, and doInBackground posts to the
 * fixed PATH_TERMS URL through doGetTerms. onPostExecute then invokes the method on the UI thread
 * with the reply, or with an empty string if the request or the read failed.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class TermsTask extends AsyncTask<String, Void, String> {
	public final static String TASK_GET_TERMS = "TASK_GET_TERMS";
	
	private Resources _resources = null;
	private Object _caller = null;
	private Method _callback = null;
	
	public TermsTask(Object caller, Resources resources, String callback) {
		_caller = caller;
		_resources = resources;
		
		try {
			// Only a method declared on the caller's own class that takes exactly one String is
			// found; otherwise the error is logged and _callback remains null.
			_callback = _caller.getClass().getDeclaredMethod(callback, new Class[] {String.class});
			
		} catch (NoSuchMethodException e) {
			Log.println(Log.ERROR, "TermsTask", "constructor> ERROR: NoSuchMethodException " + e.getMessage());
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		// The arguments passed to execute are not read here; the URL comes only from the
		// PATH_TERMS resource.
		String strUrl = _resources.getString(R.string.PATH_TERMS);
	    return doGetTerms(_resources, strUrl);
	 }

	 private String doGetTerms(Resources resources, String url) {
		 String strResponse = "";
		 InputStream inputStream = null;
		 CredentialsProvider credProvider = new BasicCredentialsProvider();
		 
		 // Basic credentials from the USERNAME and PASSWORD resources are offered for any host and
		 // port.
		 credProvider.setCredentials(
				    new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), 
				    new UsernamePasswordCredentials(resources.getString(R.string.USERNAME), resources.getString(R.string.PASSWORD)));
		 
		 DefaultHttpClient httpClient = new DefaultHttpClient();
		 httpClient.setCredentialsProvider(credProvider);
		 HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Report.TIMEOUT_LIMIT);
		 
		 try {			 
			 // The POST carries no body, so the server receives only the URL and the credentials.
			 HttpPost httpPost = new HttpPost(url);
			 HttpResponse httpResponse = httpClient.execute(httpPost);
			 
			 if (strResponse != null) {
				 HttpEntity httpEntity = httpResponse.getEntity();
				 inputStream = httpEntity.getContent();
			 }				 
				
		} catch (UnsupportedEncodingException e) {
			 Log.println(Log.ERROR, "TermsTask", "doGetTerms> ERROR: UnsupportedEncodingException " + e.getMessage());
			 
		} catch (ClientProtocolException e) {
			Log.println(Log.ERROR, "TermsTask", "doGetTerms> ERROR: ClientProtocolException " + e.getMessage());
			
		} catch (IOException e) {
			Log.println(Log.ERROR, "TermsTask", "doGetTerms> ERROR: IOException " + e.getMessage());
			
		} catch (Exception e) {
			Log.println(Log.ERROR, "TermsTask", "doGetTerms> ERROR: Exception " + e.getMessage());
		}
		 
		// When execute threw, inputStream is null here, the reader constructor throws, and
		// strResponse stays "".
		try {
			 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 16);
			 StringBuilder sBuilder = new StringBuilder();
			 String line = null;
			 
			 // Reply lines are concatenated without line breaks, so any paragraph structure in the
			 // text is lost.
			 boolean moreLines = ((line = reader.readLine()) != null);
			 
			 while (moreLines) {
				  sBuilder.append(line);
				  moreLines = ((line = reader.readLine()) != null);
			 } 
	
			 inputStream.close();
			 strResponse = sBuilder.toString();			
	
		} catch (Exception e) {
			Log.println(Log.ERROR, "TermsTask", "doNotification> ERROR: General Exception " + e.getMessage());
		}
		 // Runs after both tries whatever their outcome, releasing this client's connections.
		 httpClient.getConnectionManager().shutdown();
		 
	    return strResponse;
	 }

	 protected void onPostExecute(String strResponse) {
			try {
				// Invoked on the UI thread with the reply; an exception from the target method is
				// wrapped in InvocationTargetException and only logged.
				_callback.invoke(_caller, strResponse);
				
			} catch (IllegalAccessException e) {
				Log.println(Log.ERROR, "TermsTask", "onPostExecute> ERROR: IllegalAccessException " + e.getMessage());

			} catch (InvocationTargetException e) {
				Log.println(Log.ERROR, "TermsTask", "onPostExecute> ERROR: InvocationTargetException " + e.getMessage());		
			}
	    }
}
