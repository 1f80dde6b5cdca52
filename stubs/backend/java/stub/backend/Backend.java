/*
 * Stand-in for the app's backend, which can't be had here: the in-memory state and the work it
 * does (report queries DAGWS-001..018, creates, updates, cancel, uploads, notifications).
 * Seeded from stubs/backend/data.json at every start; nothing is written back. The HTTP side is
 * in BackendServer.
 */
package stub.backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Backend {

    /** Object kinds stored by id; the names are the app's objectName values. */
    static final List<String> KINDS =
            Arrays.asList("Address", "Property", "Contact", "Person", "Request", "WorkOrder");

    /** A stored upload: the multipart part "file" of one POST to upload/<requestId>. */
    static final class Upload {
        final String id;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Upload(String id, String fileName, String contentType, byte[] bytes) {
            this.id = id;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final JSONObject generalInfo;
    private final List<JSONObject> corporations;
    private final List<JSONObject> problemTypes;
    private final Map<String, JSONObject> problemTypeById = new HashMap<>();
    private final Map<String, JSONObject> supplierById = new LinkedHashMap<>();
    private final List<JSONObject> emergencies;
    private final List<JSONObject> offices;
    private final List<JSONObject> afterSales;

    private final Map<String, LinkedHashMap<String, JSONObject>> objects = new HashMap<>();
    private final Map<String, Integer> nextId = new HashMap<>();
    private final List<JSONObject> notifications;
    private final Map<String, List<Upload>> uploads = new HashMap<>();
    private int nextUploadId = 9001;

    Backend(String dataJson) throws JSONException {
        JSONObject seed = new JSONObject(dataJson);
        generalInfo = seed.getJSONObject("generalInfo");
        corporations = list(seed.getJSONArray("corporations"));
        problemTypes = list(seed.getJSONArray("problemTypes"));
        for (JSONObject t : problemTypes) {
            problemTypeById.put(t.getString("id"), t);
        }
        for (JSONObject s : list(seed.getJSONArray("suppliers"))) {
            supplierById.put(s.getString("id"), s);
        }
        emergencies = list(seed.getJSONArray("emergencies"));
        offices = list(seed.getJSONArray("offices"));
        afterSales = list(seed.getJSONArray("afterSales"));
        notifications = list(seed.optJSONArray("notifications"));

        JSONObject seedObjects = seed.getJSONObject("objects");
        int[] bases = {2001, 3001, 4001, 5001, 7001, 8001};
        for (int i = 0; i < KINDS.size(); i++) {
            String kind = KINDS.get(i);
            LinkedHashMap<String, JSONObject> byId = new LinkedHashMap<>();
            int next = bases[i];
            for (JSONObject o : list(seedObjects.optJSONArray(kind))) {
                String id = o.getString("id");
                byId.put(id, o);
                try {
                    next = Math.max(next, Integer.parseInt(id) + 1);
                } catch (NumberFormatException ignored) {
                    // non-numeric seed ids do not move the counter
                }
            }
            objects.put(kind, byId);
            nextId.put(kind, next);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Test-facing reads (copies, so callers cannot change the state)
    // ---------------------------------------------------------------------------------------

    synchronized JSONObject getObject(String kind, String id) throws JSONException {
        if ("Notification".equals(kind)) {
            for (int i = notifications.size() - 1; i >= 0; i--) {
                if (notifications.get(i).optString("woid").equals(id)) {
                    return new JSONObject(notifications.get(i).toString());
                }
            }
            return null;
        }
        JSONObject o = store(kind).get(id);
        return o == null ? null : new JSONObject(o.toString());
    }

    synchronized List<String> getIds(String kind) {
        if ("Notification".equals(kind)) {
            List<String> ids = new ArrayList<>();
            for (JSONObject n : notifications) {
                ids.add(n.optString("woid"));
            }
            return ids;
        }
        return new ArrayList<>(store(kind).keySet());
    }

    synchronized List<Upload> getUploads(String requestId) {
        List<Upload> list = uploads.get(requestId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    synchronized JSONObject findCorporationByLogo(String path) {
        for (JSONObject c : corporations) {
            if (path.equals(c.optString("Homelogo")) || path.equals(c.optString("Logo"))
                    || path.equals(c.optString("Aboutlogo"))) {
                return c;
            }
        }
        return null;
    }

    synchronized String termsText() {
        return generalInfo.optString("TermsConditions");
    }

    // ---------------------------------------------------------------------------------------
    // Report queries: {"reference":..,"filterFields":[..],"filterValues":[..]} -> {"data":[..]}
    // ---------------------------------------------------------------------------------------

    synchronized JSONObject report(JSONObject body) throws JSONException {
        String reference = body.optString("reference");
        Map<String, String> f = filters(body);
        JSONArray rows = new JSONArray();
        switch (reference) {
            case "DAGWS-001": buildings(f, rows); break;
            case "DAGWS-002": dayAvailability(f, rows); break;
            case "DAGWS-003": corporations(f, rows); break;
            case "DAGWS-004": corporations(f, rows); break;
            case "DAGWS-005": problemTypesTop(f, rows); break;
            case "DAGWS-006": problemTypesChildren(f, rows); break;
            case "DAGWS-007": requestOutcome(f, rows); break;
            case "DAGWS-008": timeAvailability(f, rows); break;
            case "DAGWS-009": workOrderList(f, false, rows); break;
            case "DAGWS-010": workOrderList(f, true, rows); break;
            case "DAGWS-012": afterSales(rows); break;
            case "DAGWS-013": offices(f, rows); break;
            case "DAGWS-014": emergencies(f, rows); break;
            case "DAGWS-015": generalInfo(rows); break;
            case "DAGWS-016": requestList(f, false, rows); break;
            case "DAGWS-017": requestList(f, true, rows); break;
            case "DAGWS-018": workOrder(f, rows); break;
            default:
                return error("Onbekend rapport: " + reference);
        }
        return new JSONObject().put("data", rows);
    }

    /** DAGWS-001: properties with their address, by postalcode (spacing and case ignored) and number. */
    private void buildings(Map<String, String> f, JSONArray rows) throws JSONException {
        for (JSONObject p : store("Property").values()) {
            JSONObject a = store("Address").get(p.optString("addressId"));
            if (a == null) {
                continue;
            }
            if (f.containsKey("postalcode")
                    && !normPostal(a.optString("postalReference")).equals(normPostal(f.get("postalcode")))) {
                continue;
            }
            if (f.containsKey("number")
                    && !a.optString("nr").trim().equalsIgnoreCase(f.get("number").trim())) {
                continue;
            }
            JSONObject corp = corporationByRegion(p.optString("regionId"));
            String scheme = p.optString("problemTypeSchemeId");
            if (scheme.isEmpty() && corp != null) {
                scheme = corp.optString("ProblemTypeSchemeId");
            }
            rows.put(row("id", p.optString("id"), "objectNameId", "Property",
                    "RegionId", p.optString("regionId"),
                    "Customer", corp != null && "1".equals(corp.optString("Customer")) ? "1" : "0",
                    "ProblemTypeSchemeId", scheme,
                    "PropertyId", p.optString("id"),
                    "AddressId", a.optString("id"),
                    "Postalcode", a.optString("postalReference"),
                    "Number", a.optString("nr"),
                    "Letter", a.optString("addressLetter"),
                    "Addition", a.optString("addressAddition"),
                    "Street", a.optString("address"),
                    "City", a.optString("city"),
                    "TenantPersonId", p.optString("tenantPersonId"),
                    "TenantContactId", p.optString("tenantContactId"),
                    "Indication", p.optString("indication")));
        }
    }

    /** DAGWS-003 (no filter) and DAGWS-004 (contactId = corporation id, or regionId). */
    private void corporations(Map<String, String> f, JSONArray rows) throws JSONException {
        for (JSONObject c : corporations) {
            if (f.containsKey("contactid") && !c.optString("id").equals(f.get("contactid"))) {
                continue;
            }
            if (f.containsKey("regionid") && !c.optString("RegionId").equals(f.get("regionid"))) {
                continue;
            }
            rows.put(copy(c, "Corporation", "id", "Name", "Street", "Number", "Postalcode", "City",
                    "RegionId", "Customer", "OverCorporatie", "Logo", "Aboutlogo", "Homelogo"));
        }
    }

    /** DAGWS-005: the top-level problem types of a scheme. */
    private void problemTypesTop(Map<String, String> f, JSONArray rows) throws JSONException {
        String scheme = f.get("problemtypeschemeid");
        for (JSONObject t : problemTypes) {
            if (!t.optString("Parent").isEmpty()) {
                continue;
            }
            if (scheme != null && !contains(t.optJSONArray("Schemes"), scheme)) {
                continue;
            }
            rows.put(copy(t, "ProblemType", "id", "Name", "Reference"));
        }
    }

    /** DAGWS-006: the children of parentProblemTypeId. */
    private void problemTypesChildren(Map<String, String> f, JSONArray rows) throws JSONException {
        String parent = f.get("parentproblemtypeid");
        if (parent == null) {
            return;
        }
        for (JSONObject t : problemTypes) {
            if (t.optString("Parent").equals(parent.trim())) {
                rows.put(copy(t, "ProblemType", "id", "Name", "Reference"));
            }
        }
    }

    /** DAGWS-007: the outcome of one request, from its problem type's bottom entry. */
    private void requestOutcome(Map<String, String> f, JSONArray rows) throws JSONException {
        JSONObject r = store("Request").get(f.get("requestid"));
        if (r == null) {
            return;
        }
        JSONObject leaf = problemTypeById.get(r.optString("problemTypeId"));
        if (leaf == null) {
            return;
        }
        JSONObject supplier = supplierById.get(leaf.optString("Supplier"));
        rows.put(row("id", r.optString("id"), "objectNameId", "Request",
                "PlanWorkorder", "1".equals(leaf.optString("PlanWorkorder")) ? "1" : "0",
                "MessageText", leaf.optString("MessageText"),
                "CommonArea", isCommonArea(leaf.optString("id")) ? "1" : "0",
                "Supplier", leaf.optString("Supplier"),
                "SupplierName", supplier == null ? "" : supplier.optString("Name")));
    }

    /** DAGWS-002: one row per date in [start, end). */
    private void dayAvailability(Map<String, String> f, JSONArray rows) throws JSONException {
        JSONObject supplier = supplierById.get(f.get("supplier"));
        LocalDate start = parseDate(f.get("start"));
        LocalDate end = parseDate(f.get("end"));
        if (start == null || end == null) {
            return;
        }
        LocalDate today = LocalDate.now();
        int days = 0;
        for (LocalDate d = start; d.isBefore(end) && days < 400; d = d.plusDays(1), days++) {
            int capacity = 0;
            int count = 0;
            boolean free = false;
            if (supplier != null && isWorkday(d)) {
                for (JSONObject block : list(supplier.optJSONArray("Blocks"))) {
                    int cap = toInt(block.optString("Capacity"));
                    int booked = booked(supplier.optString("id"), d, block.optString("Block"), null);
                    capacity += cap;
                    count += booked;
                    free |= booked < cap;
                }
            }
            boolean available = free && d.isAfter(today);
            rows.put(row("id", formatDate(d), "objectNameId", "DayAvailability",
                    "Available", available ? "1" : "0",
                    "Capacity", String.valueOf(capacity),
                    "Count", String.valueOf(count),
                    "Date", formatDate(d)));
        }
    }

    /** DAGWS-008: the supplier's time blocks on one date. */
    private void timeAvailability(Map<String, String> f, JSONArray rows) throws JSONException {
        JSONObject supplier = supplierById.get(f.get("supplier"));
        LocalDate date = parseDate(f.get("date"));
        if (supplier == null || date == null) {
            return;
        }
        boolean dayOpen = isWorkday(date) && date.isAfter(LocalDate.now());
        for (JSONObject block : list(supplier.optJSONArray("Blocks"))) {
            int cap = toInt(block.optString("Capacity"));
            int booked = booked(supplier.optString("id"), date, block.optString("Block"), null);
            rows.put(row("id", block.optString("Block"), "objectNameId", "TimeAvailability",
                    "Available", dayOpen && booked < cap ? "1" : "0",
                    "Capacity", String.valueOf(cap),
                    "Count", String.valueOf(booked),
                    "Block", block.optString("Block"),
                    "BlockStart", block.optString("BlockStart"),
                    "BlockEnd", block.optString("BlockEnd")));
        }
    }

    /** DAGWS-016 (residence) / DAGWS-017 (common areas of the building): requests not (yet) planned. */
    private void requestList(Map<String, String> f, boolean commonArea, JSONArray rows) throws JSONException {
        for (JSONObject r : requestsOf(f.get("propertyid"), commonArea)) {
            if (activeWorkOrder(r.optString("id")) != null) {
                continue; // listed as a work order (DAGWS-009/010) instead
            }
            rows.put(row("id", r.optString("id"), "objectNameId", "Request",
                    "RequestId", r.optString("id"),
                    "Reference", reference(r),
                    "Problemtype", problemPath(r.optString("problemTypeId")),
                    "Status", r.optString("status"),
                    "MessageText", r.optString("description"),
                    "SubmitDate", r.optString("submitDate")));
        }
    }

    /** DAGWS-009 (residence) / DAGWS-010 (common areas of the building): work orders. */
    private void workOrderList(Map<String, String> f, boolean commonArea, JSONArray rows) throws JSONException {
        for (JSONObject r : requestsOf(f.get("propertyid"), commonArea)) {
            for (JSONObject wo : store("WorkOrder").values()) {
                if (!wo.optString("requestId").equals(r.optString("id"))) {
                    continue;
                }
                String[] slot = slot(wo);
                rows.put(row("id", wo.optString("id"), "objectNameId", "WorkOrder",
                        "RequestId", r.optString("id"),
                        "Meldingsreferentie", reference(r),
                        "Probleemtype", problemPath(r.optString("problemTypeId")),
                        "Meldingsdatum", r.optString("submitDate"),
                        "WorkorderId", wo.optString("id"),
                        "Werkorderstatus", workOrderStatus(wo),
                        "Werkorderstart", slot[0],
                        "Werkordereinde", slot[1]));
            }
        }
    }

    /** DAGWS-018: one work order by workOrderId. */
    private void workOrder(Map<String, String> f, JSONArray rows) throws JSONException {
        JSONObject wo = store("WorkOrder").get(f.get("workorderid"));
        if (wo == null) {
            return;
        }
        JSONObject r = store("Request").get(wo.optString("requestId"));
        String[] slot = slot(wo);
        JSONObject supplier = r == null ? null : supplierOf(r);
        rows.put(row("id", wo.optString("id"), "objectNameId", "WorkOrder",
                "Leverancier", supplier == null ? "" : supplier.optString("Name"),
                "Probleemtype", r == null ? "" : problemPath(r.optString("problemTypeId")),
                "Meldingsdatum", r == null ? "" : r.optString("submitDate"),
                "RequestId", wo.optString("requestId"),
                "Meldingsreferentie", r == null ? "" : reference(r),
                "Meldtekst", r == null ? "" : r.optString("description"),
                "Werkorderstatus", workOrderStatus(wo),
                "Werkorderstart", slot[0],
                "Werkordereinde", slot[1]));
    }

    private void afterSales(JSONArray rows) throws JSONException {
        for (JSONObject a : afterSales) {
            rows.put(copy(a, "AfterSale", "id", "Code", "CodetypeId", "Naam"));
        }
    }

    private void offices(Map<String, String> f, JSONArray rows) throws JSONException {
        for (JSONObject o : offices) {
            if (o.optString("contactId").equals(f.get("contactid"))) {
                rows.put(copy(o, "Office", "id", "Accessibility", "City", "Name", "Number", "Openinghours",
                        "Phone", "PoCity", "PoNumber", "PoPostalcode", "PoStreet", "Postalcode", "Street",
                        "Website"));
            }
        }
    }

    private void emergencies(Map<String, String> f, JSONArray rows) throws JSONException {
        int n = 0;
        for (JSONObject e : emergencies) {
            n++;
            if (e.optString("contactId").equals(f.get("contactid"))) {
                JSONObject row = copy(e, "Emergency", "Rolecode", "Rolename", "Subname", "Suppliername",
                        "Supplierphone");
                row.put("id", String.valueOf(n));
                rows.put(row);
            }
        }
    }

    private void generalInfo(JSONArray rows) throws JSONException {
        rows.put(row("id", "1", "objectNameId", "GeneralInfo",
                "GeneralInfo", generalInfo.optString("GeneralInfo"),
                "TermsConditions", generalInfo.optString("TermsConditions")));
    }

    // ---------------------------------------------------------------------------------------
    // Creates: {"id":"<new id>"}
    // ---------------------------------------------------------------------------------------

    synchronized JSONObject createAddress() throws JSONException {
        JSONObject a = newObject("Address");
        for (String k : new String[] {"postalReference", "nr", "addressLetter", "addressAddition", "address", "city"}) {
            a.put(k, "");
        }
        return new JSONObject().put("id", a.getString("id"));
    }

    /** A new property gets its own (empty) tenant contact and person, which registration then PUTs. */
    synchronized JSONObject createProperty() throws JSONException {
        JSONObject contact = newObject("Contact").put("email", "").put("phone", "");
        JSONObject person = newObject("Person").put("firstName", "").put("lastName", "").put("prefix", "")
                .put("genderCode", "").put("encDateBirthDate", "");
        JSONObject p = newObject("Property");
        p.put("regionId", "").put("addressId", "")
                .put("tenantContactId", contact.getString("id"))
                .put("tenantPersonId", person.getString("id"))
                .put("problemTypeSchemeId", "").put("indication", "");
        return new JSONObject().put("id", p.getString("id"));
    }

    synchronized JSONObject createRequest(String folder) throws JSONException {
        JSONObject r = newObject("Request");
        r.put("categoryFolderId", folder).put("instanceId", "").put("problemTypeId", "")
                .put("description", "").put("submitDate", formatDateTime(LocalDateTime.now()))
                .put("status", "draft");
        return new JSONObject().put("id", r.getString("id"));
    }

    synchronized JSONObject createWorkOrder(String folder) throws JSONException {
        JSONObject wo = newObject("WorkOrder");
        wo.put("categoryFolderId", folder).put("requestId", "").put("dagmaat-DeviceToken", "")
                .put("dagmaat-WoPlannedDate", "").put("dagmaat-WoPlannedBlock", "")
                .put("dagmaat-PrpSatfacCodeTypeId", "").put("status", "draft");
        return new JSONObject().put("id", wo.getString("id"));
    }

    // ---------------------------------------------------------------------------------------
    // Updates: {"objectName":..,"objects":[{"id":..,..}]} -> {"response":"none"} or an error text
    // ---------------------------------------------------------------------------------------

    synchronized JSONObject update(JSONObject body) throws JSONException {
        String kind = body.optString("objectName");
        if (!KINDS.contains(kind)) {
            return response("Onbekend objecttype: " + kind);
        }
        JSONArray list = body.optJSONArray("objects");
        if (list == null || list.length() == 0) {
            return response("Geen objecten");
        }
        // check all first, then apply, so a refused update changes nothing
        for (int i = 0; i < list.length(); i++) {
            String problem = check(kind, list.getJSONObject(i));
            if (problem != null) {
                return response(problem);
            }
        }
        for (int i = 0; i < list.length(); i++) {
            apply(kind, list.getJSONObject(i));
        }
        return response("none");
    }

    private String check(String kind, JSONObject in) throws JSONException {
        JSONObject target = store(kind).get(in.optString("id"));
        if (target == null) {
            return kind + " " + in.optString("id") + " bestaat niet";
        }
        if ("Request".equals(kind)) {
            if (in.has("problemTypeId") && !isLeaf(in.optString("problemTypeId"))) {
                return "Onbekend probleemtype: " + in.optString("problemTypeId");
            }
            if (in.has("instanceId") && store("Property").get(in.optString("instanceId")) == null) {
                return "Onbekende woning: " + in.optString("instanceId");
            }
            if ("cancelled".equals(target.optString("status"))) {
                return "Melding is geannuleerd";
            }
        }
        if ("WorkOrder".equals(kind)) {
            if ("cancelled".equals(target.optString("status"))) {
                return "Werkorder is geannuleerd";
            }
            JSONObject merged = new JSONObject(target.toString());
            for (Iterator<String> it = in.keys(); it.hasNext();) {
                String k = it.next();
                merged.put(k, in.optString(k));
            }
            JSONObject request = store("Request").get(merged.optString("requestId"));
            if (in.has("requestId") && request == null) {
                return "Onbekende melding: " + in.optString("requestId");
            }
            if (in.has("dagmaat-WoPlannedDate") || in.has("dagmaat-WoPlannedBlock")) {
                String problem = checkSlot(merged, request);
                if (problem != null) {
                    return problem;
                }
            }
            if (in.has("dagmaat-PrpSatfacCodeTypeId") && !in.optString("dagmaat-PrpSatfacCodeTypeId").isEmpty()
                    && !isAfterSalesCode(in.optString("dagmaat-PrpSatfacCodeTypeId"))) {
                return "Onbekende tevredenheidscode: " + in.optString("dagmaat-PrpSatfacCodeTypeId");
            }
        }
        return null;
    }

    /** A planned slot needs a request with a supplier, a known date and block, and room in the block. */
    private String checkSlot(JSONObject wo, JSONObject request) {
        if (request == null) {
            return "Werkorder heeft geen melding";
        }
        JSONObject supplier = supplierOf(request);
        if (supplier == null) {
            return "Melding heeft geen leverancier";
        }
        LocalDate date = parseDate(wo.optString("dagmaat-WoPlannedDate"));
        if (date == null) {
            return "Ongeldige datum: " + wo.optString("dagmaat-WoPlannedDate");
        }
        JSONObject block = block(supplier, wo.optString("dagmaat-WoPlannedBlock"));
        if (block == null) {
            return "Onbekend tijdvak: " + wo.optString("dagmaat-WoPlannedBlock");
        }
        int booked = booked(supplier.optString("id"), date, block.optString("Block"), wo.optString("id"));
        if (booked >= toInt(block.optString("Capacity"))) {
            return "Tijdvak is vol";
        }
        return null;
    }

    private void apply(String kind, JSONObject in) throws JSONException {
        JSONObject target = store(kind).get(in.optString("id"));
        for (Iterator<String> it = in.keys(); it.hasNext();) {
            String k = it.next();
            if (!"id".equals(k)) {
                target.put(k, in.optString(k));
            }
        }
        if ("Request".equals(kind) && "draft".equals(target.optString("status"))
                && !target.optString("instanceId").isEmpty() && isLeaf(target.optString("problemTypeId"))) {
            target.put("status", "submitted");
        }
        if ("WorkOrder".equals(kind) && !target.optString("dagmaat-WoPlannedDate").isEmpty()
                && !target.optString("dagmaat-WoPlannedBlock").isEmpty()) {
            target.put("status", "planned");
        }
    }

    /** PUT workorder/<id>/cancel: the work order and its request are cancelled and leave all lists. */
    synchronized JSONObject cancel(String id) throws JSONException {
        JSONObject wo = store("WorkOrder").get(id);
        if (wo == null) {
            return response("Werkorder " + id + " bestaat niet");
        }
        if ("cancelled".equals(wo.optString("status"))) {
            return response("Werkorder is al geannuleerd");
        }
        wo.put("status", "cancelled");
        JSONObject r = store("Request").get(wo.optString("requestId"));
        if (r != null) {
            r.put("status", "cancelled");
        }
        notifications.removeIf(n -> n.optString("woid").equals(id));
        return response("none");
    }

    synchronized JSONObject upload(String requestId, String fileName, String contentType, byte[] bytes)
            throws JSONException {
        if (store("Request").get(requestId) == null) {
            return error("Melding " + requestId + " bestaat niet");
        }
        String id = String.valueOf(nextUploadId++);
        uploads.computeIfAbsent(requestId, k -> new ArrayList<>())
                .add(new Upload(id, fileName, contentType, bytes));
        return new JSONObject().put("ids", id);
    }

    // ---------------------------------------------------------------------------------------
    // Notifications (form bodies, plain-text answers)
    // ---------------------------------------------------------------------------------------

    synchronized String notificationCreate(Map<String, String> form) throws JSONException {
        String woid = form.getOrDefault("woid", "");
        String token = form.getOrDefault("token", "");
        if (store("WorkOrder").get(woid) == null) {
            return "ERROR: werkorder " + woid + " bestaat niet";
        }
        notifications.removeIf(n -> n.optString("woid").equals(woid) && n.optString("token").equals(token));
        notifications.add(new JSONObject().put("woid", woid)
                .put("platform", form.getOrDefault("platform", "")).put("token", token));
        return "OK";
    }

    /** The token's work orders whose slot has ended and that have no after-sales code yet: "[id, id]". */
    synchronized String notificationGet(Map<String, String> form) {
        String token = form.getOrDefault("token", "");
        LocalDateTime now = LocalDateTime.now();
        List<Integer> numeric = new ArrayList<>();
        List<String> other = new ArrayList<>();
        for (JSONObject n : notifications) {
            if (!n.optString("token").equals(token)) {
                continue;
            }
            String woid = n.optString("woid");
            JSONObject wo = store("WorkOrder").get(woid);
            if (wo == null || "cancelled".equals(wo.optString("status"))
                    || !wo.optString("dagmaat-PrpSatfacCodeTypeId").isEmpty()) {
                continue;
            }
            LocalDateTime end = slotTime(wo, false);
            if (end == null || !end.isBefore(now) || numeric.contains(toInt(woid)) || other.contains(woid)) {
                continue;
            }
            if (woid.matches("\\d+")) {
                numeric.add(Integer.parseInt(woid));
            } else {
                other.add(woid);
            }
        }
        numeric.sort(null);
        List<String> all = new ArrayList<>();
        for (Integer i : numeric) {
            all.add(String.valueOf(i));
        }
        all.addAll(other);
        return "[" + String.join(", ", all) + "]";
    }

    synchronized String notificationDelete(Map<String, String> form) {
        String woid = form.getOrDefault("woid", "");
        notifications.removeIf(n -> n.optString("woid").equals(woid));
        return "OK";
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private LinkedHashMap<String, JSONObject> store(String kind) {
        LinkedHashMap<String, JSONObject> s = objects.get(kind);
        return s == null ? new LinkedHashMap<>() : s;
    }

    private JSONObject newObject(String kind) throws JSONException {
        int id = nextId.get(kind);
        nextId.put(kind, id + 1);
        JSONObject o = new JSONObject().put("id", String.valueOf(id));
        objects.get(kind).put(String.valueOf(id), o);
        return o;
    }

    /** Requests of the property (residence), or common-area requests of any property in its building. */
    private List<JSONObject> requestsOf(String propertyId, boolean commonArea) {
        List<JSONObject> result = new ArrayList<>();
        JSONObject property = store("Property").get(propertyId);
        if (property == null) {
            return result;
        }
        String building = buildingKey(property);
        for (JSONObject r : store("Request").values()) {
            String typeId = r.optString("problemTypeId");
            if (commonArea != isCommonArea(typeId)) {
                continue;
            }
            if (commonArea) {
                JSONObject other = store("Property").get(r.optString("instanceId"));
                if (other == null || !building.equals(buildingKey(other))) {
                    continue;
                }
            } else if (!r.optString("instanceId").equals(propertyId)) {
                continue;
            }
            result.add(r);
        }
        return result;
    }

    /** Same postal code and house number = same building (the letters and additions differ). */
    private String buildingKey(JSONObject property) {
        JSONObject a = store("Address").get(property.optString("addressId"));
        if (a == null) {
            return "property:" + property.optString("id");
        }
        return normPostal(a.optString("postalReference")) + "|" + a.optString("nr").trim().toUpperCase(Locale.ROOT);
    }

    private JSONObject activeWorkOrder(String requestId) {
        for (JSONObject wo : store("WorkOrder").values()) {
            if (wo.optString("requestId").equals(requestId)) {
                String status = workOrderStatus(wo);
                if (!"cancelled".equals(status) && !"draft".equals(status)) {
                    return wo;
                }
            }
        }
        return null;
    }

    /** draft (no slot yet) / sent (planned, slot ahead) / closed (slot ended) / cancelled. */
    private String workOrderStatus(JSONObject wo) {
        String stored = wo.optString("status");
        if ("cancelled".equals(stored)) {
            return "cancelled";
        }
        if (!stored.isEmpty() && !"draft".equals(stored) && !"planned".equals(stored)) {
            return stored; // an explicit status from the seed data
        }
        LocalDateTime end = slotTime(wo, false);
        if (wo.optString("dagmaat-WoPlannedDate").isEmpty() || end == null) {
            return "draft";
        }
        return end.isBefore(LocalDateTime.now()) ? "closed" : "sent";
    }

    /** {start, end} as "d-m-yyyy H:mm", or {"", ""} while not planned. */
    private String[] slot(JSONObject wo) {
        LocalDateTime start = slotTime(wo, true);
        LocalDateTime end = slotTime(wo, false);
        if (start == null || end == null) {
            return new String[] {"", ""};
        }
        return new String[] {formatDateTime(start), formatDateTime(end)};
    }

    private LocalDateTime slotTime(JSONObject wo, boolean start) {
        LocalDate date = parseDate(wo.optString("dagmaat-WoPlannedDate"));
        JSONObject request = store("Request").get(wo.optString("requestId"));
        JSONObject supplier = request == null ? null : supplierOf(request);
        JSONObject block = supplier == null ? null : block(supplier, wo.optString("dagmaat-WoPlannedBlock"));
        if (date == null || block == null) {
            return null;
        }
        LocalTime time = parseTime(block.optString(start ? "BlockStart" : "BlockEnd"));
        return time == null ? null : date.atTime(time);
    }

    /** Work orders (not cancelled) of this supplier on this date and block, leaving out one id. */
    private int booked(String supplierId, LocalDate date, String blockCode, String exceptId) {
        int count = 0;
        for (JSONObject wo : store("WorkOrder").values()) {
            if ("cancelled".equals(wo.optString("status")) || wo.optString("id").equals(exceptId)) {
                continue;
            }
            if (!blockCode.equals(wo.optString("dagmaat-WoPlannedBlock"))
                    || !date.equals(parseDate(wo.optString("dagmaat-WoPlannedDate")))) {
                continue;
            }
            JSONObject request = store("Request").get(wo.optString("requestId"));
            JSONObject supplier = request == null ? null : supplierOf(request);
            if (supplier != null && supplier.optString("id").equals(supplierId)) {
                count++;
            }
        }
        return count;
    }

    private JSONObject supplierOf(JSONObject request) {
        JSONObject leaf = problemTypeById.get(request.optString("problemTypeId"));
        return leaf == null ? null : supplierById.get(leaf.optString("Supplier"));
    }

    private static JSONObject block(JSONObject supplier, String code) {
        for (JSONObject b : list(supplier.optJSONArray("Blocks"))) {
            if (b.optString("Block").equals(code)) {
                return b;
            }
        }
        return null;
    }

    private JSONObject corporationByRegion(String regionId) {
        for (JSONObject c : corporations) {
            if (!regionId.isEmpty() && c.optString("RegionId").equals(regionId)) {
                return c;
            }
        }
        return null;
    }

    private boolean isLeaf(String typeId) {
        JSONObject t = problemTypeById.get(typeId);
        if (t == null) {
            return false;
        }
        for (JSONObject other : problemTypes) {
            if (other.optString("Parent").equals(typeId)) {
                return false;
            }
        }
        return true;
    }

    /** A type is a common-area type if it or any type above it says CommonArea "1". */
    private boolean isCommonArea(String typeId) {
        JSONObject t = problemTypeById.get(typeId);
        for (int guard = 0; t != null && guard < 10; guard++) {
            if ("1".equals(t.optString("CommonArea"))) {
                return true;
            }
            t = problemTypeById.get(t.optString("Parent"));
        }
        return false;
    }

    /** "Keuken - Aanrecht - Kraan - Kraan lekt". */
    private String problemPath(String typeId) {
        List<String> names = new ArrayList<>();
        JSONObject t = problemTypeById.get(typeId);
        for (int guard = 0; t != null && guard < 10; guard++) {
            names.add(0, t.optString("Name").replace("/ ", "/"));
            t = problemTypeById.get(t.optString("Parent"));
        }
        return String.join(" - ", names);
    }

    private static String reference(JSONObject request) {
        return "MLD-" + request.optString("id");
    }

    private boolean isAfterSalesCode(String code) {
        for (JSONObject a : afterSales) {
            if (a.optString("CodetypeId").equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** filterFields/filterValues as a map with lower-case field names; unequal lengths give none. */
    private static Map<String, String> filters(JSONObject body) {
        Map<String, String> f = new HashMap<>();
        JSONArray fields = body.optJSONArray("filterFields");
        JSONArray values = body.optJSONArray("filterValues");
        if (fields == null || values == null || fields.length() != values.length()) {
            return f;
        }
        for (int i = 0; i < fields.length(); i++) {
            Object v = values.opt(i);
            f.put(fields.optString(i).toLowerCase(Locale.ROOT),
                    v == null || v == JSONObject.NULL ? "" : v.toString().trim());
        }
        return f;
    }

    private static boolean isWorkday(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    /** "d-m-yyyy" (also zero-padded, or a two-digit year as 20yy); null if it is not a date. */
    static LocalDate parseDate(String s) {
        if (s == null) {
            return null;
        }
        String[] p = s.trim().split(" ")[0].split("-");
        if (p.length != 3) {
            return null;
        }
        try {
            int year = Integer.parseInt(p[2]);
            if (p[2].length() <= 2) {
                year += 2000;
            }
            return LocalDate.of(year, Integer.parseInt(p[1]), Integer.parseInt(p[0]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static LocalTime parseTime(String s) {
        String[] p = s.trim().split(":");
        try {
            return LocalTime.of(Integer.parseInt(p[0]), p.length > 1 ? Integer.parseInt(p[1]) : 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String formatDate(LocalDate d) {
        return d.getDayOfMonth() + "-" + d.getMonthValue() + "-" + d.getYear();
    }

    static String formatDateTime(LocalDateTime t) {
        return formatDate(t.toLocalDate()) + " " + t.getHour() + ":" + String.format(Locale.ROOT, "%02d", t.getMinute());
    }

    private static String normPostal(String s) {
        return s.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                result.add(o);
            }
        }
        return result;
    }

    /** A row from key/value pairs; every value a string, never null. */
    private static JSONObject row(String... keyValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return o;
    }

    /** A row with the given keys of a seed object (as strings) and its objectNameId. */
    private static JSONObject copy(JSONObject from, String objectName, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("objectNameId", objectName);
        for (String k : keys) {
            o.put(k, from.optString(k));
        }
        return o;
    }

    static JSONObject response(String text) throws JSONException {
        return new JSONObject().put("response", text);
    }

    static JSONObject error(String text) throws JSONException {
        return new JSONObject().put("error", text);
    }
}
