/*
 * Downloads one image in the background with HTTP basic authentication and passes the decoded
 * Bitmap, or null on any failure, to a named method on the caller. The constructor resolves that
 * method by reflection, doInBackground fetches and decodes the image, and onPostExecute invokes
 * the callback on the main thread.
 */
package com.cylerix.reparatieapp.data.task;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.cylerix.reparatieapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ImageTask extends AsyncTask<String, Integer, Bitmap> {

	private Object _caller;
	private Resources _resources;

	private Method _callback;

	/**
	 * callback must be declared on caller's own class with a single Bitmap parameter, because
	 * getDeclaredMethod does not see inherited methods. A failed lookup is only logged.
	 */
	public ImageTask(Object caller, Resources resources,
			String callback) {

		_caller = caller;
		_resources = resources;

		try {
			_callback = _caller.getClass().getDeclaredMethod(callback,
					Bitmap.class);
		} catch (NoSuchMethodException error) {
			Log.println(Log.ERROR, "ImageTask", "constructor> ERROR: NoSuchMethodException "
					+ error.getStackTrace());
		}

	}

	@Override
	protected Bitmap doInBackground(String... params) {

		// Only params[0] is read; it is the path appended to the download base from resources.
		String imageUrl = _resources.getString(R.string.PATH_DOWNLOAD)
				+ params[0];

		if (imageUrl != null && !imageUrl.equals("")) {

			try {

				CredentialsProvider credProvider = new BasicCredentialsProvider();
				// Credentials come from string resources and apply to any host and port this
				// client contacts.
				credProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST,
						AuthScope.ANY_PORT), new UsernamePasswordCredentials(
						_resources.getString(R.string.USERNAME),
						_resources.getString(R.string.PASSWORD)));

				HttpClient httpClient = new DefaultHttpClient();
				((DefaultHttpClient) httpClient)
						.setCredentialsProvider(credProvider);
				// 30 * 1000 ms gives 30 seconds to establish the connection; only the connection
				// timeout is set here.
				HttpConnectionParams.setConnectionTimeout(
						httpClient.getParams(), 30 * 1000);

				HttpGet httpRequest = new HttpGet(imageUrl);
				HttpResponse response = httpClient
						.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				// Buffering reads the whole response body into memory before BitmapFactory starts
				// decoding.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
						entity);
				InputStream is = bufHttpEntity.getContent();

				BitmapFactory.Options options = new BitmapFactory.Options();

				// decodeStream returns null for data it cannot decode, and that null reaches the
				// callback like any other failure.
				Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

				WeakReference<Bitmap> mBitmapReference = new WeakReference<Bitmap>(
						bitmap);

				return mBitmapReference.get();

			} catch (MalformedURLException e) {

				e.printStackTrace();
				Log.println(Log.ERROR, "imageshow",
						"fetching failed " + e.getMessage());

			} catch (IOException e) {

				e.printStackTrace();
				Log.println(Log.ERROR, "imageshow",
						"fetching failed " + e.getMessage());

			} catch (OutOfMemoryError e) {
				Log.println(Log.ERROR, "UnitApp",
						"fetching image error: " + e.getMessage());
				System.gc();
			}
		}

		return null;

	}

	@Override
	protected void onPostExecute(Bitmap image) {

		try {
			// Called with the bitmap or null. Exceptions thrown by the callback are logged, not
			// rethrown.
			_callback.invoke(_caller, image);

		} catch (IllegalAccessException error) {
			Log.println(Log.ERROR, "ImageTask", "onPostExecute> ERROR: IllegalAccessException "
					+ error.getStackTrace());
		} catch (InvocationTargetException error) {
			Log.println(Log.ERROR, "ImageTask", "onPostExecute> ERROR: InvocationTargetException "
					+ error.getStackTrace());
		}

	}

}
