/*
 * Stand-in for Google Analytics v3's EasyTracker, which no package registry serves. It keeps the
 * fields that are set and records nothing else: no hit leaves the device.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {

	private static EasyTracker _instance;

	private final Map<String, String> _fields = new HashMap<String, String>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (_instance == null) {
			_instance = new EasyTracker();
		}
		return _instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	public void set(String key, String value) {
		if (value == null) {
			_fields.remove(key);
		} else {
			_fields.put(key, value);
		}
	}

	public void send(Map<String, String> params) {
	}
}
