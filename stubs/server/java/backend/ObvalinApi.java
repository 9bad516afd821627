/*
 * Stand-in for the task SDK's (obvalin) server endpoints, part of the backend stand-in (see
 * BackendServer). State: the "obvalin" area, seeded from stubs/server/data/obvalin.json (agents,
 * tasks, templates, notifications, translations). Every answer is the SDK's envelope
 * {status, message, data}, computed from the request and that state: 200 success, 201 refused,
 * 101 unknown access token or key, 100 missing parameter.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ObvalinApi implements BackendServer.Api {

    private static final String FILES = "/obvalin/file";
    /** Statuses after which a task can't change any more (SUCCESSFUL..CANCELED, DELETED). */
    private static final int FIRST_DONE = 6;

    private BackendServer server;
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    @Override
    public void register(BackendServer server) {
        this.server = server;
        // session
        server.route("/checkFleetDetails", this::checkFleetDetails);
        server.route("/addAgent", this::addAgent);
        server.route("/fleetAccessTokenLogin", this::login);
        server.route("/changeFleetStatus", this::changeFleetStatus);
        server.route("/fleetLogout", this::logout);
        server.route("/updateFleetLocation", this::updateFleetLocation);
        server.route("/updateOnDutyLocation", this::updateOnDutyLocation);
        server.route("/getPathForDate", this::pathForDate);
        server.route("/authenticateFaceImage", this::authenticateFace);
        server.route("/getSupportEmail", r -> withAgent(r, a -> ok(object("support_email", data().get("support_email")))));
        server.route("/getTranslations", this::translations);
        server.route("/getTemplates", this::templates);
        // tasks
        server.route("/viewTaskForDate", this::tasksForDate);
        server.route("/viewTasksForMonth", this::tasksForMonth);
        server.route("/viewTaskViaId", r -> withTask(r, (a, t) -> ok(list(t))));
        server.route("/getNewTasks", r -> withAgent(r, a -> ok(object("new_tasks", groups(newTasks(null))))));
        server.route("/getFreelancerJobForDate", this::freelancerTasks);
        server.route("/declineFreelancerJob", this::declineFreelancer);
        server.route("/getRelatedTask", this::relatedTasks);
        server.route("/changeJobStatus", this::changeJobStatus);
        server.route("/agentChangeJobStatus", this::changeJobStatus);
        server.route("/verifyTaskOtp", this::verifyOtp);
        server.route("/scanTasks", this::scanTask);
        server.route("/createTask", this::createTask);
        server.route("/editTask", this::editTask);
        server.route("/addTaskDetails", this::addTaskDetail);
        server.route("/updateTaskDetail", this::updateTaskDetail);
        server.route("/deleteTaskDetail", this::deleteTaskDetail);
        server.route("/updateCustomFields", this::updateCustomField);
        server.route("/updateTableFields", this::updateTableField);
        server.route("/getImageUrl", r -> fileAnswer(r, "image_url"));
        server.route("/getDocumentUrl", r -> withAgent(r, a -> fileAnswer(r, "ref_doc")));
        server.route("/uploadUserRating", this::rating);
        server.route("/makeMaskCall", r -> withTask(r, (a, t) -> ok(object("calling", str(t, "customer_phone")))));
        server.route("/getExtras", this::extras);
        server.route("/exportJobPdf", this::exportPdf);
        server.route("/fetchJobReport", this::jobReport);
        server.route("/updateOfflineData", this::offlineData);
        // maps proxy
        server.route("/directions", this::directions);
        // wallet and schedule screens
        server.route("/getWallets", r -> withAgent(r, this::wallets));
        server.route("/getWalletTransactions", r -> withAgent(r, this::walletTransactions));
        server.route("/getAvailability", r -> withAgent(r, this::availability));
        server.route(FILES, r -> {
            byte[] bytes = files.get(r.get("name"));
            return bytes == null ? BackendServer.Reply.json(404, error(201, "No such file"))
                    : new BackendServer.Reply(200, "application/octet-stream", bytes);
        });
    }

    /* ---------- envelope ---------- */

    private interface AgentHandler {
        Object handle(JsonObject agent) throws Exception;
    }

    private interface TaskHandler {
        Object handle(JsonObject agent, JsonObject task) throws Exception;
    }

    private static JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("message", "Success");
        answer.add("data", BackendServer.GSON.toJsonTree(data));
        return answer;
    }

    private static JsonObject error(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        answer.add("data", new JsonObject());
        return answer;
    }

    private JsonObject data() {
        return server.area("obvalin");
    }

    private JsonArray array(String name) {
        if (!data().has(name)) {
            data().add(name, new JsonArray());
        }
        return data().getAsJsonArray(name);
    }

    /** The tasks; each carries a fields object, empty or not, as the app expects of the server. */
    private JsonArray tasks() {
        for (JsonElement e : array("tasks")) {
            if (!e.getAsJsonObject().has("fields")) {
                e.getAsJsonObject().add("fields", new JsonObject());
            }
        }
        return array("tasks");
    }

    private Object withAgent(BackendServer.Request r, AgentHandler handler) throws Exception {
        String token = r.get("access_token");
        if (token == null || token.isEmpty()) {
            return error(100, "Parameter missing: access_token");
        }
        for (JsonElement e : array("agents")) {
            if (token.equals(str(e.getAsJsonObject(), "access_token"))) {
                return handler.handle(e.getAsJsonObject());
            }
        }
        return error(101, "Session expired: invalid access token");
    }

    private Object withTask(BackendServer.Request r, TaskHandler handler) throws Exception {
        return withAgent(r, agent -> {
            JsonObject task = task(r.get("job_id"));
            if (task == null) {
                return error(501, "This task has been deleted");
            }
            String owner = str(task, "fleet_id");
            if (!owner.isEmpty() && !owner.equals(str(agent, "fleet_id"))) {
                return error(201, "This task belongs to another agent");
            }
            return handler.handle(agent, task);
        });
    }

    /* ---------- session ---------- */

    private Object checkFleetDetails(BackendServer.Request r) {
        if (!str(data(), "api_key").equals(r.get("api_key"))) {
            return error(101, "Invalid api key");
        }
        JsonObject agent = find(array("agents"), "phone", r.get("phone_number"));
        if (agent == null) {
            return error(201, "No agent with this phone number");
        }
        return ok(object("fleet_details", object("access_token", str(agent, "access_token"))));
    }

    private Object addAgent(BackendServer.Request r) {
        if (!str(data(), "api_key").equals(r.get("api_key"))) {
            return error(101, "Invalid api key");
        }
        String phone = r.get("phone");
        if (phone == null || phone.isEmpty() || r.get("username") == null) {
            return error(100, "Parameter missing: phone, username");
        }
        if (find(array("agents"), "phone", phone) != null) {
            return error(201, "An agent with this phone number exists");
        }
        JsonObject agent = new JsonObject();
        agent.addProperty("fleet_id", String.valueOf(nextId("agents", "fleet_id", 100)));
        agent.addProperty("access_token", "token-" + UUID.randomUUID());
        agent.addProperty("phone", phone);
        agent.addProperty("name", (r.get("first_name", "") + " " + r.get("last_name", "")).trim());
        agent.addProperty("email", r.get("email", ""));
        agent.addProperty("username", r.get("username"));
        agent.addProperty("transport_type", r.get("transport_type", "1"));
        agent.addProperty("team_id", r.get("team_id", ""));
        agent.addProperty("is_available", 0);
        agent.addProperty("layout_type", 1);
        array("agents").add(agent);
        return ok(fleetInfo(agent));
    }

    private Object login(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            agent.addProperty("device_token", r.get("device_token", ""));
            agent.addProperty("device_type", r.get("device_type", ""));
            agent.addProperty("app_version", r.get("app_version", ""));
            setLocation(agent, r.get("latitude"), r.get("longitude"));
            JsonObject login = new JsonObject();
            login.add("fleet_info", list(fleetInfo(agent)));
            login.add("popup", new JsonObject());
            return ok(login);
        });
    }

    private Object changeFleetStatus(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            String available = r.get("is_available");
            if (!"0".equals(available) && !"1".equals(available)) {
                return error(100, "Parameter missing: is_available");
            }
            agent.addProperty("is_available", Integer.parseInt(available));
            setLocation(agent, r.get("latitude"), r.get("longitude"));
            return ok(object("is_available", Integer.parseInt(available)));
        });
    }

    private Object logout(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            agent.addProperty("is_available", 0);
            agent.addProperty("device_token", "");
            return ok(object("fleet_id", str(agent, "fleet_id")));
        });
    }

    private Object updateFleetLocation(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            JsonArray points = JsonParser.parseString(r.get("location", "[]")).getAsJsonArray();
            if (!agent.has("path")) {
                agent.add("path", new JsonArray());
            }
            String now = now();
            for (JsonElement e : points) {
                JsonObject point = e.getAsJsonObject().deepCopy();
                if (!point.has("timestamp")) {
                    point.addProperty("timestamp", now);
                }
                agent.getAsJsonArray("path").add(point);
                setLocation(agent, str(point, "lat"), str(point, "lng"));
            }
            return ok(object("saved", points.size()));
        });
    }

    private Object updateOnDutyLocation(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            setLocation(agent, r.get("latitude"), r.get("longitude"));
            return ok(object("is_available", agent.get("is_available").getAsInt()));
        });
    }

    /** The agent's route on a date: its pings, the distance between them, hours, tasks completed. */
    private Object pathForDate(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            String date = r.get("date", "");
            JsonArray points = new JsonArray();
            double meters = 0;
            String first = null;
            String last = null;
            JsonObject previous = null;
            if (agent.has("path")) {
                for (JsonElement e : agent.getAsJsonArray("path")) {
                    JsonObject p = e.getAsJsonObject();
                    if (!str(p, "timestamp").startsWith(date)) {
                        continue;
                    }
                    points.add(object("lat", p.get("lat").getAsDouble(), "lng", p.get("lng").getAsDouble()));
                    if (previous != null) {
                        meters += distance(previous, p);
                    }
                    first = first == null ? str(p, "timestamp") : first;
                    last = str(p, "timestamp");
                    previous = p;
                }
            }
            int completed = 0;
            for (JsonObject task : tasksOf(agent)) {
                if (taskDate(task).equals(date) && status(task) == FIRST_DONE) {
                    completed++;
                }
            }
            double hours = first == null ? 0 : (parse(last).getTime() - parse(first).getTime()) / 3600000.0;
            JsonObject path = new JsonObject();
            path.addProperty("distance", Math.round(meters / 10) / 100.0);
            path.addProperty("distance_unit", str(agent, "distance_in").isEmpty() ? "KM" : str(agent, "distance_in"));
            path.addProperty("time_in_hour", Math.round(hours * 100) / 100.0);
            path.addProperty("completed_tasks", completed);
            path.add("path_history", points);
            return ok(path);
        });
    }

    private Object authenticateFace(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            if (!r.files.containsKey("fleet_image")) {
                return error(100, "Parameter missing: fleet_image");
            }
            // Only the agent's profile-image flag is checked here; the uploaded fleet_image is
            // never compared with a profile image, so any picture passes. A real face check would
            // match the two faces.
            if (num(agent, "face_profile_image") != 1) {
                return error(202, "Add a profile image first");
            }
            return ok(object("verified", 1));
        });
    }

    private Object translations(BackendServer.Request r) {
        JsonObject all = data().has("translations") ? data().getAsJsonObject("translations") : new JsonObject();
        String lang = r.get("lang", "en");
        return ok(all.has(lang) ? all.get(lang) : new JsonObject());
    }

    /** Template names of the agent's fleet for a layout type (0: every layout). */
    private Object templates(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            int layout = r.getInt("layout_type", 0);
            JsonArray names = new JsonArray();
            for (JsonElement e : array("templates")) {
                JsonObject t = e.getAsJsonObject();
                if (str(t, "fleet_id").equals(str(agent, "fleet_id")) && (layout == 0 || num(t, "layout_type") == layout)) {
                    names.add(str(t, "template_name"));
                }
            }
            return ok(names);
        });
    }

    /* ---------- tasks ---------- */

    private Object tasksForDate(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            String date = r.get("date");
            if (date == null) {
                return error(100, "Parameter missing: date");
            }
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonObject task : tasksOf(agent)) {
                if (taskDate(task).equals(date)) {
                    tasks.add(task);
                }
            }
            List<JsonObject> offers = newTasks(null);
            JsonObject day = new JsonObject();
            day.add("data", groups(tasks));
            day.add("routed_tasks", new JsonArray());
            day.add("new_tasks", groups(offers));
            day.addProperty("new_task_count", offers.size());
            day.add("polylines", new JsonArray());
            return ok(day);
        });
    }

    /**
     * Every day of the month (1-12) in order, with its total, completed and still open counts: the
     * home screen's calendar lays the answer onto the month's days one by one.
     */
    private Object tasksForMonth(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            String prefix = String.format(Locale.ENGLISH, "%04d-%02d", r.getInt("year", 0), r.getInt("month", 0));
            Map<String, int[]> days = new java.util.TreeMap<>();
            int month = r.getInt("month", 0);
            int length = month < 1 || month > 12 ? 0 : java.time.YearMonth.of(r.getInt("year", 0), month).lengthOfMonth();
            for (int day = 1; day <= length; day++) {
                days.put(String.format(Locale.ENGLISH, "%s-%02d", prefix, day), new int[2]);
            }
            for (JsonObject task : tasksOf(agent)) {
                String date = taskDate(task);
                if (date.startsWith(prefix)) {
                    int[] counts = days.computeIfAbsent(date, d -> new int[2]);
                    counts[0]++;
                    if (status(task) >= FIRST_DONE) {
                        counts[1]++;
                    }
                }
            }
            JsonArray answer = new JsonArray();
            days.forEach((date, c) -> {
                JsonObject day = object("date", date, "total_tasks", c[0], "completed_tasks", c[1]);
                day.addProperty("incomplete_tasks", c[0] - c[1]);
                answer.add(day);
            });
            return ok(answer);
        });
    }

    private Object freelancerTasks(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject task : newTasks(r.get("job_date"))) {
                if (!declinedBy(task, agent)) {
                    open.add(task);
                }
            }
            // Each open chain as its pickups and its deliveries (job_type 1), as the freelancer screen reads them.
            JsonArray chains = new JsonArray();
            for (JsonElement group : groups(open)) {
                JsonObject chain = new JsonObject();
                chain.add("pickups", new JsonArray());
                chain.add("deliveries", new JsonArray());
                for (JsonElement t : group.getAsJsonArray()) {
                    chain.getAsJsonArray(num(t.getAsJsonObject(), "job_type") == 1 ? "deliveries" : "pickups").add(t);
                }
                chains.add(chain);
            }
            return ok(object("freelancer_tasks", chains));
        });
    }

    private Object declineFreelancer(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            JsonObject task = task(r.get("job_id"));
            if (task == null || !str(task, "fleet_id").isEmpty()) {
                return error(201, "This task is no longer open");
            }
            if (!task.has("declined_by")) {
                task.add("declined_by", new JsonArray());
            }
            task.getAsJsonArray("declined_by").add(str(agent, "fleet_id"));
            return ok(object("job_id", num(task, "job_id")));
        });
    }

    private Object relatedTasks(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> {
            JsonArray related = new JsonArray();
            for (JsonElement e : tasks()) {
                if (str(e.getAsJsonObject(), "pickup_delivery_relationship").equals(str(task, "pickup_delivery_relationship"))) {
                    related.add(e);
                }
            }
            return ok(related);
        });
    }

    /** Moves a task to job_status; a completed task stays as it is. A freelancer task is taken. */
    private Object changeJobStatus(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> {
            int next = r.getInt("job_status", -1);
            if (next < 0) {
                return error(100, "Parameter missing: job_status");
            }
            if (status(task) >= FIRST_DONE) {
                return error(201, "This task is already completed");
            }
            if (str(task, "fleet_id").isEmpty()) {
                task.addProperty("fleet_id", str(agent, "fleet_id"));
                task.addProperty("new", false);
            }
            task.addProperty("job_status", String.valueOf(next));
            history(task, "state_changed", statusName(next) + (r.get("reason", "").isEmpty() ? "" : ": " + r.get("reason")));
            if (r.get("custom_fields") != null && r.get("custom_fields").startsWith("[")) {
                for (JsonElement e : JsonParser.parseString(r.get("custom_fields")).getAsJsonArray()) {
                    JsonObject f = e.getAsJsonObject();
                    setField(task, str(f, "label"), f.get("data"));
                }
            }
            return ok(task);
        });
    }

    private Object verifyOtp(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> str(task, "otp").equals(r.get("otp"))
                ? ok(object("job_id", num(task, "job_id"))) : error(201, "Wrong OTP"));
    }

    private Object scanTask(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            JsonObject task = find(tasks(), "barcode", r.get("barcode"));
            if (task == null) {
                return error(201, "No task has this barcode");
            }
            String owner = str(task, "fleet_id");
            if (!owner.isEmpty() && !owner.equals(str(agent, "fleet_id"))) {
                return error(201, "This task belongs to another agent");
            }
            task.addProperty("fleet_id", str(agent, "fleet_id"));
            if (status(task) == 0) {
                task.addProperty("job_status", "1");
            }
            task.addProperty("new", false);
            return ok(task);
        });
    }

    /**
     * One task per entry of the pickups, deliveries and appointments arrays; the answer lists the
     * tasks made under the same keys (only the kinds sent). Pickups and deliveries sent together
     * share one relationship.
     */
    private Object createTask(BackendServer.Request r) throws Exception {
        return withAgent(r, agent -> {
            boolean unassigned = "1".equals(r.get("auto_assign")) || "0".equals(r.get("fleet_id"));
            JsonObject answer = new JsonObject();
            String relationship = null;
            String[][] kinds = {{"pickups", "0"}, {"deliveries", "1"}, {"appointments", r.get("layout_type", "1")}};
            for (String[] kind : kinds) {
                String sent = r.get(kind[0], "");
                if (sent.isEmpty() || sent.equals("null")) continue;
                JsonArray made = new JsonArray();
                for (JsonElement e : JsonParser.parseString(sent).getAsJsonArray()) {
                    JsonObject in = e.getAsJsonObject();
                    long id = nextId("tasks", "job_id", 5000);
                    if (relationship == null) relationship = "rel-" + id;
                    String time = in.has("time") ? in.get("time").getAsString() : str(in, "start_time");
                    JsonObject task = new JsonObject();
                    task.addProperty("job_id", id);
                    task.addProperty("fleet_id", unassigned ? "" : str(agent, "fleet_id"));
                    task.addProperty("job_status", unassigned ? "0" : "1");
                    task.addProperty("job_type", kind[0].equals("appointments") ? Integer.parseInt(kind[1]) + 1 : Integer.parseInt(kind[1]));
                    task.addProperty("job_pickup_datetime", time);
                    task.addProperty("job_delivery_datetime", in.has("end_time") ? str(in, "end_time") : time);
                    task.addProperty("job_address", str(in, "address"));
                    task.addProperty("job_latitude", str(in, "latitude"));
                    task.addProperty("job_longitude", str(in, "longitude"));
                    task.addProperty("customer_username", str(in, "name"));
                    task.addProperty("customer_phone", str(in, "phone"));
                    task.addProperty("customer_email", str(in, "email"));
                    task.addProperty("job_description", str(in, "description"));
                    task.addProperty("template_name", str(in, "template_name"));
                    task.addProperty("pickup_delivery_relationship", relationship);
                    tasks().add(task);
                    made.add(object("job_id", String.valueOf(id)));
                }
                if (made.size() > 0) answer.add(kind[0], made);
            }
            return answer.size() == 0 ? error(100, "Parameter missing: pickups, deliveries or appointments") : ok(answer);
        });
    }

    private Object editTask(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> {
            if (status(task) >= FIRST_DONE) {
                return error(201, "This task is already completed");
            }
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                if (!p.getKey().equals("access_token") && !p.getKey().equals("job_id")) {
                    // has_pickup / has_delivery come as true/false; the app reads them back as 1/0
                    String value = p.getValue();
                    task.addProperty(p.getKey(), "true".equals(value) ? "1" : "false".equals(value) ? "0" : value);
                }
            }
            return ok(task);
        });
    }

    /** A note, image, barcode or signature added to a task's history. */
    private Object addTaskDetail(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> {
            String type = r.get("type");
            if (type == null) {
                return error(100, "Parameter missing: type");
            }
            String content = detailContent(r);
            JsonObject item = history(task, type, content);
            JsonObject answer = object("id", str(item, "id"), "description", content);
            return ok(answer);
        });
    }

    private Object updateTaskDetail(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> {
            JsonObject item = find(task.getAsJsonArray("task_history"), "id", r.get("id"));
            if (item == null) {
                return error(201, "No such detail");
            }
            String content = detailContent(r);
            item.addProperty("description", content);
            if (r.get("type") != null) {
                item.addProperty("type", r.get("type"));
            }
            return ok(object("id", str(item, "id"), "description", content));
        });
    }

    private Object deleteTaskDetail(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> {
            JsonArray items = task.has("task_history") ? task.getAsJsonArray("task_history") : new JsonArray();
            JsonObject item = find(items, "id", r.get("id"));
            if (item == null) {
                return error(201, "No such detail");
            }
            items.remove(item);
            return ok(object("id", r.get("id")));
        });
    }

    /** A custom field's new value (text, or a file whose URL becomes the value). */
    private Object updateCustomField(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> {
            // the app names the field custom_field_label and sends an uploaded file's URL as custom_url
            String label = r.get("custom_field_label", r.get("label"));
            if (label == null) {
                return error(100, "Parameter missing: custom_field_label");
            }
            String value = r.files.isEmpty() ? r.get("custom_url", r.get("data", "")) : store(r);
            JsonObject field = find(task.getAsJsonObject("fields").getAsJsonArray("custom_field"), "label", label);
            // a conditional field's child (child_label: the parent's value it shows under, item_label: its label) keeps its own value
            if (r.get("child_label") != null) {
                JsonObject child = field == null ? null : find(field.getAsJsonArray("child_items"), "value", r.get("child_label"));
                field = child == null ? null : find(child.getAsJsonArray("items"), "label", r.get("item_label"));
                if (field == null) {
                    return error(201, "No such field");
                }
            }
            JsonPrimitive kept = new JsonPrimitive(fileListValue(field, value, "delete".equals(r.get("status"))));
            if (r.get("child_label") != null) {
                field.add("fleet_data", kept);
                field.add("data", kept);
            } else {
                setField(task, label, kept);
            }
            JsonObject answer = ok(value);
            if (r.get("app_id") != null) {
                answer.addProperty("app_id", r.get("app_id"));
            }
            return answer;
        });
    }

    /** One cell of a table field (the sub-task screen's status buttons): body[row][col] takes the value sent. */
    private Object updateTableField(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> {
            JsonObject fields = task.getAsJsonObject("fields");
            JsonObject field = fields.has("custom_field") ? find(fields.getAsJsonArray("custom_field"), "label", r.get("custom_field_label")) : null;
            if (field == null) {
                return error(201, "No such table field");
            }
            JsonObject table = JsonParser.parseString(str(field, "data")).getAsJsonObject();
            table.getAsJsonArray("body").get(r.getInt("row", 0)).getAsJsonArray()
                    .get(r.getInt("col", 0)).getAsJsonObject().addProperty("val", r.get("data"));
            setField(task, str(field, "label"), new JsonPrimitive(table.toString()));
            return ok(r.get("data"));
        });
    }

    /**
     * The value a field keeps after a save: an image or document field holds the JSON list of its
     * files' URLs, which a save adds to and status=delete takes the sent URL out of; any other
     * field holds the value sent, and a delete of its value empties it.
     */
    private static String fileListValue(JsonObject field, String value, boolean delete) {
        String type = field == null ? "" : str(field, "data_type");
        String held = field == null ? "" : str(field, "data");
        if (!type.equals("Image") && !type.startsWith("Document")) {
            return delete ? (held.equals(value) ? "" : held) : value;
        }
        JsonArray urls = held.startsWith("[") ? JsonParser.parseString(held).getAsJsonArray() : new JsonArray();
        if (delete) {
            urls.remove(new JsonPrimitive(value));
        } else {
            urls.add(value);
        }
        return urls.size() == 0 ? "" : urls.toString();
    }

    /** A task detail's content: an uploaded file's URL, an image link, or the note's text. */
    private String detailContent(BackendServer.Request r) {
        if (!r.files.isEmpty()) {
            return store(r);
        }
        String image = r.get("image", "");
        return image.isEmpty() ? r.get("text", r.get("description", "")) : image;
    }

    /** An uploaded file's URL under the key the app reads it by (image_url, ref_doc). */
    private Object fileAnswer(BackendServer.Request r, String key) {
        return r.files.isEmpty() ? error(100, "Parameter missing: file") : ok(object(key, store(r)));
    }

    private Object rating(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> {
            // the app sends the rating bar's value, a float such as 4.0 or 3.5
            double rating;
            try {
                rating = Double.parseDouble(r.get("rating"));
            } catch (Exception e) {
                rating = 0;
            }
            if (rating < 1 || rating > 5) {
                return error(201, "Rating must be 1 to 5");
            }
            task.addProperty("customer_rating", rating);
            task.addProperty("customer_comment", r.get("comment", ""));
            return ok(object("customer_rating", rating));
        });
    }

    private Object extras(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> ok(object("invoice_html",
                "<html><body><h3>Invoice #" + num(task, "job_id") + "</h3><p>" + str(task, "customer_username")
                        + "</p><p>Total: " + str(task, "fare") + "</p></body></html>")));
    }

    private Object exportPdf(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> {
            String text = "Task " + num(task, "job_id") + " - " + str(task, "customer_username") + " - "
                    + statusName(status(task)) + " - fare " + str(task, "fare");
            String name = "job_" + num(task, "job_id") + ".pdf";
            files.put(name, pdf(text));
            return ok(server.url() + FILES + "?name=" + name);
        });
    }

    private Object jobReport(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> {
            JsonObject report = object("job_id", num(task, "job_id"), "total_fields", str(task, "fare"));
            report.addProperty("customer_rating", task.has("customer_rating") ? task.get("customer_rating").getAsInt() : 0);
            return ok(report);
        });
    }

    /**
     * One task's changes made offline (RealmOperations.syncPendingTask): job_id and data
     * {statuses: [{job_status, ...}], custom_field: [{custom_field_label, data}], ...}; statuses are
     * replayed in order while the task is still open, fields are set.
     */
    private Object offlineData(BackendServer.Request r) throws Exception {
        return withTask(r, (agent, task) -> {
            JsonObject data = JsonParser.parseString(r.get("data", "{}")).getAsJsonObject();
            for (JsonElement e : data.has("statuses") ? data.getAsJsonArray("statuses") : new JsonArray()) {
                JsonObject a = e.getAsJsonObject();
                if (status(task) < FIRST_DONE) {
                    task.addProperty("job_status", str(a, "job_status"));
                    history(task, "state_changed", statusName(num(a, "job_status")));
                }
            }
            for (JsonElement e : data.has("custom_field") ? data.getAsJsonArray("custom_field") : new JsonArray()) {
                JsonObject field = e.getAsJsonObject();
                setField(task, str(field, "custom_field_label"), field.get("data"));
            }
            return ok(object("job_id", str(task, "job_id")));
        });
    }

    /* ---------- maps proxy ---------- */

    /**
     * The route between the two points sent: the straight line between them, cut into ten legs, as
     * one path with its length in metres and its encoded polyline. The map provider named by
     * "options" (1 HERE, 2 Google, 3 Mapbox) needs its credentials; without options none is asked.
     */
    private Object directions(BackendServer.Request r) {
        JsonArray points;
        try {
            points = JsonParser.parseString(r.get("points", "")).getAsJsonArray();
        } catch (Exception e) {
            points = new JsonArray();
        }
        if (points.size() != 2) {
            return error(100, "Parameter missing: points (source and destination)");
        }
        String options = r.get("options", "");
        boolean credentials = options.isEmpty()
                || options.equals("1") && !r.get("app_id", "").isEmpty() && !r.get("app_code", "").isEmpty()
                || options.equals("2") && (!r.get("api_key", "").isEmpty()
                        || !r.get("client_id", "").isEmpty() && !r.get("signature", "").isEmpty())
                || options.equals("3") && !r.get("access_token", "").isEmpty();
        if (!credentials) {
            return error(101, "Map provider credentials missing");
        }
        JsonObject from = points.get(0).getAsJsonObject();
        JsonObject to = points.get(1).getAsJsonObject();
        double lat1 = from.get("lat").getAsDouble();
        double lng1 = from.get("lng").getAsDouble();
        double lat2 = to.get("lat").getAsDouble();
        double lng2 = to.get("lng").getAsDouble();
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (int i = 0; i <= 10; i++) {
            long lat = Math.round((lat1 + (lat2 - lat1) * i / 10) * 1e5);
            long lng = Math.round((lng1 + (lng2 - lng1) * i / 10) * 1e5);
            encodeDelta(encoded, lat - lastLat);
            encodeDelta(encoded, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        JsonObject path = object("distance", Math.round(distance(from, to)), "points", encoded.toString());
        return ok(object("paths", list(path)));
    }

    /** One coordinate delta in the encoded polyline format (1e-5 degrees, 5 bits a character from '?'). */
    private static void encodeDelta(StringBuilder out, long delta) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /* ---------- wallet and schedule ---------- */

    /** Each wallet named in the agent's transactions, its balance their credits less their debits (type 1). */
    private Object wallets(JsonObject agent) {
        Map<String, Double> balances = new LinkedHashMap<>();
        for (JsonElement e : agent.has("wallet_transactions") ? agent.getAsJsonArray("wallet_transactions") : new JsonArray()) {
            JsonObject t = e.getAsJsonObject();
            double amount = t.get("amount").getAsDouble() * (num(t, "transaction_type") == 1 ? -1 : 1);
            balances.merge(str(t, "wallet_name"), amount, Double::sum);
        }
        JsonArray wallets = new JsonArray();
        balances.forEach((name, balance) -> wallets.add(object("wallet_name", name, "wallet_balance", balance)));
        return ok(wallets);
    }

    /** The agent's transactions, the latest first. */
    private Object walletTransactions(JsonObject agent) {
        List<JsonElement> transactions = new ArrayList<>();
        (agent.has("wallet_transactions") ? agent.getAsJsonArray("wallet_transactions") : new JsonArray()).forEach(transactions::add);
        transactions.sort((a, b) -> str(b.getAsJsonObject(), "creation_datetime").compareTo(str(a.getAsJsonObject(), "creation_datetime")));
        return ok(transactions);
    }

    /** The agent's schedule: per day its hour slots and a day status (available if any slot is, else busy if any is). */
    private Object availability(JsonObject agent) {
        JsonObject schedule = agent.has("schedule") ? agent.getAsJsonObject("schedule") : new JsonObject();
        JsonArray days = new JsonArray();
        for (JsonElement e : schedule.has("days") ? schedule.getAsJsonArray("days") : new JsonArray()) {
            JsonObject day = e.getAsJsonObject();
            JsonArray hours = new JsonArray();
            int dayStatus = 0;
            for (JsonElement h : day.getAsJsonArray("hours")) {
                hours.add(object("available_status", h.getAsInt()));
                if (h.getAsInt() == 1 || (h.getAsInt() == 2 && dayStatus == 0)) dayStatus = h.getAsInt();
            }
            days.add(object("date", str(day, "date"), "available_status", dayStatus, "hours", hours));
        }
        return ok(object("is_edit", num(schedule, "is_edit"), "days", days));
    }

    /* ---------- helpers ---------- */

    private JsonObject fleetInfo(JsonObject agent) {
        JsonObject info = agent.deepCopy();
        info.remove("path");
        info.remove("phone");
        return info;
    }

    private List<JsonObject> tasksOf(JsonObject agent) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement e : tasks()) {
            if (str(e.getAsJsonObject(), "fleet_id").equals(str(agent, "fleet_id"))) {
                tasks.add(e.getAsJsonObject());
            }
        }
        return tasks;
    }

    /** Open tasks nobody has taken (on the date, when given). */
    private List<JsonObject> newTasks(String date) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement e : tasks()) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "fleet_id").isEmpty() && status(t) == 0 && (date == null || taskDate(t).equals(date))) {
                tasks.add(t);
            }
        }
        return tasks;
    }

    private boolean declinedBy(JsonObject task, JsonObject agent) {
        return task.has("declined_by") && task.getAsJsonArray("declined_by").contains(agent.get("fleet_id"));
    }

    /** Tasks grouped by their pickup/delivery chain, in first-seen order. */
    private static JsonArray groups(List<JsonObject> tasks) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject t : tasks) {
            String key = str(t, "pickup_delivery_relationship");
            groups.computeIfAbsent(key.isEmpty() ? "job-" + str(t, "job_id") : key, k -> new JsonArray()).add(t);
        }
        JsonArray answer = new JsonArray();
        groups.values().forEach(answer::add);
        return answer;
    }

    private static String taskDate(JsonObject task) {
        String time = num(task, "job_type") == 1 ? str(task, "job_delivery_datetime") : str(task, "job_pickup_datetime");
        return time.length() >= 10 ? time.substring(0, 10) : time;
    }

    private static int status(JsonObject task) {
        return num(task, "job_status");
    }

    private String statusName(int value) {
        for (Map.Entry<String, JsonElement> e : data().getAsJsonObject("statuses").entrySet()) {
            if (e.getValue().getAsInt() == value) {
                return e.getKey();
            }
        }
        return String.valueOf(value);
    }

    private JsonObject task(String jobId) {
        // an id the SDK read into a text field through its envelope's maps comes back as 5004.0
        if (jobId != null && jobId.endsWith(".0")) {
            jobId = jobId.substring(0, jobId.length() - 2);
        }
        return jobId == null ? null : find(tasks(), "job_id", jobId);
    }

    private JsonObject history(JsonObject task, String type, String description) {
        if (!task.has("task_history")) {
            task.add("task_history", new JsonArray());
        }
        JsonArray items = task.getAsJsonArray("task_history");
        JsonObject item = object("id", String.valueOf(items.size() + 1), "type", type);
        item.addProperty("description", description);
        item.addProperty("creation_datetime", now());
        items.add(item);
        return item;
    }

    private static void setField(JsonObject task, String label, JsonElement value) {
        if (!task.has("fields")) {
            task.add("fields", new JsonObject());
        }
        JsonObject fields = task.getAsJsonObject("fields");
        if (!fields.has("custom_field")) {
            fields.add("custom_field", new JsonArray());
        }
        JsonObject field = find(fields.getAsJsonArray("custom_field"), "label", label);
        if (field == null) {
            field = object("label", label);
            fields.getAsJsonArray("custom_field").add(field);
        }
        field.add("fleet_data", value);
        field.add("data", value);
    }

    /** Keeps the request's first file and answers its URL. */
    private String store(BackendServer.Request r) {
        Map.Entry<String, byte[]> file = r.files.entrySet().iterator().next();
        String name = UUID.randomUUID().toString().substring(0, 8) + "-" + file.getKey();
        files.put(name, file.getValue());
        return server.url() + FILES + "?name=" + name;
    }

    private static void setLocation(JsonObject agent, String lat, String lng) {
        if (lat != null && lng != null && !lat.isEmpty() && !lng.isEmpty()) {
            agent.addProperty("latitude", Double.parseDouble(lat));
            agent.addProperty("longitude", Double.parseDouble(lng));
        }
    }

    private long nextId(String list, String key, long start) {
        long max = start;
        for (JsonElement e : array(list)) {
            try {
                max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), key)));
            } catch (NumberFormatException ignored) {
                // ids that aren't numbers don't count
            }
        }
        return max + 1;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        if (list == null || value == null) {
            return null;
        }
        for (JsonElement e : list) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], BackendServer.GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static JsonArray list(JsonElement item) {
        JsonArray a = new JsonArray();
        a.add(item);
        return a;
    }

    private static double distance(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble());
        double lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    private static Date parse(String time) throws java.text.ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time);
    }

    /** A one-page PDF with one line of text. */
    private static byte[] pdf(String text) {
        String stream = "BT /F1 12 Tf 40 780 Td (" + text.replace("(", "[").replace(")", "]") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
