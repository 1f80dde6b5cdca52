/*
 * Turns server JSON replies into the app's model objects, and sends JSON or image requests to the
 * server over HTTP with basic authentication. parseData picks a parser from a task name. Most
 * parsers read the array under the "data" key and either collect one model object per element into
 * a list model or keep only the last element, while parseCustom reads one named field from the top
 * level. The three network methods send a POST, PUT or multipart POST, read the whole reply as
 * UTF-8 text and return it as a JSONObject for separate parsing. Failures are logged and mostly
 * come back as null rather than as exceptions. Static helpers build request bodies from maps,
 * parse JSON arrays and URL-encode strings.
 */
package com.cylerix.reparatieapp.data.json;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectAfterSale;
import com.cylerix.reparatieapp.model.ModelObjectAfterSales;
import com.cylerix.reparatieapp.model.ModelObjectBuilding;
import com.cylerix.reparatieapp.model.ModelObjectBuildings;
import com.cylerix.reparatieapp.model.ModelObjectCorporation;
import com.cylerix.reparatieapp.model.ModelObjectCorporations;
import com.cylerix.reparatieapp.model.ModelObjectCustom;
import com.cylerix.reparatieapp.model.ModelObjectDayAvailabilities;
import com.cylerix.reparatieapp.model.ModelObjectDayAvailability;
import com.cylerix.reparatieapp.model.ModelObjectEmergencies;
import com.cylerix.reparatieapp.model.ModelObjectEmergency;
import com.cylerix.reparatieapp.model.ModelObjectGeneralInfo;
import com.cylerix.reparatieapp.model.ModelObjectListReport;
import com.cylerix.reparatieapp.model.ModelObjectListReports;
import com.cylerix.reparatieapp.model.ModelObjectListWorkOrder;
import com.cylerix.reparatieapp.model.ModelObjectListWorkOrders;
import com.cylerix.reparatieapp.model.ModelObjectOffice;
import com.cylerix.reparatieapp.model.ModelObjectOffices;
import com.cylerix.reparatieapp.model.ModelObjectProblem;
import com.cylerix.reparatieapp.model.ModelObjectProblems;
import com.cylerix.reparatieapp.model.ModelObjectReport;
import com.cylerix.reparatieapp.model.ModelObjectReports;
import com.cylerix.reparatieapp.model.ModelObjectTimeAvailabilities;
import com.cylerix.reparatieapp.model.ModelObjectTimeAvailability;
import com.cylerix.reparatieapp.model.ModelObjectWorkOrder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state between calls: every parse and network method builds its own objects, so one
 * instance can be reused for any number of calls.
 */
public class JsonParser {

    /**
     * Key of the top-level array that every parser except parseCustom reads. A reply without this
     * key makes getJSONArray throw, and that parser then yields null (parseCorporation instead
     * returns an empty object).
     */
    public static final String TAG_DATA = "data";
    public static final String ISO_8859_1 = "iso-8859-1";

    public JsonParser() {
        // Do nothing
    }

