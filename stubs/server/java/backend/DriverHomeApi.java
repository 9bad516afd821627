/*
 * Backend stand-in: the driver home's calls (driver properties: UPI id, ride options, vehicle
 * services, availability), answered from the "driver" area's drivers and sessions (data/driver.json) and the
 * "driver_home" state seeded by data/driver_home.json (tutorials by section, ride requests by engagement id: status 0 waiting, 1 accepted, 2 cancelled by the driver; reverse_bid 1 for a request the drivers bid on, with their bids; referrals made; tours finished). Flags: 0 ACTION_COMPLETE, 1 ACTION_FAILED, 2 RIDE_CANCELLED_BY_DRIVER.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DriverHomeApi implements BackendServer.Api {

    static final int ACTION_COMPLETE = 0;
    static final int ACTION_FAILED = 1;
    static final int RIDE_CANCELLED_BY_DRIVER = 2;
    static final String SESSION_EXPIRED = "Your session has expired. Please log in again.";

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("/update_driver_property", this::updateDriverProperty);
        server.route("/get_tutorial_data", this::tutorialData);
        server.route("/accept_ride", request -> answerRequest(request, true));
        server.route("/reject_a_request", request -> answerRequest(request, false));
        server.route("/tour_complete", this::tourComplete);
        server.route("/cancel_the_ride", this::cancelRide);
        server.route("/send_invites", this::sendInvite);
    }

    private Object updateDriverProperty(BackendServer.Request request) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return DriverApi.answer(ACTION_FAILED, SESSION_EXPIRED);
        }
        String upi = request.get("driver_upi");
        if (upi != null) {
            if (!upi.matches("\\w+@\\w+")) {
                return DriverApi.answer(ACTION_FAILED, "That is not a UPI id.");
            }
            driver.addProperty("driver_upi", upi);
        }
        String[][] toggles = {{"toggle_cash_rides", "only_cash_rides"}, {"toggle_long_rides", "only_long_rides"},
                {"autos_available", "autos_available"}};
        for (String[] toggle : toggles) {
            String value = request.get(toggle[0]);
            if (value != null) {
                if (!value.equals("0") && !value.equals("1")) {
                    return DriverApi.answer(ACTION_FAILED, toggle[0] + " is 0 or 1.");
                }
                driver.addProperty(toggle[1], Integer.parseInt(value));
            }
        }
        String services = request.get("vehicle_services");
        if (services != null) {
            JsonArray known = driver.getAsJsonArray("vehicle_services");
            for (JsonElement e : JsonParser.parseString(services).getAsJsonArray()) {
                JsonObject changed = e.getAsJsonObject();
                for (JsonElement k : known) {
                    if (k.getAsJsonObject().get("id").equals(changed.get("id"))) {
                        k.getAsJsonObject().addProperty("is_active", changed.get("is_active").getAsInt() == 1 ? 1 : 0);
                    }
                }
            }
        }
        return DriverApi.answer(ACTION_COMPLETE, "Your profile has been updated.");
    }

    /** The tutorial pages of the section asked for (none for an unknown section). */
    private Object tutorialData(BackendServer.Request request) {
        JsonObject answer = DriverApi.answer(ACTION_COMPLETE, "");
        JsonElement pages = server.area("driver_home").getAsJsonObject("tutorials").get(request.get("section", ""));
        answer.add("tutorials", pages == null ? new JsonArray() : pages);
        return answer;
    }

    /** Accepts or turns down a waiting ride request for the logged-in driver. */
    private Object answerRequest(BackendServer.Request request, boolean accept) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return DriverApi.answer(ACTION_FAILED, SESSION_EXPIRED);
        }
        JsonElement ride = server.area("driver_home").getAsJsonObject("requests").get(request.get("engagement_id", ""));
        if (ride == null || ride.getAsJsonObject().get("status").getAsInt() != 0) {
            return DriverApi.answer(ACTION_FAILED, "This ride request is no longer available.");
        }
        JsonObject waiting = ride.getAsJsonObject();
        String driverId = driver.get("user_identifier").getAsString();
        if (accept && waiting.has("reverse_bid") && waiting.get("reverse_bid").getAsInt() == 1) {
            double bid;
            try {
                bid = Double.parseDouble(request.get("bid_value", ""));
            } catch (NumberFormatException e) {
                bid = 0;
            }
            if (bid <= 0) {
                return DriverApi.answer(ACTION_FAILED, "Please enter your bid.");
            }
            if (!waiting.has("bids")) {
                waiting.add("bids", new JsonObject());
            }
            waiting.getAsJsonObject("bids").addProperty(driverId, bid);
            return DriverApi.answer(ACTION_COMPLETE, "Your bid has been placed.");
        }
        if (accept) {
            waiting.addProperty("status", 1);
            waiting.addProperty("driver", driverId);
            return DriverApi.answer(ACTION_COMPLETE, "Ride accepted.");
        }
        JsonArray rejectedBy = waiting.has("rejected_by") ? waiting.getAsJsonArray("rejected_by") : new JsonArray();
        rejectedBy.add(driverId);
        waiting.add("rejected_by", rejectedBy);
        return DriverApi.answer(ACTION_COMPLETE, "Request rejected.");
    }

    /** The driver ends the guided tour: how its practice request was answered. */
    private Object tourComplete(BackendServer.Request request) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return DriverApi.answer(ACTION_FAILED, SESSION_EXPIRED);
        }
        JsonObject area = server.area("driver_home");
        if (!area.has("tours")) {
            area.add("tours", new JsonObject());
        }
        JsonObject tour = new JsonObject();
        tour.addProperty("type", request.get("type", ""));
        tour.addProperty("engagement_id", request.get("engagement_id", ""));
        tour.addProperty("status", request.get("status", ""));
        area.getAsJsonObject("tours").add(driver.get("user_identifier").getAsString(), tour);
        return DriverApi.answer(ACTION_COMPLETE, "Tour finished.");
    }

    /** The driver cancels a ride he accepted, giving a reason. */
    private Object cancelRide(BackendServer.Request request) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return DriverApi.answer(ACTION_FAILED, SESSION_EXPIRED);
        }
        JsonElement ride = server.area("driver_home").getAsJsonObject("requests").get(request.get("engagement_id", ""));
        if (ride == null || ride.getAsJsonObject().get("status").getAsInt() != 1
                || !driver.get("user_identifier").equals(ride.getAsJsonObject().get("driver"))) {
            return DriverApi.answer(ACTION_FAILED, "This ride can't be cancelled.");
        }
        if (request.get("cancellation_reason", "").trim().isEmpty()) {
            return DriverApi.answer(ACTION_FAILED, "Please give a reason.");
        }
        ride.getAsJsonObject().addProperty("status", 2);
        ride.getAsJsonObject().addProperty("cancellation_reason", request.get("cancellation_reason"));
        return DriverApi.answer(RIDE_CANCELLED_BY_DRIVER, "The ride has been cancelled.");
    }

    /** The driver refers another driver by phone; a number is referred once. */
    private Object sendInvite(BackendServer.Request request) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return DriverApi.answer(ACTION_FAILED, SESSION_EXPIRED);
        }
        String phone = request.get("country_code", "") + request.get("phone_no", "");
        JsonObject area = server.area("driver_home");
        if (!area.has("referrals")) {
            area.add("referrals", new JsonObject());
        }
        if (area.getAsJsonObject("referrals").has(phone)) {
            return DriverApi.answer(ACTION_FAILED, "This driver has already been referred.");
        }
        area.getAsJsonObject("referrals").addProperty(phone, driver.get("user_identifier").getAsString());
        return DriverApi.answer(ACTION_COMPLETE, "Your invite has been sent to " + phone + ".");
    }
}
