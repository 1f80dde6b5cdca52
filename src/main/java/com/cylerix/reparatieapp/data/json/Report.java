/*
 * Builds the JSON request bodies for the backend. A read request names a report reference with
 * parallel filter arrays, a put body wraps one field map under an object name, and cancel and
 * image-upload bodies are keyed by id. Each builder logs a JSONException or mismatched input and
 * still returns the object it built, so callers always get a non-null JSONObject, possibly with
 * empty contents.
 */
package com.cylerix.reparatieapp.data.json;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Report {

	public static final int TIMEOUT_LIMIT = 10000;
	public static final String UTF_8 = "UTF-8";

	public static final String EMPTY = "";

	/**
	 * Several of these constants share one value, so the object name alone does not tell a create
	 * from an update; the caller's choice of URL and HTTP verb does.
	 */
	public static final String UPLOAD_IMAGE = "Request";
	public static final String CREATE_REPORT = "Request";
	public static final String UPDATE_REPORT = "Request";
	public static final String CREATE_WORK_ORDER = "WorkOrder";
	public static final String UPDATE_WORK_ORDER = "WorkOrder";
	public static final String EDIT_WORK_ORDER = "WorkOrder";
	public static final String CANCEL_WORK_ORDER = "WorkOrder";
	public static final String UPDATE_ADDRESS = "Address";
	public static final String UPDATE_PROPERTY = "Property";
	public static final String UPDATE_CONTACT = "Contact";
	public static final String UPDATE_PERSON = "Person";
	public static final String UPDATE_AFTERSALE = "WorkOrder";

	public static final String REPORT1 = "DAGWS-001";
	public static final String REPORT2 = "DAGWS-002";
	public static final String REPORT3 = "DAGWS-003";
	public static final String REPORT4 = "DAGWS-004";
	public static final String REPORT5 = "DAGWS-005";
	public static final String REPORT6 = "DAGWS-006";
	public static final String REPORT7 = "DAGWS-007";
	public static final String REPORT8 = "DAGWS-008";
	public static final String REPORT9 = "DAGWS-009";
	public static final String REPORT10 = "DAGWS-010";
	public static final String REPORT12 = "DAGWS-012";
	public static final String REPORT13 = "DAGWS-013";
	public static final String REPORT14 = "DAGWS-014";
	public static final String REPORT15 = "DAGWS-015";
	public static final String REPORT16 = "DAGWS-016";
	public static final String REPORT17 = "DAGWS-017";
	public static final String REPORT18 = "DAGWS-018";

	/**
	 * Keys and values go into two parallel arrays in order, so position i in filterFields pairs
	 * with position i in filterValues. With a null array or unequal lengths, both arrays stay
	 * empty and the request carries only the reference.
	 */
	public static JSONObject getRequest(String reference, String[] keyList,
			String[] valueList) {

		JSONObject json = new JSONObject();

		JSONArray jsonKeys = new JSONArray();
		JSONArray jsonValues = new JSONArray();

		if (keyList != null && valueList != null) {
			if (keyList.length == valueList.length) {
				for (String key : keyList) {
					jsonKeys.put(key);
				}
				for (String value : valueList) {
					jsonValues.put(value);
				}
			} else {
				Log.println(Log.ERROR, "Report", "getRequest> " + reference + " ERROR: keyList and/or valueList are not valid or not matching in length");
			}
		}

		try {
			json.put("reference", reference);
			json.put("filterFields", jsonKeys);
			json.put("filterValues", jsonValues);
		} catch (JSONException e) {
			Log.println(Log.ERROR, "Report", "getRequest> " + reference + " JSONException: " + e.getMessage());
		}

		return json;
	}

	/**
	 * Each key/value pair goes into one inner object. For example, keys {"a","b"} and values
	 * {"1","2"} give objects [{"a":"1","b":"2"}]. A repeated key keeps its last value, because put
	 * overwrites.
	 */
	public static JSONObject getPutRequest(String objectName, String[] keyList,
			String[] valueList) {

		JSONObject json = new JSONObject();

		JSONArray jsonObjects = new JSONArray();
		JSONObject jsonObject = new JSONObject();

		if (keyList != null && valueList != null) {
			if (keyList.length == valueList.length) {
				for (int i = 0; i < keyList.length; i++) {
					try {
						jsonObject.put(keyList[i], valueList[i]);
					} catch (JSONException e) {
						Log.println(Log.ERROR, "Report", "getPutRequest> " + objectName + " JSONException1: " + e.getMessage());
					}
				}
			} else {
				Log.println(Log.ERROR, "Report", "getPutRequest> " + objectName + " ERROR: keyList and/or valueList are not valid or not matching in length");
			}
		}

		// The inner object is added even when it is empty, so objects always holds exactly one
		// element.
		jsonObjects.put(jsonObject);

		try {
			json.put("objectName", objectName);
			json.put("objects", jsonObjects);
		} catch (JSONException e) {
			Log.println(Log.ERROR, "Report", "getPutRequest> " + objectName + " JSONException2: " + e.getMessage());
		}

		return json;
	}
	
	/**
	 * Produces {"id", "objectName", "functionName":"cancel"}. The object name goes under
	 * objectName here but under objectNameId in the upload body.
	 */
	public static JSONObject getCancelRequest(String objectName, String id) {

		JSONObject json = new JSONObject();
		try {
			
			json.put("id", id);
			json.put("objectName", objectName);
			json.put("functionName", "cancel");
			
		} catch (JSONException e) {
			Log.println(Log.ERROR, "Report", "getCancelRequest> " + objectName + " JSONException: " + e.getMessage());
		}

		return json;
	}
	
	public static JSONObject getUploadRequest(String objectName, String instanceId) {

		JSONObject json = new JSONObject();
		try {
			
			json.put("instanceId", instanceId);
			json.put("objectNameId", objectName);
			// File name and extension are fixed, so every upload is described as test.jpg whatever
			// image it carries.
			json.put("filename", "test");
			json.put("ext", "jpg");
			
		} catch (JSONException e) {
			Log.println(Log.ERROR, "Report", "getUploadRequest> " + objectName + " JSONException: " + e.getMessage());
		}

		return json;
	}

}