    //
    // Parse raw data to data model
    //
    public ModelObject parseData(JSONObject jsonObject, String task) {
        // Stays null when no branch matches, so an unrecognised task returns null just as a parse
        // failure does.
        ModelObject data = null;

        // Each task name maps to exactly one parser. Several names share a parser: the four
        // problem types all use parseProblems, and the residence and building variants of reports
        // and orders share the list parsers.
        if (task == "TASK_GENERAL_INFO") {
            data = parseGeneralInfo(jsonObject);
        } else if (task == "TASK_CORPORATIONS") {
            data = parseCorporations(jsonObject);
        } else if (task == "TASK_CORPORATION") {
            data = parseCorporation(jsonObject);
        } else if (task == "TASK_BUILDINGS") {
            data = parseBuildings(jsonObject);
        } else if (task == "TASK_EMERGENCY") {
            data = parseEmergencies(jsonObject);
        } else if (task == "TASK_PROBLEM_TYPE_1") {
            data = parseProblems(jsonObject);
        } else if (task == "TASK_PROBLEM_TYPE_2") {
            data = parseProblems(jsonObject);
        } else if (task == "TASK_PROBLEM_TYPE_3") {
            data = parseProblems(jsonObject);
        } else if (task == "TASK_PROBLEM_TYPE_4") {
            data = parseProblems(jsonObject);
        } else if (task == "TASK_GET_REPORT") {
            data = parseReports(jsonObject);
        } else if (task == "TASK_GET_RESIDENCE_REPORTS") {
            data = parseListReports(jsonObject);
        } else if (task == "TASK_GET_BUILDING_REPORTS") {
            data = parseListReports(jsonObject);
        } else if (task == "TASK_GET_RESIDENCE_ORDERS") {
            data = parseListWorkOrders(jsonObject);
        } else if (task == "TASK_GET_BUILDING_ORDERS") {
            data = parseListWorkOrders(jsonObject);
        } else if (task == "TASK_GET_WORK_ORDER") {
            data = parseWorkOrder(jsonObject);
        } else if (task == "TASK_CREATE_ADDRESS") {
            // Create tasks read the new record's identifier from the "id" field of the reply.
            // Update, edit and cancel tasks read the "response" field instead.
            data = parseCustom(jsonObject, "id");
        } else if (task == "TASK_UPDATE_ADDRESS") {
            data = parseCustom(jsonObject, "response");
        } else if (task == "TASK_CREATE_PROPERTY") {
            data = parseCustom(jsonObject, "id");
        } else if (task == "TASK_UPDATE_PROPERTY") {
            data = parseCustom(jsonObject, "response");
        } else if (task == "TASK_CREATE_CONTACT") {
            data = parseCustom(jsonObject, "id");
        } else if (task == "TASK_UPDATE_CONTACT") {
            data = parseCustom(jsonObject, "response");
        } else if (task == "TASK_CREATE_PERSON") {
            data = parseCustom(jsonObject, "id");
        } else if (task == "TASK_UPDATE_PERSON") {
            data = parseCustom(jsonObject, "response");
        } else if (task == "TASK_CREATE_REPORT") {
            data = parseCustom(jsonObject, "id");
        } else if (task == "TASK_UPDATE_REPORT") {
            data = parseCustom(jsonObject, "response");
        } else if (task == "TASK_GET_DAY_AVAILABILITY") {
            data = parseDayAvailabilities(jsonObject);
        } else if (task == "TASK_GET_TIME_AVAILABILITY") {
            data = parseTimeAvailabilities(jsonObject);
        } else if (task == "TASK_CREATE_WORK_ORDER") {
            data = parseCustom(jsonObject, "id");
        } else if (task == "TASK_UPDATE_WORK_ORDER") {
            data = parseCustom(jsonObject, "response");
        } else if (task == "TASK_EDIT_WORK_ORDER") {
            data = parseCustom(jsonObject, "response");
        } else if (task == "TASK_CANCEL_WORK_ORDER") {
            data = parseCustom(jsonObject, "response");
        } else if (task == "TASK_AFTERSALES") {
            data = parseAfterSales(jsonObject);
        } else if (task == "TASK_UPDATE_AFTERSALES") {
            data = parseCustom(jsonObject, "response");
        } else if (task == "TASK_OFFICES") {
            data = parseOffices(jsonObject);
        } else if (task == "TASK_UPLOAD_IMAGE") {
            // An image upload reply carries its identifiers under "ids". Whatever value that key
            // holds is read back as a string by parseCustom.
            data = parseCustom(jsonObject, "ids");
        }

        return data;
    }

    //
    // Parse raw data to general info data model
    //
    public ModelObject parseGeneralInfo(JSONObject jsonObject) {
        // Starts with an empty model, so an empty "data" array returns this blank object rather
        // than null.
        ModelObjectGeneralInfo data = new ModelObjectGeneralInfo();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            // For example, a reply of {"data":[{...},{...}]} gives 2. Each pass of the loop
            // replaces data, so only the second element ends up in the result.
            int breedte = toplevel.length();

            // Iterate over all objects, the last one is kept
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                // A fresh object is made for each element so that fields from an earlier element
                // cannot carry over into the one that is kept.
                data = new ModelObjectGeneralInfo();
                data.populate(rows);
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseGeneralInfo> ERROR: JSONException " + e.getMessage());
            // Any failure, including one thrown inside populate, discards whatever was parsed, and
            // the caller receives null.
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseGeneralInfo> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse raw data to corporations data model
    //
    public ModelObject parseCorporations(JSONObject jsonObject) {
        // Each array element becomes one ModelObjectCorporation, added in array order. An empty
        // array gives an empty list, not null.
        ModelObjectCorporations data = new ModelObjectCorporations();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects and store in list
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                ModelObjectCorporation xdata = new ModelObjectCorporation();
                xdata.populate(rows);
                // Items are only appended, so if element 3 of 5 fails to parse, the catch below
                // throws away the first two as well and the method returns null.
                data.addItem(xdata);
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseCorporations> ERROR: JSONException " + e.getMessage());
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseCorporations> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse raw data to corporation data model
    //
    public ModelObject parseCorporation(JSONObject jsonObject) {
        // This single-object parser sets no null on error. On a missing "data" key, for example,
        // it logs the error and returns the empty object made here, or the last object populated
        // before the failure.
        ModelObjectCorporation data = new ModelObjectCorporation();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects, the last one is kept
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                data = new ModelObjectCorporation();
                data.populate(rows);
            }
        } catch (JSONException e) {
            // Unlike the other parsers, this handler leaves data as it is, so the caller receives
            // an object rather than null.
            Log.println(Log.ERROR, "JsonParser", "parseCorporation> ERROR: JSONException " + e.getMessage());
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseCorporation> ERROR: Exception " + e.getMessage());
        }

        return data;
    }

