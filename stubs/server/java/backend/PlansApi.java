/*
 * Backend stand-in: the driver's subscription plans, answered from the "plans" state seeded by
 * data/plans.json (the plans on offer, each driver's purchases, the Razorpay orders opened for
 * them). A plan is bought at once from a linked Paytm wallet with enough balance (the "driver_rides"
 * wallets), or through a Razorpay order that counts only once the app reports the order paid
 * (razorpay_payment_callback, which also credits a wallet order opened by the wallet screen).
 * The driver is found from the access token through the "driver" area's sessions.
 * Flags: 0 ACTION_COMPLETE, 1 ACTION_FAILED.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

public class PlansApi implements BackendServer.Api {

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("/get_subscription", this::plans);
        server.route("/purchase_subscription", this::purchase);
        server.route("/razorpay_payment_callback", this::paid);
    }

    private JsonObject state() {
        return server.area("plans");
    }

    private JsonArray purchases(String driver) {
        JsonObject all = state().getAsJsonObject("purchases");
        if (!all.has(driver)) {
            all.add(driver, new JsonArray());
        }
        return all.getAsJsonArray(driver);
    }

    private static Instant time(JsonObject o, String key) {
        return Instant.parse(o.get(key).getAsString());
    }

    /** The plans on offer and the driver's plans not yet ended, the current one first. */
    private Object plans(BackendServer.Request request) {
        String driver = server.driverId(request);
        if (driver == null) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "Invalid access token");
        }
        JsonArray purchased = new JsonArray();
        for (JsonElement e : purchases(driver)) {
            if (time(e.getAsJsonObject(), "end_on").isAfter(Instant.now())) {
                purchased.add(e);
            }
        }
        JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "");
        answer.add("data", state().getAsJsonArray("plans").deepCopy());
        answer.add("purchased", purchased);
        answer.add("show_driver_coupons", state().get("show_driver_coupons"));
        return answer;
    }

    private JsonObject plan(int id) {
        for (JsonElement e : state().getAsJsonArray("plans")) {
            if (e.getAsJsonObject().get("subscription_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds the plan to the driver's, from the end of the last one still running (else now). */
    private void addPurchase(String driver, JsonObject plan) {
        JsonArray mine = purchases(driver);
        Instant start = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        for (JsonElement e : mine) {
            Instant end = time(e.getAsJsonObject(), "end_on");
            if (end.isAfter(start)) {
                start = end;
            }
        }
        JsonObject bought = plan.deepCopy();
        bought.addProperty("start_from", start.toString());
        bought.addProperty("end_on", start.plus(plan.get("validity_days").getAsInt(), ChronoUnit.DAYS).toString());
        mine.add(bought);
    }

    private Object purchase(BackendServer.Request request) {
        String driver = server.driverId(request);
        if (driver == null) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "Invalid access token");
        }
        JsonObject plan = plan(request.getInt("subscription_id", -1));
        if (plan == null) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "No such plan");
        }
        String code = request.get("referral_code");
        if (code != null && !referralCodeOfAnotherDriver(code, driver)) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "That referral code is not valid");
        }
        int mode = request.getInt("payment_preference", 0);
        JsonObject purchaseData = new JsonObject();
        purchaseData.addProperty("payment_mode", mode);
        double amount = plan.get("amount").getAsDouble();
        if (mode == 2) {
            JsonObject wallet = server.area("driver_rides").getAsJsonObject("wallets").getAsJsonObject(driver);
            if (wallet == null || !wallet.get("paytm_linked").getAsBoolean() || wallet.get("paytm_balance").getAsDouble() < amount) {
                return DriverApi.answer(DriverApi.ACTION_FAILED, "Insufficient Paytm balance");
            }
            wallet.addProperty("paytm_balance", wallet.get("paytm_balance").getAsDouble() - amount);
            addPurchase(driver, plan);
            JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "Plan purchased");
            answer.add("purchase_data", purchaseData);
            return answer;
        }
        if (mode != 6) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "Payment mode not available");
        }
        JsonArray orders = state().getAsJsonArray("orders");
        JsonObject order = new JsonObject();
        order.addProperty("reference_id", "plan_ref_" + (orders.size() + 1));
        order.addProperty("auth_order_id", "order_" + Long.toString(System.nanoTime(), 36));
        order.addProperty("driver", driver);
        order.addProperty("subscription_id", plan.get("subscription_id").getAsInt());
        order.addProperty("paid", false);
        orders.add(order);
        JsonObject payment = new JsonObject();
        payment.add("reference_id", order.get("reference_id"));
        payment.add("auth_order_id", order.get("auth_order_id"));
        JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "");
        answer.add("purchase_data", purchaseData);
        answer.add("payment_data", payment);
        return answer;
    }

    private boolean referralCodeOfAnotherDriver(String code, String driver) {
        for (JsonElement e : server.area("driver").getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject();
            if (code.equals(d.get("referral_code").getAsString()) && !driver.equals(d.get("user_identifier").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject openOrder(JsonArray orders, BackendServer.Request request) {
        for (JsonElement e : orders == null ? new JsonArray() : orders) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("reference_id").getAsString().equals(request.get("reference_id", ""))
                    && o.get("auth_order_id").getAsString().equals(request.get("auth_order_id", ""))
                    && !(o.has("paid") && o.get("paid").getAsBoolean())) {
                return o;
            }
        }
        return null;
    }

    /** A Razorpay payment the app reports for an open order: purchase type 0 a plan, 1 a wallet payment. */
    private Object paid(BackendServer.Request request) {
        String driver = server.driverId(request);
        if (driver == null) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "Invalid access token");
        }
        if (request.get("razorpay_payment_id", "").isEmpty()) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "The payment was not made");
        }
        if (request.getInt("purchase_type", -1) == 0) {
            JsonObject order = openOrder(state().getAsJsonArray("orders"), request);
            if (order == null || !driver.equals(order.get("driver").getAsString())) {
                return DriverApi.answer(DriverApi.ACTION_FAILED, "No such order");
            }
            order.addProperty("paid", true);
            addPurchase(driver, plan(order.get("subscription_id").getAsInt()));
            return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Plan purchased");
        }
        JsonObject wallet = server.area("driver_rides").getAsJsonObject("wallets").getAsJsonObject(driver);
        JsonObject order = wallet == null ? null : openOrder(wallet.getAsJsonArray("orders"), request);
        if (order == null) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "No such order");
        }
        order.addProperty("paid", true);
        DriverRidesApi.credit(wallet, order.get("amount").getAsDouble(), "Settlement");
        return DriverApi.answer(DriverApi.ACTION_COMPLETE, "Wallet recharged");
    }
}
