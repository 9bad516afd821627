/*
 * Backend stand-in: the driver's finished trips (data/trips.json, "trips" area): the latest one with its
 * fare (GET_LAST_TRIP) and emailing a trip's invoice to its customer (SEND_EMAIL_INVOICE). The driver is
 * the one the access token's session names (data/driver.json). Flags: 0 ACTION_COMPLETE, 1 ACTION_FAILED.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TripApi implements BackendServer.Api {

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("/get_last_trip", this::lastTrip);
        server.route("/send_email_invoice", this::sendInvoice);
    }

    private Iterable<JsonElement> trips() {
        return server.area("trips").getAsJsonArray("trips");
    }

    /** The driver's trip that ended last, as the app shows it: its fare parts, what he earned and what he is owed. */
    private Object lastTrip(BackendServer.Request request) throws Exception {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, DriverHomeApi.SESSION_EXPIRED);
        }
        JsonObject last = null;
        for (JsonElement e : trips()) {
            JsonObject trip = e.getAsJsonObject();
            if (trip.get("driver").equals(driver.get("user_identifier")) && (last == null
                    || trip.get("ended_at").getAsString().compareTo(last.get("ended_at").getAsString()) > 0)) {
                last = trip;
            }
        }
        if (last == null) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, "You have no trips yet.");
        }
        JsonObject extras = last.deepCopy();
        extras.remove("driver");
        extras.remove("customer_email");
        Date ended = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(extras.remove("ended_at").getAsString());
        extras.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(ended));
        extras.addProperty("time", new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(ended));
        String currency = driver.get("currency").getAsString();
        extras.addProperty("currency_unit", currency);
        double earning = 0;
        for (JsonElement part : extras.getAsJsonArray("ride_param")) {
            part.getAsJsonObject().addProperty("currency_unit", currency);
            earning += part.getAsJsonObject().get("value").getAsDouble();
        }
        extras.addProperty("earning", earning);
        // the cash the customer paid stays with the driver; the rest is deposited (negative: he owes it)
        double collect = extras.get("collect_cash").getAsDouble();
        extras.addProperty("account", earning - (collect > 0 ? collect : extras.get("paid_using_cash").getAsDouble()));
        JsonObject answer = DriverApi.answer(DriverApi.ACTION_COMPLETE, "");
        answer.add("extras", extras);
        return answer;
    }

    /** Emails the invoice of one of the driver's trips to its customer. */
    private Object sendInvoice(BackendServer.Request request) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return DriverApi.answer(DriverApi.ACTION_FAILED, DriverHomeApi.SESSION_EXPIRED);
        }
        for (JsonElement e : trips()) {
            JsonObject trip = e.getAsJsonObject();
            if (trip.get("engagement_id").getAsString().equals(request.get("engagement_id", ""))
                    && trip.get("driver").equals(driver.get("user_identifier"))) {
                JsonArray sent = trip.has("invoices_sent") ? trip.getAsJsonArray("invoices_sent") : new JsonArray();
                sent.add(trip.get("customer_email"));
                trip.add("invoices_sent", sent);
                return DriverApi.answer(DriverApi.ACTION_COMPLETE, "The invoice of trip #"
                        + trip.get("engagement_id").getAsString() + " has been emailed to "
                        + trip.get("customer_email").getAsString() + ".");
            }
        }
        return DriverApi.answer(DriverApi.ACTION_FAILED, "No such trip of yours.");
    }
}
