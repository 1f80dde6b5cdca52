/*
 * Runs one backend call off the main thread and hands the parsed result back to a method on the
 * calling object. The constructor resolves that callback by name through reflection. It also fills
 * the lists that decide whether a task name is sent as POST or PUT. execute then supplies the URL
 * tail, task name, postfix type and an optional extra value. doInBackground builds the URL, sends
 * the prepared JSON through JsonParser and parses the reply, and onPostExecute passes the result
 * or null to the callback on the main thread.
 */
package com.cylerix.reparatieapp.data.task;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.json.JsonParser;
import com.cylerix.reparatieapp.model.ModelObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class DataTask extends AsyncTask<String, Void, ModelObject> {

	/**
	 * Postfix keys passed as params[2]. getPostFix maps each to a string resource that goes
	 * between the base path and params[0].
	 */
	public static final String POSTFIX_REPORT = "POSTFIX_REPORT";
	public static final String POSTFIX_UPDATE = "POSTFIX_UPDATE";
	public static final String POSTFIX_CREATE_ADDRESS = "POSTFIX_CREATE_ADDRESS";
	public static final String POSTFIX_CREATE_PROPERTY = "POSTFIX_CREATE_PROPERTY";
	public static final String POSTFIX_CREATE_CONTACT = "POSTFIX_CREATE_CONTACT";
	public static final String POSTFIX_CREATE_PERSON = "POSTFIX_CREATE_PERSON";
	public static final String POSTFIX_CREATE_REPORT = "POSTFIX_CREATE_REPORT";
	public static final String POSTFIX_CREATE_WORK_ORDER = "POSTFIX_CREATE_WORK_ORDER";
	public static final String POSTFIX_CANCEL_WORK_ORDER = "POSTFIX_CANCEL_WORK_ORDER";
	public static final String POSTFIX_UPLOAD_IMAGE = "POSTFIX_UPLOAD_IMAGE";

	/**
	 * Task names passed as params[1]. They pick the HTTP verb through POST_TASKS and PUT_TASKS and
	 * tell JsonParser.parseData how to read the reply.
	 */
	public static final String TASK_GENERAL_INFO = "TASK_GENERAL_INFO";
	public static final String TASK_CORPORATIONS = "TASK_CORPORATIONS";
	public static final String TASK_CORPORATION = "TASK_CORPORATION";
	public static final String TASK_BUILDINGS = "TASK_BUILDINGS";
	public static final String TASK_EMERGENCY = "TASK_EMERGENCY";

	public static final String TASK_PROBLEM_TYPE_1 = "TASK_PROBLEM_TYPE_1";
	public static final String TASK_PROBLEM_TYPE_2 = "TASK_PROBLEM_TYPE_2";
	public static final String TASK_PROBLEM_TYPE_3 = "TASK_PROBLEM_TYPE_3";
	public static final String TASK_PROBLEM_TYPE_4 = "TASK_PROBLEM_TYPE_4";

	public static final String TASK_GET_REPORT = "TASK_GET_REPORT";
	public static final String TASK_GET_RESIDENCE_REPORTS = "TASK_GET_RESIDENCE_REPORTS";
	public static final String TASK_GET_BUILDING_REPORTS = "TASK_GET_BUILDING_REPORTS";

	public static final String TASK_GET_RESIDENCE_ORDERS = "TASK_GET_RESIDENCE_ORDERS";
	public static final String TASK_GET_BUILDING_ORDERS = "TASK_GET_BUILDING_ORDERS";
	public static final String TASK_GET_WORK_ORDER = "TASK_GET_WORK_ORDER";

	public static final String TASK_GET_DAY_AVAILABILITY = "TASK_GET_DAY_AVAILABILITY";
	public static final String TASK_GET_TIME_AVAILABILITY = "TASK_GET_TIME_AVAILABILITY";

	public static final String TASK_CREATE_ADDRESS = "TASK_CREATE_ADDRESS";
	public static final String TASK_CREATE_PROPERTY = "TASK_CREATE_PROPERTY";
	public static final String TASK_CREATE_CONTACT = "TASK_CREATE_CONTACT";
	public static final String TASK_CREATE_PERSON = "TASK_CREATE_PERSON";
	public static final String TASK_CREATE_REPORT = "TASK_CREATE_REPORT";
	public static final String TASK_CREATE_WORK_ORDER = "TASK_CREATE_WORK_ORDER";

	public static final String TASK_UPDATE_ADDRESS = "TASK_UPDATE_ADDRESS";
	public static final String TASK_UPDATE_PROPERTY = "TASK_UPDATE_PROPERTY";
	public static final String TASK_UPDATE_CONTACT = "TASK_UPDATE_CONTACT";
	public static final String TASK_UPDATE_PERSON = "TASK_UPDATE_PERSON";
	public static final String TASK_UPDATE_REPORT = "TASK_UPDATE_REPORT";
	public static final String TASK_UPDATE_WORK_ORDER = "TASK_UPDATE_WORK_ORDER";

	public static final String TASK_UPDATE_AFTERSALES = "TASK_UPDATE_AFTERSALES";
	public static final String TASK_EDIT_WORK_ORDER = "TASK_EDIT_WORK_ORDER";
	public static final String TASK_CANCEL_WORK_ORDER = "TASK_CANCEL_WORK_ORDER";
	public static final String TASK_AFTERSALES = "TASK_AFTERSALES";

	public static final String TASK_UPLOAD_IMAGE = "TASK_UPLOAD_IMAGE";
	
	public static final String TASK_OFFICES = "TASK_OFFICES";

	/**
	 * These are instance lists, so each task fills its own copy in the constructor. A task name
	 * found in neither list sends no request at all.
	 */
	private ArrayList<String> POST_TASKS = new ArrayList<String>();
	private ArrayList<String> PUT_TASKS = new ArrayList<String>();

	private Object _caller;
	private JSONObject _jsonObject;
	private Resources _resources;
	private JsonParser _parser;
	private Method _callback;

	/**
	 * callback must be a method declared directly on caller's own class with one ModelObject
	 * parameter, since getDeclaredMethod ignores inherited methods. A failed lookup is only
	 * logged.
	 */
	public DataTask(Object caller, Resources resources,
			JSONObject jsonObject, String callback) {
		initTaskDetails();
		_caller = caller;
		_jsonObject = jsonObject;
		_resources = resources;
		_parser = new JsonParser();

		try {
			_callback = _caller.getClass().getDeclaredMethod(callback,
					ModelObject.class);
		} catch (NoSuchMethodException error) {
			Log.println(Log.ERROR, "DataTask", "constructor> ERROR: NoSuchMethodException " + error.getMessage());
		}

	}

	@Override
	protected ModelObject doInBackground(String... params) {

		JSONObject response = new JSONObject();

		// For example, with PATH "P/", a postfix resource "X/" and params[0] "q", the URL becomes
		// "P/X/q".
		String strUrl = _resources.getString(R.string.PATH)
				+ getPostFix(params[2]) + params[0];

		// Uploads are checked before the verb lists, so TASK_UPLOAD_IMAGE never goes through
		// postJSONObject even though POST_TASKS contains it.
		if (params[1].equals(TASK_UPLOAD_IMAGE)) {

			strUrl += "/?name=test.jpg";

			response = _parser
					.uploadJSONObject(_resources, strUrl, _jsonObject, params[3]);

		} else {

			// For these two creates, params[3] is appended straight onto the URL with no separator
			// added here.
			if (params[1].equals(TASK_CREATE_REPORT) || params[1].equals(TASK_CREATE_WORK_ORDER)) {
				strUrl += params[3];
			}
			
			if (POST_TASKS.indexOf(params[1]) != -1) {
				response = _parser
						.postJSONObject(_resources, strUrl, _jsonObject);
			}

			if (PUT_TASKS.indexOf(params[1]) != -1) {
				response = _parser
						.putJSONObject(_resources, strUrl, _jsonObject);
			}
		}

		// A task in neither list leaves response as the empty object created above, so its length
		// is 0 and the callback gets null without parsing. An empty reply from the parser ends the
		// same way.
		if (response != null && response.length() == 0) {
			return null;
		} else {
			return _parser.parseData(response, params[1]);
		}

	}

	@Override
	protected void onPostExecute(ModelObject modelObject) {
		try {
			// Runs on the main thread. Any exception thrown inside the callback arrives wrapped in
			// InvocationTargetException and is only logged.
			_callback.invoke(_caller, modelObject);

		} catch (IllegalAccessException error) {
			Log.println(Log.ERROR, "DataTask", "onPostExecute> ERROR: IllegalAccessException " + error.getMessage());
		} catch (InvocationTargetException error) {
			Log.println(Log.ERROR, "DataTask", "onPostExecute> ERROR: InvocationTargetException " + error.getMessage());
		}
		
	}

	/**
	 * Compares by reference, so callers pass the POSTFIX_ constants themselves. A value matching
	 * none of them, including null, yields "" and the URL becomes PATH plus params[0].
	 */
	private String getPostFix(final String postFixType) {
		return postFixType == POSTFIX_REPORT ? _resources
				.getString(R.string.POSTFIX_REPORT)
				: postFixType == POSTFIX_UPDATE ? _resources
						.getString(R.string.POSTFIX_UPDATE)
						: postFixType == POSTFIX_CREATE_ADDRESS ? _resources
								.getString(R.string.POSTFIX_CREATE_ADDRESS)
								: postFixType == POSTFIX_CREATE_PROPERTY ? _resources
										.getString(R.string.POSTFIX_CREATE_PROPERTY)
										: postFixType == POSTFIX_CREATE_CONTACT ? _resources
												.getString(R.string.POSTFIX_CREATE_CONTACT)
												: postFixType == POSTFIX_CREATE_PERSON ? _resources
														.getString(R.string.POSTFIX_CREATE_PERSON)
														: postFixType == POSTFIX_CREATE_REPORT ? _resources
																.getString(R.string.POSTFIX_CREATE_REPORT)
																: postFixType == POSTFIX_CREATE_WORK_ORDER ? _resources
																	.getString(R.string.POSTFIX_CREATE_WORK_ORDER)
																	: postFixType == POSTFIX_CANCEL_WORK_ORDER ? _resources
																			.getString(R.string.POSTFIX_CANCEL_WORK_ORDER)
																			: postFixType == POSTFIX_UPLOAD_IMAGE ? _resources
																					.getString(R.string.POSTFIX_UPLOAD_IMAGE)
																					: "";
	}

	private void initTaskDetails() {

		// The empty-size checks mean a repeated call adds no duplicate entries.
		if (POST_TASKS.size() == 0) {

			String[] postTasks = new String[] { TASK_GENERAL_INFO,
					TASK_CORPORATIONS, TASK_CORPORATION, TASK_BUILDINGS,
					TASK_EMERGENCY, TASK_PROBLEM_TYPE_1, TASK_PROBLEM_TYPE_2,
					TASK_PROBLEM_TYPE_3, TASK_PROBLEM_TYPE_4, TASK_GET_REPORT,
					TASK_GET_RESIDENCE_REPORTS, TASK_GET_BUILDING_REPORTS,
					TASK_GET_RESIDENCE_ORDERS, TASK_GET_BUILDING_ORDERS,
					TASK_GET_WORK_ORDER, TASK_GET_DAY_AVAILABILITY,
					TASK_GET_TIME_AVAILABILITY, TASK_CREATE_ADDRESS,
					TASK_CREATE_PROPERTY, TASK_CREATE_CONTACT,
					TASK_CREATE_PERSON, TASK_CREATE_REPORT,
					TASK_CREATE_WORK_ORDER, TASK_AFTERSALES, TASK_UPLOAD_IMAGE, TASK_OFFICES };

			Collections.addAll(POST_TASKS, postTasks);
		}

		if (PUT_TASKS.size() == 0) {

			String[] putTasks = new String[] { TASK_UPDATE_ADDRESS,
					TASK_UPDATE_PROPERTY, TASK_UPDATE_CONTACT,
					TASK_UPDATE_PERSON, TASK_UPDATE_REPORT,
					TASK_UPDATE_WORK_ORDER, TASK_EDIT_WORK_ORDER,
					TASK_CANCEL_WORK_ORDER, TASK_UPDATE_AFTERSALES };

			Collections.addAll(PUT_TASKS, putTasks);

		}

	}

}
