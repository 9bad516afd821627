/*
 * Backend stand-in: the shuttle (fixed route) calls of the driver server and the directions
 * service the shuttle maps draw their routes with, answered from the "shuttle" state seeded by
 * data/shuttle.json. A started journey is also put in the driver's "routes" (what driver_profile
 * gives back). Flags: 0 ACTION_COMPLETE, 1 ACTION_FAILED, 143 for the seat answers.
 * Rider and journey status: 0 requested, 1 accepted, 2 started, 3 ended, 4 rejected by driver.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

public class ShuttleApi implements BackendServer.Api {

    static final int ACCEPTED = 1, STARTED = 2, ENDED = 3, REJECTED_BY_DRIVER = 4;
    static final int SEATS_FLAG = 143;

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("/fetch_driver_routes", this::routes);
        // one accept_ride for both: a shuttle journey's (journey_id) and a ride request's (DriverHomeApi)
        BackendServer.Handler rideRequests = server.handler("/accept_ride");
        server.route("/accept_ride", r -> r.get("journey_id") == null && rideRequests != null
                ? rideRequests.handle(r) : move(r, 0, ACCEPTED, "Ride accepted"));
        server.route("/fixed_routes_start_ride", r -> move(r, ACCEPTED, STARTED, "Ride started"));
        server.route("/fixed_routes_end_ride", r -> move(r, STARTED, ENDED, "Ride ended"));
        server.route("/fixed_routes_fetch_riders", this::riders);
        server.route("/fixed_routes_mark_arrived", this::markArrived);
        server.route("/fixed_routes_skip_stop", this::skip);
        server.route("/fetch_available_seats", r -> seats(r, false));
        server.route("/book_instant_ride", r -> seats(r, true));
        server.route("/rate_the_customer", this::rate);
        server.route("/fixed_routes_get_ride_details", this::rideDetails);
        server.route("/maps/api/directions/json", this::directions);
        // the driver's user data (login, driver_profile) holds his started journey as the shuttle state has it
        for (String path : new String[]{"/driver_login", "/driver_profile"}) {
            BackendServer.Handler userData = server.handler(path);
            server.route(path, r -> {
                syncDrivers();
                return userData.handle(r);
            });
        }
    }

    /** Each driver's current route from the shuttle state: his started journey, else none. */
    private void syncDrivers() {
        for (JsonElement d : server.area("driver").getAsJsonArray("drivers")) {
            JsonObject driver = d.getAsJsonObject();
            driver.remove("routes");
            for (JsonElement e : state().getAsJsonArray("journeys")) {
                JsonObject j = e.getAsJsonObject();
                if (j.get("driver").getAsString().equals(driver.get("user_identifier").getAsString())
                        && j.get("status").getAsInt() == STARTED) {
                    syncDriver(driver, j);
                }
            }
        }
    }

    private JsonObject state() {
        return server.area("shuttle");
    }

    /** The driver's journey with the id, else null. */
    private JsonObject journey(JsonObject driver, String id) {
        for (JsonElement e : state().getAsJsonArray("journeys")) {
            JsonObject j = e.getAsJsonObject();
            if (j.get("driver").getAsString().equals(driver.get("user_identifier").getAsString())
                    && j.get("journey_id").getAsString().equals(id)) {
                return j;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject failed(String message) {
        return DriverApi.answer(DriverApi.ACTION_FAILED, message);
    }

    /** The journey as the app reads a route: its skipped stops go in the metadata text. */
    private static JsonObject route(JsonObject journey) {
        JsonObject route = journey.deepCopy();
        route.remove("riders");
        JsonObject metadata = new JsonObject();
        metadata.add("skipped_stop_ids", journey.get("skipped_stop_ids"));
        route.addProperty("metadata", metadata.toString());
        return route;
    }

    /** A started journey is the driver's current route; otherwise he has none. */
    private static void syncDriver(JsonObject driver, JsonObject journey) {
        if (journey.get("status").getAsInt() == STARTED) {
            JsonArray routes = new JsonArray();
            routes.add(route(journey));
            driver.add("routes", routes);
        } else {
            driver.remove("routes");
        }
    }

    /** The journey named by journey_id, with a checked session: else the failure answer. */
    private Object withJourney(BackendServer.Request request, java.util.function.BiFunction<JsonObject, JsonObject, Object> then) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return failed("Your session has expired. Please log in again.");
        }
        JsonObject journey = journey(driver, request.get("journey_id", ""));
        if (journey == null) {
            return failed("No such journey");
        }
        Object answer = then.apply(driver, journey);
        syncDriver(driver, journey);
        return answer;
    }

    private Object routes(BackendServer.Request request) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return failed("Your session has expired. Please log in again.");
        }
        JsonArray routes = new JsonArray();
        for (JsonElement e : state().getAsJsonArray("journeys")) {
            JsonObject j = e.getAsJsonObject();
            if (j.get("driver").getAsString().equals(driver.get("user_identifier").getAsString())
                    && j.get("status").getAsInt() >= ACCEPTED && j.get("status").getAsInt() <= STARTED) {
                routes.add(route(j));
            }
        }
        JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "");
        answer.add("routes", routes);
        return answer;
    }

    private Object move(BackendServer.Request request, int from, int to, String message) {
        return withJourney(request, (driver, journey) -> {
            if (journey.get("status").getAsInt() != from) {
                return failed("This ride can't be " + message.substring(5).toLowerCase(Locale.ENGLISH) + " now");
            }
            if (to == ENDED) {
                for (JsonElement e : journey.getAsJsonArray("riders")) {
                    int status = e.getAsJsonObject().get("status").getAsInt();
                    if (status == ACCEPTED || status == STARTED) {
                        return failed("Some riders are yet to be picked up or dropped");
                    }
                }
            }
            journey.addProperty("status", to);
            return DriverApi.answer(DriverApi.ACTION_COMPLETE, message);
        });
    }

    private Object riders(BackendServer.Request request) {
        return withJourney(request, (driver, journey) -> {
            String stop = request.get("stop_id", "");
            int onboard = 0, offboard = 0;
            for (JsonElement e : journey.getAsJsonArray("riders")) {
                JsonObject r = e.getAsJsonObject();
                int status = r.get("status").getAsInt();
                onboard += status == ACCEPTED && r.get("pickup_stop_id").getAsString().equals(stop) ? 1 : 0;
                offboard += status == STARTED && r.get("drop_stop_id").getAsString().equals(stop) ? 1 : 0;
            }
            JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "");
            answer.add("riders", journey.get("riders").deepCopy());
            answer.addProperty("onboard_customer_count", onboard);
            answer.addProperty("offboard_customer_count", offboard);
            return answer;
        });
    }

    /** Marks the stop reached, or (with engagement_id) moves the riders there to the statuses given. */
    private Object markArrived(BackendServer.Request request) {
        return withJourney(request, (driver, journey) -> {
            if (journey.get("status").getAsInt() != STARTED) {
                return failed("The ride has not started");
            }
            String stop = request.get("stop_id", "");
            if (find(journey.getAsJsonArray("stops"), "stop_id", stop) == null) {
                return failed("No such stop on this route");
            }
            String engagements = request.get("engagement_id", "");
            if (engagements.isEmpty()) {
                journey.addProperty("last_arrived_stop", Integer.parseInt(stop));
                return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Stop marked arrived");
            }
            for (JsonElement e : JsonParser.parseString(engagements).getAsJsonArray()) {
                JsonObject change = e.getAsJsonObject();
                JsonObject rider = find(journey.getAsJsonArray("riders"), "engagement_id",
                        change.get("engagement_id").getAsString());
                int to = change.get("status").getAsInt();
                int status = rider == null ? -1 : rider.get("status").getAsInt();
                boolean pickup = rider != null && rider.get("pickup_stop_id").getAsString().equals(stop);
                boolean drop = rider != null && rider.get("drop_stop_id").getAsString().equals(stop);
                if (!(status == ACCEPTED && pickup && (to == STARTED || to == REJECTED_BY_DRIVER)
                        || status == STARTED && drop && to == ENDED)) {
                    return failed("This rider can't be moved to that status at this stop");
                }
                rider.addProperty("status", to);
            }
            return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Rider updated");
        });
    }

    private Object skip(BackendServer.Request request) {
        return withJourney(request, (driver, journey) -> {
            String stop = request.get("stop_id", "");
            if (journey.get("status").getAsInt() != STARTED || find(journey.getAsJsonArray("stops"), "stop_id", stop) == null) {
                return failed("This stop can't be skipped");
            }
            journey.getAsJsonArray("skipped_stop_ids").add(Integer.parseInt(stop));
            journey.addProperty("last_arrived_stop", Integer.parseInt(stop));
            return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Stop skipped");
        });
    }

    /** Seats free from the pickup to the drop, the fare per seat over that stretch, and (booking) a walk-in rider. */
    private Object seats(BackendServer.Request request, boolean book) {
        return withJourney(request, (driver, journey) -> {
            JsonObject pickup = find(journey.getAsJsonArray("stops"), "stop_id", request.get("pickup_stop_id", ""));
            JsonObject drop = find(journey.getAsJsonArray("stops"), "stop_id", request.get("drop_stop_id", ""));
            if (pickup == null || drop == null
                    || drop.get("stop_order_id").getAsInt() <= pickup.get("stop_order_id").getAsInt()) {
                return failed("The drop must be a stop after the pickup");
            }
            int taken = 0;
            for (JsonElement e : journey.getAsJsonArray("riders")) {
                int status = e.getAsJsonObject().get("status").getAsInt();
                taken += status == ACCEPTED || status == STARTED ? e.getAsJsonObject().get("no_of_tickets").getAsInt() : 0;
            }
            int free = journey.get("seats").getAsInt() - taken;
            double fare = journey.get("fare_per_seat").getAsDouble()
                    * (drop.get("stop_order_id").getAsInt() - pickup.get("stop_order_id").getAsInt());
            String message = "";
            if (book) {
                String phone = request.get("phone_no", "");
                if (free < 1) {
                    return failed("No seats are free");
                }
                if (!phone.matches("\\+?[0-9]{7,18}")) {
                    return failed("A valid phone number is needed");
                }
                int id = state().get("next_engagement_id").getAsInt();
                state().addProperty("next_engagement_id", id + 1);
                JsonObject rider = new JsonObject();
                rider.addProperty("engagement_id", id);
                rider.addProperty("booking_id", 80000 + id);
                rider.addProperty("user_id", 0);
                rider.addProperty("user_name", phone);
                rider.addProperty("phone_no", phone);
                rider.add("pickup_stop_id", pickup.get("stop_id"));
                rider.add("drop_stop_id", drop.get("stop_id"));
                rider.addProperty("status", ACCEPTED);
                rider.addProperty("no_of_tickets", 1);
                rider.addProperty("amount", fare);
                rider.addProperty("seat_numbers", String.valueOf(taken + 1));
                rider.add("currency", journey.get("currency"));
                rider.addProperty("user_image", "");
                rider.addProperty("user_rating", 0);
                rider.addProperty("payment_preference", Integer.parseInt(request.get("payment_preference", "1")));
                journey.getAsJsonArray("riders").add(rider);
                free--;
                message = "Booked seat " + (taken + 1) + " for " + phone;
            }
            JsonObject answer = DriverApi.answer(SEATS_FLAG, message);
            answer.add("operator_id", journey.get("operator_id"));
            answer.addProperty("available_seats_count", free);
            answer.addProperty("fare_per_seat", fare);
            return answer;
        });
    }

    private Object rate(BackendServer.Request request) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return failed("Your session has expired. Please log in again.");
        }
        int rating = request.getInt("given_rating", 0);
        for (JsonElement j : state().getAsJsonArray("journeys")) {
            JsonObject rider = find(j.getAsJsonObject().getAsJsonArray("riders"), "engagement_id", request.get("engagement_id", ""));
            if (rider != null && "1".equals(request.get("is_fixed_route"))) {
                if (rider.get("status").getAsInt() != ENDED || rating < 1 || rating > 5) {
                    return failed("Only a dropped rider can be rated, from 1 to 5");
                }
                rider.addProperty("user_rating", rating);
                rider.addProperty("feedback", request.get("feedback", ""));
                return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Thanks for the rating");
            }
        }
        return failed("No such ride");
    }

    private Object rideDetails(BackendServer.Request request) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return failed("Your session has expired. Please log in again.");
        }
        JsonObject journey = null;
        for (JsonElement e : state().getAsJsonArray("journeys")) {
            if (e.getAsJsonObject().get("session_id").getAsString().equals(request.get("session_id", ""))
                    && e.getAsJsonObject().get("driver").getAsString().equals(driver.get("user_identifier").getAsString())) {
                journey = e.getAsJsonObject();
            }
        }
        if (journey == null || journey.get("status").getAsInt() != ENDED) {
            return failed("No such completed ride");
        }
        JsonObject session = new JsonObject();
        for (String key : new String[]{"session_id", "journey_date", "time", "currency", "driver_fare", "tax", "vehicle_no"}) {
            session.add(key, journey.get(key));
        }
        JsonObject details = new JsonObject();
        details.add("session", session);
        details.add("stops", journey.get("stops").deepCopy());
        details.add("riders", journey.get("riders").deepCopy());
        JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "");
        answer.add("ride_details", details);
        return answer;
    }

    /** Google's directions answer for origin, waypoints ("lat,lng|lat,lng") and destination: one straight step per leg. */
    private Object directions(BackendServer.Request request) {
        // Unlike Google's Directions service, this stub reads only origin, waypoints and
        // destination. It ignores the API key and every other parameter, and it takes no addresses
        // or place IDs: each point must be "lat,lng" numbers, or parsing throws.
        java.util.List<double[]> points = new java.util.ArrayList<>();
        points.add(latLng(request.get("origin", "")));
        for (String via : request.get("waypoints", "").split("\\|")) {
            if (!via.isEmpty()) {
                points.add(latLng(via));
            }
        }
        points.add(latLng(request.get("destination", "")));
        JsonArray legs = new JsonArray();
        for (int i = 1; i < points.size(); i++) {
            // Unlike Google, which measures the distance along roads, each leg's distance here is
            // the straight great-circle distance between its two points (haversine, on a sphere of
            // radius 6371 km), rounded to whole metres.
            long metres = Math.round(haversine(points.get(i - 1), points.get(i)));
            JsonObject distance = new JsonObject();
            distance.addProperty("value", metres);
            distance.addProperty("text", String.format(Locale.ENGLISH, "%.1f km", metres / 1000.0));
            // Google gives each leg several road steps, each with a polyline, duration and
            // instructions. This stub gives each leg a single step from one point to the next,
            // with only its start, end and distance, and its legs have no duration or addresses.
            JsonObject step = new JsonObject();
            step.add("start_location", location(points.get(i - 1)));
            step.add("end_location", location(points.get(i)));
            step.add("distance", distance);
            JsonArray steps = new JsonArray();
            steps.add(step);
            JsonObject leg = new JsonObject();
            leg.add("distance", distance);
            leg.add("steps", steps);
            legs.add(leg);
        }
        // The route here holds only its legs, with no overview_polyline or bounds as Google's
        // routes carry.
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = new JsonObject();
        // The status here is always "OK". Google answers with other statuses, such as ZERO_RESULTS
        // or REQUEST_DENIED, when it can't route the points or the request is refused.
        answer.addProperty("status", "OK");
        answer.add("routes", routes);
        return answer;
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static JsonObject location(double[] p) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", p[0]);
        location.addProperty("lng", p[1]);
        return location;
    }

    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
