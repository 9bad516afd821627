/*
 * Backend stand-in: the driver server's start-up calls (operator code, login, registration, the
 * driver's profile, the language list and each language's texts), answered from the "driver"
 * state seeded by data/driver.json. Flags: 0 ACTION_COMPLETE, 1 ACTION_FAILED.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

public class DriverApi implements BackendServer.Api {

    static final int ACTION_COMPLETE = 0;
    static final int ACTION_FAILED = 1;

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("/get_operator_token", this::operatorToken);
        server.route("/driver_login", this::login);
        server.route("/driver_register", this::register);
        server.route("/driver_profile", this::profile);
        server.route("/get_languages", this::languages);
        server.route("/fetch_locale", this::locale);
    }

    private JsonObject state() {
        return server.area("driver");
    }

    static JsonObject answer(int flag, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        answer.addProperty("message", message);
        return answer;
    }

    private JsonObject operator(String key, String value) {
        for (JsonElement e : state().getAsJsonArray("operators")) {
            if (value != null && value.trim().equalsIgnoreCase(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject driver(BackendServer.Request request) {
        for (JsonElement e : state().getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("operator_token").getAsString().equals(request.get("operator_token"))
                    && d.get("country_code").getAsString().equals(request.get("country_code", "").trim())
                    && d.get("phone_no").getAsString().equals(request.get("phone_no", "").trim())) {
                return d;
            }
        }
        return null;
    }

    /** The driver's session: a new access token and what the app keeps of him. */
    private JsonObject session(JsonObject driver, BackendServer.Request request, String message) {
        String token = UUID.randomUUID().toString();
        state().getAsJsonObject("sessions").addProperty(token, driver.get("user_identifier").getAsString());
        JsonObject answer = answer(ACTION_COMPLETE, message);
        answer.addProperty("access_token", token);
        answer.add("user_data", userData(driver, token, request));
        return answer;
    }

    private JsonObject userData(JsonObject driver, String token, BackendServer.Request request) {
        JsonObject userData = driver.deepCopy();
        userData.remove("operator_token");
        userData.addProperty("access_token", token);
        userData.addProperty("super_driver_link", "http://" + request.headers.get("host") + "/super_driver");
        return userData;
    }

    private Object operatorToken(BackendServer.Request request) {
        JsonObject operator = operator("passcode", request.get("passcode"));
        if (operator == null) {
            return answer(ACTION_FAILED, "This operator code is not valid");
        }
        JsonObject answer = answer(ACTION_COMPLETE, "Welcome to " + operator.get("name").getAsString());
        answer.add("operator_token", operator.get("operator_token"));
        return answer;
    }

    private Object login(BackendServer.Request request) {
        if (operator("operator_token", request.get("operator_token")) == null) {
            return answer(ACTION_FAILED, "Unknown operator");
        }
        JsonObject driver = driver(request);
        if (driver == null) {
            return answer(ACTION_FAILED, "No driver is registered with " + request.get("country_code", "")
                    + " " + request.get("phone_no", ""));
        }
        return session(driver, request, "Logged in");
    }

    private Object register(BackendServer.Request request) {
        if (operator("operator_token", request.get("operator_token")) == null) {
            return answer(ACTION_FAILED, "Unknown operator");
        }
        String name = request.get("user_name", "").trim();
        String phone = request.get("phone_no", "").trim();
        if (name.isEmpty() || !phone.matches("[1-9][0-9]{5,14}")) {
            return answer(ACTION_FAILED, "A name and a valid phone number are needed");
        }
        if (driver(request) != null) {
            return answer(ACTION_FAILED, "This number is registered already; please log in");
        }
        JsonArray drivers = state().getAsJsonArray("drivers");
        String referral = request.get("referral_code", "").trim();
        if (!referral.isEmpty()) {
            boolean known = false;
            for (JsonElement e : drivers) {
                known |= referral.equalsIgnoreCase(e.getAsJsonObject().get("referral_code").getAsString());
            }
            if (!known) {
                return answer(ACTION_FAILED, "The referral code " + referral + " is not valid");
            }
        }
        JsonObject driver = new JsonObject();
        driver.addProperty("operator_token", request.get("operator_token"));
        driver.addProperty("country_code", request.get("country_code", "").trim());
        driver.addProperty("phone_no", phone);
        driver.addProperty("user_name", name);
        driver.addProperty("user_identifier", "driver-" + (drivers.size() + 1));
        driver.addProperty("user_image", "");
        driver.addProperty("currency", drivers.get(0).getAsJsonObject().get("currency").getAsString());
        driver.addProperty("referral_code", name.replaceAll("[^A-Za-z]", "").toUpperCase() + (drivers.size() + 1));
        driver.addProperty("referred_by", referral);
        drivers.add(driver);
        return session(driver, request, "Registered");
    }

    private Object profile(BackendServer.Request request) {
        JsonObject driver = server.driver(request);
        if (driver != null) {
            JsonObject answer = answer(ACTION_COMPLETE, "");
            answer.add("user_data", userData(driver, request.get("access_token"), request));
            return answer;
        }
        return answer(ACTION_FAILED, "Your session has expired. Please log in again.");
    }

    private Object languages(BackendServer.Request request) {
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.add("languages", state().get("languages"));
        answer.add("locale_default_value", state().get("locale_default_value"));
        return answer;
    }

    private Object locale(BackendServer.Request request) {
        String locale = request.get("locale", "");
        JsonObject strings = state().getAsJsonObject("strings");
        if (!strings.has(locale)) {
            return answer(ACTION_FAILED, "There are no texts for " + locale);
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        answer.addProperty("locale", locale);
        answer.add("strings", strings.get(locale));
        return answer;
    }
}
