/*
 * Backend stand-in: the driver's scheduled rides, outstation rides and car-rental pickups/deliveries,
 * answered from the "driver_rides" state seeded by data/driver_rides.json (schedules and car-rental
 * engagements, each with the driver it belongs to, "" when open). The driver is found from the
 * access token through the "driver" area's sessions. A request is accepted by setting its driver. Flags: 0 ACTION_COMPLETE, 1 ACTION_FAILED.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DriverRidesApi implements BackendServer.Api {

    /** HomeActivity.RideType.OUTSTATION */
    private static final int OUTSTATION = 2;
    /** CarRentalEngagementStatus numbers */
    private static final int PAID = 1, PICKUP_STARTED = 2, DROP_PENDING = 4, DROP_STARTED = 5, ENDED = 6, CANCELLED = 7;

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("/show_driver_schedules", this::schedules);
        server.route("/remove_pickup_schedule", this::removeSchedule);
        server.route("/show_outstation_driver_schedules", this::outstation);
        server.route("/accept_active_schedule_rides", this::acceptOutstation);
        server.route("/cr_start_ride", r -> crRide(r, true));
        server.route("/cr_end_ride", r -> crRide(r, false));
        server.route("/cr_cancel_ride", this::crCancel);
        server.route("/accept_schedule_request", r -> accept(r, "schedules", "pickup_id"));
        server.route("/cr_accept_request", r -> accept(r, "cr_rides", "engagement_id"));
    }

    private JsonObject state() {
        return server.area("driver_rides");
    }

    /** The logged-in driver's identifier, else null. */
    private String driverId(BackendServer.Request request) {
        JsonObject sessions = server.area("driver").getAsJsonObject("sessions");
        String token = request.get("access_token", "");
        return sessions != null && sessions.has(token) ? sessions.get(token).getAsString() : null;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Object schedules(BackendServer.Request request) {
        String driver = driverId(request);
        if (driver == null) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "Invalid access token");
        }
        JsonArray mine = new JsonArray(), rentals = new JsonArray();
        for (JsonElement e : state().getAsJsonArray("schedules")) {
            if (driver.equals(e.getAsJsonObject().get("driver").getAsString())) mine.add(e);
        }
        for (JsonElement e : state().getAsJsonArray("cr_rides")) {
            int status = e.getAsJsonObject().get("engagement_status").getAsInt();
            if (driver.equals(e.getAsJsonObject().get("driver").getAsString()) && status != ENDED && status != CANCELLED) {
                rentals.add(e);
            }
        }
        JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "Scheduled rides");
        answer.add("data", mine);
        answer.add("cr_pickup_delivery_rides", rentals);
        return answer;
    }

    private Object removeSchedule(BackendServer.Request request) {
        String driver = driverId(request);
        JsonArray schedules = state().getAsJsonArray("schedules");
        JsonObject schedule = find(schedules, "pickup_id", request.get("pickup_id", ""));
        if (driver == null || schedule == null || !driver.equals(schedule.get("driver").getAsString())) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "No such schedule");
        }
        schedules.remove(schedule);
        return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Schedule deleted");
    }

    private Object outstation(BackendServer.Request request) {
        if (driverId(request) == null) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "Invalid access token");
        }
        JsonArray open = new JsonArray();
        for (JsonElement e : state().getAsJsonArray("schedules")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("driver").getAsString().isEmpty() && s.get("ride_type").getAsInt() == OUTSTATION) open.add(s);
        }
        JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "Outstation rides");
        answer.add("data", open);
        return answer;
    }

    private Object acceptOutstation(BackendServer.Request request) {
        String driver = driverId(request);
        JsonObject schedule = find(state().getAsJsonArray("schedules"), "pickup_id", request.get("pickup_id", ""));
        if (driver == null || schedule == null || !schedule.get("driver").getAsString().isEmpty()) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "This ride is no longer available");
        }
        schedule.addProperty("driver", driver);
        return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Ride accepted");
    }

    private JsonObject crRide(BackendServer.Request request) {
        String driver = driverId(request);
        JsonObject ride = find(state().getAsJsonArray("cr_rides"), "engagement_id", request.get("engagement_id", ""));
        return driver != null && ride != null && driver.equals(ride.get("driver").getAsString()) ? ride : null;
    }

    /** Start: PAID becomes PICKUP_STARTED, DROP_PENDING becomes DROP_STARTED. End: a started leg is over. */
    private Object crRide(BackendServer.Request request, boolean start) {
        JsonObject ride = crRide(request);
        int status = ride == null ? -1 : ride.get("engagement_status").getAsInt();
        int next = start ? (status == PAID ? PICKUP_STARTED : status == DROP_PENDING ? DROP_STARTED : -1)
                : (status == PICKUP_STARTED || status == DROP_STARTED ? ENDED : -1);
        if (next < 0) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, start ? "This ride can't be started now" : "This ride is not started");
        }
        ride.addProperty("engagement_status", next);
        return DriverApi.answer(DriverApi.ACTION_COMPLETE, start ? "Ride started" : "Ride ended");
    }

    private Object crCancel(BackendServer.Request request) {
        JsonObject ride = crRide(request);
        if (ride == null || ride.get("engagement_status").getAsInt() == ENDED) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "No such ride");
        }
        ride.addProperty("engagement_status", CANCELLED);
        return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Ride cancelled");
    }

    /** A request (schedule or car-rental ride) still open becomes the driver's. */
    private Object accept(BackendServer.Request request, String list, String idKey) {
        String driver = driverId(request);
        JsonObject item = find(state().getAsJsonArray(list), idKey, request.get(idKey, ""));
        if (driver == null || item == null || !item.get("driver").getAsString().isEmpty()) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "This request is no longer available");
        }
        item.addProperty("driver", driver);
        return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Request accepted");
    }
}
