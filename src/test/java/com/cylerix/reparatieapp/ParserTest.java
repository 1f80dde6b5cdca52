/*
 * Checks the JSON parser and the request builder in isolation, with no screen and no backend. The
 * list tests build an answer with rows, pass it to parseData with a task name, cast the result to
 * the matching model list, and compare the statuses it kept in order. The request tests build a
 * request with Report and read its fields back.
 */
package com.cylerix.reparatieapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cylerix.reparatieapp.data.json.JsonParser;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.model.ModelObjectCorporation;
import com.cylerix.reparatieapp.model.ModelObjectListReport;
import com.cylerix.reparatieapp.model.ModelObjectListReports;
import com.cylerix.reparatieapp.model.ModelObjectListWorkOrder;
import com.cylerix.reparatieapp.model.ModelObjectListWorkOrders;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules by which the app builds its requests and reads the backend's answers. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	/**
	 * JUnit 4 makes a new test-class instance for each test method, so every test gets its own
	 * parser and no parser state carries over between tests.
	 */
	private final JsonParser parser = new JsonParser();

	@Test
	public void workOrderListsDropCancelledAndDraftAndMapTheOtherStatuses() throws Exception {
		// Six rows go in and four are expected back: cancelled and draft are dropped, sent and
		// closed are kept as they are, dagmaat-final is read as sent and planned as processing,
		// and the input order is kept.
		JSONObject answer = rows("Werkorderstatus", "sent", "closed", "dagmaat-final", "cancelled", "draft", "planned");

		ModelObjectListWorkOrders list = (ModelObjectListWorkOrders) parser.parseData(answer, "TASK_GET_RESIDENCE_ORDERS");

		List<String> statuses = new ArrayList<String>();
		for (ModelObjectListWorkOrder order : list.getList()) {
			statuses.add(order.getWorkOrderStatus());
		}
		assertEquals(List.of("sent", "closed", "sent", "processing"), statuses);
	}

	@Test
	public void reportListsDropCancelledAndDraft() throws Exception {
		JSONObject answer = rows("Status", "submitted", "cancelled", "draft", "closed");

		ModelObjectListReports list = (ModelObjectListReports) parser.parseData(answer, "TASK_GET_BUILDING_REPORTS");

		List<String> statuses = new ArrayList<String>();
		for (ModelObjectListReport report : list.getList()) {
			statuses.add(report.getStatus());
		}
		assertEquals(List.of("submitted", "closed"), statuses);
	}

	@Test
	public void aMissingAnswerGivesNoListButABlankCorporation() {
		// With no answer, the work-order list task returns null instead of an empty list.
		assertNull(parser.parseData(null, "TASK_GET_RESIDENCE_ORDERS"));
		// The corporation task returns an object even for a null answer, so callers can read its
		// id without a null check.
		assertEquals("", ((ModelObjectCorporation) parser.parseData(null, "TASK_CORPORATION")).getId());
	}

	@Test
	public void filtersOfUnequalLengthAreSentEmpty() throws Exception {
		// There are two filter field names but only one value. The request still carries the
		// reference, but neither array is paired up to the shorter length; both are sent with
		// length zero.
		JSONObject request = Report.getRequest("DAGWS-001", new String[] { "postalcode", "number" }, new String[] { "3511 AB" });

		assertEquals("DAGWS-001", request.getString("reference"));
		assertEquals(0, request.getJSONArray("filterFields").length());
		assertEquals(0, request.getJSONArray("filterValues").length());
	}

	@Test
	public void aCancelNamesTheWorkOrderById() throws Exception {
		JSONObject cancel = Report.getCancelRequest("WorkOrder", "8001");

		assertEquals("8001", cancel.getString("id"));
		assertEquals("WorkOrder", cancel.getString("objectName"));
	}

	/**
	 * Builds the answer shape the parser reads, as {"data":[{key:value},...]}. For example,
	 * rows("Status","a","b") gives {"data":[{"Status":"a"},{"Status":"b"}]}. Keys and values are
	 * pasted in without escaping, so they must not contain quotes or backslashes.
	 */
	private static JSONObject rows(String key, String... values) throws Exception {
		StringBuilder json = new StringBuilder("{\"data\":[");
		for (int i = 0; i < values.length; i++) {
			// A comma goes before every row except the first, so the array stays valid JSON for
			// any count, including zero values.
			json.append(i > 0 ? "," : "").append("{\"").append(key).append("\":\"").append(values[i]).append("\"}");
		}
		return new JSONObject(json.append("]}").toString());
	}
}
