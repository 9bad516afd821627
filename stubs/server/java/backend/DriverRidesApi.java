/*
 * Backend stand-in: the driver's scheduled rides, outstation rides and car-rental pickups/deliveries,
 * answered from the "driver_rides" state seeded by data/driver_rides.json (schedules and car-rental
 * engagements, each with the driver it belongs to, "" when open). The driver is found from the
 * access token through the "driver" area's sessions. A request is accepted by setting its driver. Flags: 0 ACTION_COMPLETE, 1 ACTION_FAILED.
 * Each driver's wallet keeps its transactions: one for each recharge and settlement it takes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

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
        server.route("/fetch_wallet", r -> walletCall(r, this::walletAnswer));
        server.route("/get_wallet_transactions", r -> walletCall(r, this::transactions));
        server.route("/settle_negative_wallet_balance", r -> walletCall(r, this::settle));
        server.route("/paytm_request_otp", r -> walletCall(r, this::paytmOtp));
        server.route("/paytm_login_with_otp", r -> walletCall(r, this::paytmLogin));
        server.route("/paytm_remove_wallet", r -> walletCall(r, (w, q) -> {
            w.addProperty("paytm_linked", false);
            return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Paytm wallet unlinked");
        }));
        server.route("/paytm/wallet/add_money", this::paytmAddMoney);
        server.route("/paytm/wallet/pay/*", this::paytmPay);
        server.route("/paytm/wallet/status/*", r -> BackendServer.Reply.html("<html><body><h1>"
                + r.path.substring(r.path.lastIndexOf('/') + 1) + "</h1></body></html>"));
        server.route("/super_driver/*", this::superDriver);
    }

    private JsonObject state() {
        return server.area("driver_rides");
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
        String driver = server.driverId(request);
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
        String driver = server.driverId(request);
        JsonArray schedules = state().getAsJsonArray("schedules");
        JsonObject schedule = find(schedules, "pickup_id", request.get("pickup_id", ""));
        if (driver == null || schedule == null || !driver.equals(schedule.get("driver").getAsString())) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "No such schedule");
        }
        schedules.remove(schedule);
        return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Schedule deleted");
    }

    private Object outstation(BackendServer.Request request) {
        if (server.driverId(request) == null) {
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
        String driver = server.driverId(request);
        JsonObject schedule = find(state().getAsJsonArray("schedules"), "pickup_id", request.get("pickup_id", ""));
        if (driver == null || schedule == null || !schedule.get("driver").getAsString().isEmpty()) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "This ride is no longer available");
        }
        schedule.addProperty("driver", driver);
        return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Ride accepted");
    }

    private JsonObject crRide(BackendServer.Request request) {
        String driver = server.driverId(request);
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
        String driver = server.driverId(request);
        JsonObject item = find(state().getAsJsonArray(list), idKey, request.get(idKey, ""));
        if (driver == null || item == null || !item.get("driver").getAsString().isEmpty()) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "This request is no longer available");
        }
        item.addProperty("driver", driver);
        return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Request accepted");
    }

    interface WalletHandler {
        Object handle(JsonObject wallet, BackendServer.Request request);
    }

    /** The logged-in driver's wallet (state "wallets", by driver), else an invalid-token answer. */
    private Object walletCall(BackendServer.Request request, WalletHandler handler) {
        String driver = server.driverId(request);
        JsonObject wallets = state().getAsJsonObject("wallets");
        if (driver == null || wallets == null || !wallets.has(driver)) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "Invalid access token");
        }
        synchronized (this) {
            return handler.handle(wallets.getAsJsonObject(driver), request);
        }
    }

    /** The balance, what a negative balance leaves to settle, and the modes: 2 Paytm (its balance once linked), 6 Razorpay. */
    private Object walletAnswer(JsonObject wallet, BackendServer.Request request) {
        JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "");
        double balance = wallet.get("balance").getAsDouble();
        answer.addProperty("balance", balance);
        answer.addProperty("currency_unit", wallet.get("currency").getAsString());
        answer.addProperty("settlement_amount", balance < 0 ? -balance : 0);
        JsonArray modes = new JsonArray();
        JsonObject paytm = new JsonObject();
        paytm.addProperty("payment_mode", 2);
        paytm.addProperty("enabled", wallet.get("paytm_enabled").getAsInt());
        if (wallet.get("paytm_linked").getAsBoolean()) {
            paytm.addProperty("balance", wallet.get("paytm_balance").getAsDouble());
        }
        modes.add(paytm);
        JsonObject razorpay = new JsonObject();
        razorpay.addProperty("payment_mode", 6);
        razorpay.addProperty("enabled", wallet.get("razorpay_enabled").getAsInt());
        modes.add(razorpay);
        answer.add("payment_mode_config_data", modes);
        return answer;
    }

    /** The wallet's transactions, latest first, in the wallet's currency. */
    private Object transactions(JsonObject wallet, BackendServer.Request request) {
        JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "");
        answer.addProperty("currency_unit", wallet.get("currency").getAsString());
        JsonArray kept = wallet.has("transactions") ? wallet.getAsJsonArray("transactions") : new JsonArray();
        JsonArray latestFirst = new JsonArray();
        for (int i = kept.size() - 1; i >= 0; i--) {
            latestFirst.add(kept.get(i).deepCopy());
        }
        answer.add("transactions", latestFirst);
        return answer;
    }

    /** Credits the wallet and keeps the transaction with it: now (UTC), the amount and its kind. */
    static void credit(JsonObject wallet, double amount, String kind) {
        wallet.addProperty("balance", wallet.get("balance").getAsDouble() + amount);
        if (!wallet.has("transactions")) {
            wallet.add("transactions", new JsonArray());
        }
        JsonObject transaction = new JsonObject();
        transaction.addProperty("date", LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        transaction.addProperty("amount", amount);
        transaction.addProperty("kind", kind);
        wallet.getAsJsonArray("transactions").add(transaction);
    }

    /** Pays toward the balance: from the linked Paytm wallet at once, or through a Razorpay order (credited when paid). */
    private Object settle(JsonObject wallet, BackendServer.Request request) {
        double amount;
        try {
            amount = Double.parseDouble(request.get("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "Enter a valid amount");
        }
        int mode = request.getInt("payment_mode", 0);
        if (mode == 2) {
            if (!wallet.get("paytm_linked").getAsBoolean() || wallet.get("paytm_balance").getAsDouble() < amount) {
                return DriverApi.answer(DriverApi.ACTION_FAILED, "Insufficient Paytm balance");
            }
            wallet.addProperty("paytm_balance", wallet.get("paytm_balance").getAsDouble() - amount);
            credit(wallet, amount, "Settlement");
            return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Balance settled");
        }
        if (mode != 6) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "Payment mode not available");
        }
        JsonArray orders = wallet.has("orders") ? wallet.getAsJsonArray("orders") : new JsonArray();
        wallet.add("orders", orders);
        JsonObject order = new JsonObject();
        order.addProperty("reference_id", "ref_" + (orders.size() + 1));
        // The order and its auth_order_id are made here on the spot, with no call to Razorpay,
        // whose Orders API issues order ids itself.
        order.addProperty("auth_order_id", "order_" + Long.toString(System.nanoTime(), 36));
        order.addProperty("amount", amount);
        orders.add(order);
        JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "");
        answer.add("payment_data", order.deepCopy());
        return answer;
    }

    /** A fresh six-digit code for linking Paytm (Paytm would text it to the driver). */
    private Object paytmOtp(JsonObject wallet, BackendServer.Request request) {
        wallet.addProperty("otp", String.format("%06d", new java.security.SecureRandom().nextInt(1000000)));
        return DriverApi.answer(DriverApi.ACTION_COMPLETE, "OTP sent");
    }

    private Object paytmLogin(JsonObject wallet, BackendServer.Request request) {
        if (!wallet.has("otp") || !wallet.get("otp").getAsString().equals(request.get("otp", ""))) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "Incorrect OTP");
        }
        wallet.remove("otp");
        wallet.addProperty("paytm_linked", true);
        return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Paytm wallet linked");
    }

    /** The add-money page (answered as text): a form that pays the amount from Paytm into the wallet. */
    private Object paytmAddMoney(BackendServer.Request request) {
        String token = request.get("access_token", "");
        Object check = walletCall(request, (w, q) -> w);
        if (!(check instanceof JsonObject) || ((JsonObject) check).has("flag")) {
            return BackendServer.Reply.html("<html><body>Invalid access token</body></html>");
        }
        String amount = request.get("amount", "0");
        return BackendServer.Reply.html("<html><body><form method=\"post\" action=\"/paytm/wallet/pay/" + token + "\">"
                + "<input type=\"hidden\" name=\"amount\" value=\"" + amount.replaceAll("[^0-9.]", "") + "\"/>"
                + "<p>Add " + amount.replaceAll("[^0-9.]", "") + " from Paytm</p><button type=\"submit\">Pay</button></form></body></html>");
    }

    /** The form's answer: moves the amount from the Paytm balance into the wallet, then shows the status page. */
    private Object paytmPay(BackendServer.Request request) {
        String token = request.path.substring(request.path.lastIndexOf('/') + 1);
        request.params.put("access_token", token);
        Object result = walletCall(request, (wallet, q) -> {
            double amount;
            try {
                amount = Double.parseDouble(q.get("amount", ""));
            } catch (NumberFormatException e) {
                return false;
            }
            if (amount <= 0 || !wallet.get("paytm_linked").getAsBoolean() || wallet.get("paytm_balance").getAsDouble() < amount) {
                return false;
            }
            wallet.addProperty("paytm_balance", wallet.get("paytm_balance").getAsDouble() - amount);
            credit(wallet, amount, "Recharge");
            return true;
        });
        String status = Boolean.TRUE.equals(result) ? "success" : "failure";
        return BackendServer.Reply.html("<html><body><script>location.replace('/paytm/wallet/status/" + status
                + "')</script></body></html>");
    }

    /** The super-driver page of the driver whose token ends the path. */
    private Object superDriver(BackendServer.Request request) {
        String token = request.path.substring(request.path.lastIndexOf('/') + 1);
        JsonObject sessions = server.area("driver").getAsJsonObject("sessions");
        if (sessions == null || !sessions.has(token)) {
            return new BackendServer.Reply(401, "text/html", "<html><body>Invalid access token</body></html>".getBytes());
        }
        String driver = sessions.get(token).getAsString();
        String name = driver;
        for (JsonElement e : server.area("driver").getAsJsonArray("drivers")) {
            if (driver.equals(e.getAsJsonObject().get("user_identifier").getAsString())) {
                name = e.getAsJsonObject().get("user_name").getAsString();
            }
        }
        return BackendServer.Reply.html("<html><body><h1>Super driver</h1><p>" + name + "</p></body></html>");
    }
}