    //
    // Parse raw data to buildings data model
    //
    public ModelObject parseBuildings(JSONObject jsonObject) {
        // Same collect-all pattern as parseCorporations: one ModelObjectBuilding per element, in
        // order, and null if any element fails.
        ModelObjectBuildings data = new ModelObjectBuildings();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects and store in list
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                ModelObjectBuilding xdata = new ModelObjectBuilding();
                xdata.populate(rows);
                data.addItem(xdata);
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseBuildings> ERROR: JSONException " + e.getMessage());
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseBuildings> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse raw data to problems data model
    //
    public ModelObject parseProblems(JSONObject jsonObject) {
        // Shared by all four TASK_PROBLEM_TYPE tasks. The reply layout is the same for each, so
        // one parser serves them all.
        ModelObjectProblems data = new ModelObjectProblems();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects and store in list
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                ModelObjectProblem xdata = new ModelObjectProblem();
                xdata.populate(rows);
                data.addItem(xdata);
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseProblems> ERROR: JSONException " + e.getMessage());
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseProblems> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse raw data to emergencies data model
    //
    public ModelObject parseEmergencies(JSONObject jsonObject) {
        // Builds one ModelObjectEmergency per array element. An empty array yields an empty list,
        // and any failure yields null.
        ModelObjectEmergencies data = new ModelObjectEmergencies();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects and store in list
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                ModelObjectEmergency xdata = new ModelObjectEmergency();
                xdata.populate(rows);
                data.addItem(xdata);
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseEmergencies> ERROR: JSONException " + e.getMessage());
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseEmergencies> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse the raw data to the aftersales data model
    //
    public ModelObject parseAfterSales (JSONObject jsonObject) {
        // Builds one ModelObjectAfterSale per array element, in order. The whole result becomes
        // null if any element fails to parse.
        ModelObjectAfterSales data = new ModelObjectAfterSales();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects and store in list
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                ModelObjectAfterSale xdata = new ModelObjectAfterSale();
                xdata.populate(rows);
                data.addItem(xdata);
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseAfterSales> ERROR: JSONException " + e.getMessage());
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseAfterSales> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse raw data to reports data model
    //
    public ModelObject parseReports(JSONObject jsonObject) {
        // Used for TASK_GET_REPORT. It still returns a list model, with one entry per element,
        // even when the server sends a single report.
        ModelObjectReports data = new ModelObjectReports();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects and store in list
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                ModelObjectReport xdata = new ModelObjectReport();
                xdata.populate(rows);
                data.addItem(xdata);
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseReports> ERROR: JSONException " + e.getMessage());
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseReports> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse raw data to day availabilities data model
    //
    public ModelObject parseDayAvailabilities(JSONObject jsonObject) {
        // Builds one ModelObjectDayAvailability per element of the "data" array, keeping the
        // server's order.
        ModelObjectDayAvailabilities data = new ModelObjectDayAvailabilities();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects and store in list
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                ModelObjectDayAvailability xdata = new ModelObjectDayAvailability();
                xdata.populate(rows);
                data.addItem(xdata);
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseDayAvailabilities> ERROR: JSONException " + e.getMessage());
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseDayAvailabilities> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse raw data to time availabilities data model
    //
    public ModelObject parseTimeAvailabilities(JSONObject jsonObject) {
        // Builds one ModelObjectTimeAvailability per element of the "data" array, keeping the
        // server's order.
        ModelObjectTimeAvailabilities data = new ModelObjectTimeAvailabilities();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects and store in list
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                ModelObjectTimeAvailability xdata = new ModelObjectTimeAvailability();
                xdata.populate(rows);
                data.addItem(xdata);
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseTimeAvailabilities> ERROR: JSONException " + e.getMessage());
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseTimeAvailabilities> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse raw data to list reports data model
    //
    public ModelObject parseListReports(JSONObject jsonObject) {
        // Unlike the other list parsers, this one filters: only reports whose status is neither
        // "cancelled" nor "draft" are added to the list.
        ModelObjectListReports data = new ModelObjectListReports();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects and store in list
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                ModelObjectListReport xdata = new ModelObjectListReport();
                xdata.populate(rows);

                // Skip cancelled and draft reports
                if (!(xdata.getStatus().equals("cancelled"))) {
                    if (!(xdata.getStatus().equals("draft"))) {
                        data.addItem(xdata);
                    }
                }
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseListReports> ERROR: JSONException " + e.getMessage());
            // A failure on any element drops the already filtered entries too.
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseListReports> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse raw data to list work orders data model
    //
    public ModelObject parseListWorkOrders(JSONObject jsonObject) {
        // Filters and renames work order statuses so that the list only ever holds sent, closed or
        // processing.
        ModelObjectListWorkOrders data = new ModelObjectListWorkOrders();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects and store in list
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                ModelObjectListWorkOrder xdata = new ModelObjectListWorkOrder();
                // Right after populate, the raw server status is "dagmaat-final" is rewritten to
                // "sent" before the filter below runs, so such orders are kept as sent.
                xdata.populate(rows);

                // Treat dagmaat-final as sent
                if (xdata.getWorkOrderStatus().equals("dagmaat-final"))
                    xdata.setWorkOrderStatus("sent");

                // Skip cancelled and draft orders, anything not sent or closed becomes processing
                if (!(xdata.getWorkOrderStatus().equals("cancelled"))) {
                    // Traced by status: cancelled and draft are skipped; sent (including a
                    // rewritten dagmaat-final) and closed are kept unchanged; any other value, for
                    // example "planned", is rewritten to processing and kept. A null status throws
                    // inside equals, and the catch makes the whole result null.
                    if (!(xdata.getWorkOrderStatus().equals("draft"))) {
                        if (!(xdata.getWorkOrderStatus().equals("sent"))) {
                            if (!(xdata.getWorkOrderStatus().equals("closed"))) {
                                xdata.setWorkOrderStatus("processing");
                            }
                        }
                        // Sits outside the sent and closed checks, so every non-cancelled,
                        // non-draft order is added, whether or not its status was rewritten.
                        data.addItem(xdata);
                    }
                }
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseListWorkOrders> ERROR: JSONException " + e.getMessage());
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseListWorkOrders> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse raw data to work order data model
    //
    public ModelObject parseWorkOrder(JSONObject jsonObject) {
        // The single-object pattern: only the last element of "data" is kept. On error the result
        // is null, and the log lines use the tag parseListWorkOrder.
        ModelObjectWorkOrder data = new ModelObjectWorkOrder();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects, the last one is kept
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                // A new instance per element, so only the last element's fields survive.
                data = new ModelObjectWorkOrder();
                data.populate(rows);
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseListWorkOrder> ERROR: JSONException " + e.getMessage());
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseListWorkOrder> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse raw data to offices data model
    //
    public ModelObject parseOffices(JSONObject jsonObject) {
        // Builds one ModelObjectOffice per array element. An empty array gives an empty list, and
        // any failure gives null.
        ModelObjectOffices data = new ModelObjectOffices();
        try {
            // Set up JSON array from objectcontainer and get total object count
            JSONArray toplevel = jsonObject.getJSONArray(TAG_DATA);
            int breedte = toplevel.length();

            // Iterate over all objects and store in list
            for (int i = 0; i < breedte; i++) {
                JSONObject rows = toplevel.getJSONObject(i);
                ModelObjectOffice xdata = new ModelObjectOffice();
                xdata.populate(rows);
                data.addItem(xdata);
            }
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseOffices> ERROR: JSONException " + e.getMessage());
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseOffices> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Parse raw data to custom data model
    //
    public ModelObject parseCustom(JSONObject jsonObject, String customField) {
        // Reads one field from the top level of the reply, not from the "data" array. The field
        // name passed in is also given to the model's constructor.
        ModelObjectCustom data = new ModelObjectCustom(customField);
        try {
            // Create new object and set the value of the custom field
            data = new ModelObjectCustom(customField);
            // org.json's getString turns a non-string value into its text, so a reply of {"id":42}
            // with customField "id" stores "42". A missing key throws, and the method returns
            // null.
            data.setCustom(jsonObject.getString(customField));
        } catch (JSONException e) {
            Log.println(Log.ERROR, "JsonParser", "parseCustom> ERROR: JSONException " + e.getMessage());
            // A reply without the expected field, such as an error body without "id", ends here
            // and yields null.
            data = null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "parseCustom> ERROR: Exception " + e.getMessage());
            data = null;
        }

        return data;
    }

    //
    // Post JSON object to server, parsing done in separate method
    //
    public JSONObject postJSONObject(Resources resources, final String urlString, JSONObject jsonObject) {
        // Define JSON return object
        JSONObject returnObject = null;

        // Define input stream from server
        InputStream inputStream = null;

        // General result string
        final String jsonResult;

        // Setup basic authentication
        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        // The username and password come from string resources, and AuthScope.ANY_HOST with
        // ANY_PORT lets them be offered to whatever host urlString names.
        credsProvider.setCredentials(
                new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                new UsernamePasswordCredentials(
                    resources.getString(R.string.USERNAME),
                    resources.getString(R.string.PASSWORD)
            )
        );

        // Define http connection
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Each call builds its own client and shuts it down at the end, so no connection or
        // credentials are shared between calls.
        httpClient.setCredentialsProvider(credsProvider);

        // Set connection timeouts
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Report.TIMEOUT_LIMIT);

        // Try to get data from server
        try {
            // Define and get request
            HttpPost httpPost = new HttpPost(urlString);

            // Add JSON object
            StringEntity strEntity;
            // With a null jsonObject the POST goes out with no body. Otherwise the object's text
            // is sent as UTF-8, with a JSON content type that names the same charset.
            if (jsonObject != null) {
                strEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                strEntity.setContentType(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
                httpPost.setEntity(strEntity);
            }

            // Execute request
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // Receive JSON stream
            if (httpResponse != null) {
                // The body stream is kept open here and is read after this try block. If the
                // request failed, inputStream is still null at that point.
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            }
        } catch (UnsupportedEncodingException e) {
            Log.println(Log.ERROR, "JsonParser", "postJSONObject> ERROR: UnsupportedEncodingException " + e.getMessage());
        } catch (ClientProtocolException e) {
            Log.println(Log.ERROR, "JsonParser", "postJSONObject> ERROR: ClientProtocolException " + e.getMessage());
        } catch (IOException e) {
            Log.println(Log.ERROR, "JsonParser", "postJSONObject> ERROR: IOException " + e.getMessage());
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "postJSONObject> ERROR: Exception " + e.getMessage());
        }

        // Convert inputStream to string
        try {
            // If no stream was obtained above, building the reader on a null stream throws, the
            // general catch below logs it, and the method returns null. A network failure
            // therefore shows up as a null result rather than as an exception.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 16);
            StringBuilder sb = new StringBuilder();
            String line;
            boolean moreLines;
            // readLine drops line terminators, so the lines are joined with nothing between them.
            // JSON stays valid because line breaks may appear only as whitespace between tokens,
            // never inside strings. The 16 sets the reader's buffer size in characters; readLine
            // still returns whole lines.
            line = bufferedReader.readLine();
            if (line != null)
                moreLines = true;
            else
                moreLines = false;

            // Appends lines until readLine returns null at the end of the stream. An empty body
            // leaves sb empty, which fails to parse below and gives null.
            while(moreLines) {
                sb.append(line);
                line = bufferedReader.readLine();
                if (line != null)
                    moreLines = true;
                else
                    moreLines = false;
            }
            // The stream is closed only when reading succeeds. If readLine throws, control jumps
            // to the general catch without closing it.
            inputStream.close();
            jsonResult = sb.toString();
            try {
                // The reply must be a single JSON object. A top-level array, or an HTML error
                // page, throws here and gives null.
                returnObject = new JSONObject(jsonResult);
            } catch (JSONException e) {
                Log.println(Log.ERROR, "JsonParser", "postJSONObject> ERROR: JSONException " + e.getMessage());
                returnObject = null;
            }
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "postJSONObject> ERROR: General Exception " + e.getMessage());
            returnObject = null;
        }

        // Release connection
        httpClient.getConnectionManager().shutdown();

        // Return JSON object
        return returnObject;
    }

    //
    // Put JSON object to server, parsing done in separate method
    //
    public JSONObject putJSONObject(Resources resources, final String urlString, JSONObject jsonObject) {
        // Define JSON return object
        JSONObject returnObject = null;

        // Define input stream from server
        InputStream inputStream = null;

        // General result string
        final String jsonResult;

        // Setup basic authentication
        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        // Same authentication setup as postJSONObject: resource credentials offered to any host
        // and port.
        credsProvider.setCredentials(
                new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                new UsernamePasswordCredentials(
                    resources.getString(R.string.USERNAME),
                    resources.getString(R.string.PASSWORD)
            )
        );

        // Define http connection
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.setCredentialsProvider(credsProvider);

        // Set connection timeouts
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Report.TIMEOUT_LIMIT);

        // Try to get data from server
        try {
            // Define and get request
            HttpPut httpPut = new HttpPut(urlString);

            // Add JSON object
            StringEntity strEntity;
            // Same body rule as the POST method: with a null jsonObject the PUT carries no body,
            // otherwise UTF-8 JSON.
            if (jsonObject != null) {
                strEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                strEntity.setContentType(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
                httpPut.setEntity(strEntity);
            }

            // Execute request
            HttpResponse httpResponse = httpClient.execute(httpPut);

            // Receive JSON stream
            if (httpResponse != null) {
                // As in postJSONObject, the stream is read after this block, but here every
                // request failure returns null at once instead of falling through.
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            }
        } catch (UnsupportedEncodingException e) {
            Log.println(Log.ERROR, "JsonParser", "putJSONObject> ERROR: UnsupportedEncodingException " + e.getMessage());
            // This early return leaves the method before the shutdown call at the end.
            return null;
        } catch (ClientProtocolException e) {
            Log.println(Log.ERROR, "JsonParser", "putJSONObject> ERROR: ClientProtocolException " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.println(Log.ERROR, "JsonParser", "putJSONObject> ERROR: IOException " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "putJSONObject> ERROR: Exception " + e.getMessage());
            return null;
        }

        // Convert inputStream to string
        try {
            // Same line-by-line UTF-8 read as in postJSONObject, with lines joined without
            // separators.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 16);
            StringBuilder sb = new StringBuilder();
            String line;
            boolean moreLines;
            line = bufferedReader.readLine();
            if (line != null)
                moreLines = true;
            else
                moreLines = false;

            while(moreLines) {
                sb.append(line);
                line = bufferedReader.readLine();
                if (line != null)
                    moreLines = true;
                else
                    moreLines = false;
            }
            inputStream.close();
            jsonResult = sb.toString();

            try {
                // A reply that is not a JSON object returns null at once, also before the shutdown
                // call below.
                returnObject = new JSONObject(jsonResult);
            } catch (JSONException e) {
                Log.println(Log.ERROR, "JsonParser", "putJSONObject> ERROR: JSONException " + e.getMessage());
                return null;
            }
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "putJSONObject> ERROR: General Exception " + e.getMessage());
            return null;
        }

        // Release connection
        httpClient.getConnectionManager().shutdown();

        // Return JSON object
        return returnObject;
    }

    //
    // Upload image to server
    //
    @TargetApi(Build.VERSION_CODES.FROYO)
    public JSONObject uploadJSONObject(Resources resources, final String urlString, JSONObject jsonObject, String imageUri) {
        // Define JSON return object
        JSONObject returnObject = null;

        // Define input stream from server
        InputStream inputStream = null;

        // General result string
        final String jsonResult;

        // Setup basic authentication
        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        // Same basic authentication as the other two network methods.
        credsProvider.setCredentials(
                new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                new UsernamePasswordCredentials(
                        resources.getString(R.string.USERNAME),
                        resources.getString(R.string.PASSWORD)
                )
        );

        // Define http connection
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.setCredentialsProvider(credsProvider);

        // Set connection timeouts
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Report.TIMEOUT_LIMIT);

        // Try to get data from server
        try {
            // Define and get request
            HttpPost httpPost = new HttpPost(urlString);

            // Add image file as multipart entity
            MultipartEntityBuilder multiPartEntity;
            // jsonObject only decides whether a body is attached; none of its content is sent. The
            // request carries just the file at imageUri, under the form field "file".
            if (jsonObject != null) {
                multiPartEntity = MultipartEntityBuilder.create();
                multiPartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // imageUri is used as a plain file system path, not parsed as a URI. If the file
                // does not exist, the failure is logged by the catches below and the method
                // returns null.
                multiPartEntity.addPart("file", new FileBody(new File(imageUri)));
                httpPost.setEntity(multiPartEntity.build());
            }

            // Execute request
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // Receive JSON stream
            if (httpResponse != null) {
                HttpEntity httpEntity = httpResponse.getEntity();
                // As in postJSONObject, a failed request leaves inputStream null, so the read
                // below fails and the method returns null.
                inputStream = httpEntity.getContent();
            }
        } catch (UnsupportedEncodingException e) {
            Log.println(Log.ERROR, "JsonParser", "uploadJSONObject> ERROR: UnsupportedEncodingException " + e.getMessage());
        } catch (ClientProtocolException e) {
            Log.println(Log.ERROR, "JsonParser", "uploadJSONObject> ERROR: ClientProtocolException " + e.getMessage());
        } catch (IOException e) {
            Log.println(Log.ERROR, "JsonParser", "uploadJSONObject> ERROR: IOException " + e.getMessage());
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "uploadJSONObject> ERROR: Exception " + e.getMessage());
        }

        // Convert inputStream to string
        try {
            // Same reading loop as the other network methods. Its general catch leaves
            // returnObject null instead of setting it.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 16);
            StringBuilder sb = new StringBuilder();
            String line;
            boolean moreLines;
            line = bufferedReader.readLine();
            if (line != null)
                moreLines = true;
            else
                moreLines = false;

            while(moreLines) {
                sb.append(line);
                line = bufferedReader.readLine();
                if (line != null)
                    moreLines = true;
                else
                    moreLines = false;
            }
            inputStream.close();
            jsonResult = sb.toString();
            try {
                // A reply that is not a JSON object leaves returnObject null, and the connection
                // is still shut down below.
                returnObject = new JSONObject(jsonResult);
            } catch (JSONException e) {
                Log.println(Log.ERROR, "JsonParser", "uploadJSONObject> ERROR: JSONException " + e.getMessage());
            }
        } catch (Exception e) {
            Log.println(Log.ERROR, "JsonParser", "uploadJSONObject> ERROR: General Exception " + e.getMessage());
        }

        // Release connection
        httpClient.getConnectionManager().shutdown();

        // Return JSON object
        return returnObject;
    }

    //
    // Create JSON object from HashMap<String, String> object
    //
    public static JSONObject createJSONObject(final HashMap<String, String> hashMap) {
        // An empty map gives an empty JSONObject ({}), not null.
        JSONObject jsonObject = new JSONObject();
        // All values are stored as strings, so numbers or booleans put into the map reach the
        // server as quoted text. The order of keys follows the HashMap's iteration order, which is
        // not the order they were inserted.
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            try {
                // In org.json, a null value removes the key rather than storing a null, so such
                // entries are left out of the result.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // A single failed put discards the whole object. Callers get null, never a partly
                // filled object.
                jsonObject = null;
                break;
            }
        }
        return jsonObject;
    }

    //
    // Create JSON array from incoming string
    //
    public static JSONArray creatJSONArray(final String imagePath) {
        // Expects the text of a JSON array, for example "[\"a.jpg\",\"b.jpg\"]". Malformed text or
        // a JSON object returns null, and nothing is logged.
        JSONArray images = null;
        try {
            images = new JSONArray(imagePath);
        } catch (JSONException e) {
            // Do nothing
        }
        return images;
    }

    //
    // Encode strings in url
    //
    public static String encodeUrl(final String source) {
        // Starts as the input, so if the encoding call throws, the unencoded string is returned.
        String returnString = source;
        try {
            // Form-style encoding: spaces become plus signs and reserved characters are
            // percent-escaped. For example, "a b&c" becomes "a+b%26c", so the value should be
            // encoded on its own, not as part of a whole URL.
            returnString = URLEncoder.encode(source, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Do nothing, just return original string
        }
        return returnString;
    }
}
