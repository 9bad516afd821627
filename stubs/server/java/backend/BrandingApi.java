/*
 * Backend stand-in: the driver's info tiles (the banners of the home carousel and the earn-more
 * offer pages) and his branding tasks, answered from the "branding" state seeded by
 * data/branding.json (the banners shown to every driver, what branding pays, each driver's
 * branding tasks, newest last). A driver with a plan running (the "plans" area's purchases) also
 * gets a subscribed banner (type 1) with the plan's start and end. Tasks come a page at a time
 * (offset, limit), newest first. The driver is found from the access token through the "driver"
 * area's sessions. Flags: 0 ACTION_COMPLETE, 1 ACTION_FAILED.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;

public class BrandingApi implements BackendServer.Api {

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("/get_info_tiles", this::infoTiles);
        server.route("/get_branding_tasks", this::brandingTasks);
    }

    private JsonObject state() {
        return server.area("branding");
    }

    /** The plan the driver has running now, else null. */
    private JsonObject runningPlan(String driver) {
        JsonObject purchases = server.area("plans").getAsJsonObject("purchases");
        if (purchases == null || !purchases.has(driver)) {
            return null;
        }
        Instant now = Instant.now();
        for (JsonElement e : purchases.getAsJsonArray(driver)) {
            JsonObject plan = e.getAsJsonObject();
            if (Instant.parse(plan.get("start_from").getAsString()).isBefore(now)
                    && Instant.parse(plan.get("end_on").getAsString()).isAfter(now)) {
                return plan;
            }
        }
        return null;
    }

    private Object infoTiles(BackendServer.Request request) {
        String driver = server.driverId(request);
        if (driver == null) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "Invalid access token");
        }
        JsonArray banners = new JsonArray();
        JsonObject plan = runningPlan(driver);
        if (plan != null) {
            JsonObject banner = new JsonObject();
            banner.addProperty("type", 1);
            banner.add("title", plan.get("title"));
            banner.addProperty("description", "Your plan is running");
            banner.add("start_from", plan.get("start_from"));
            banner.add("end_on", plan.get("end_on"));
            banner.addProperty("deep_link", 0);
            banners.add(banner);
        }
        banners.addAll(state().getAsJsonArray("banners").deepCopy());
        JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "");
        answer.add("banners", banners);
        return answer;
    }

    private Object brandingTasks(BackendServer.Request request) {
        String driver = server.driverId(request);
        if (driver == null) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "Invalid access token");
        }
        JsonObject all = state().getAsJsonObject("tasks");
        JsonArray tasks = all.has(driver) ? all.getAsJsonArray(driver) : new JsonArray();
        int offset = Math.max(0, request.getInt("offset", 0));
        int limit = Math.max(1, request.getInt("limit", 10));
        JsonArray page = new JsonArray();
        for (int i = tasks.size() - 1 - offset; i >= 0 && page.size() < limit; i--) {
            page.add(tasks.get(i));
        }
        JsonObject data = state().getAsJsonObject("benefits").deepCopy();
        data.add("tasks", page);
        JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "");
        answer.add("branding_data", data);
        return answer;
    }
}
