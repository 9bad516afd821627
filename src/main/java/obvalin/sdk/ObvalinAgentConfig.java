/*
 * Opens the agent task-creation screen for a host app, first logging the device in as a fleet
 * agent when no login is saved. initObvalinConfig must run before any trigger call: it stores the
 * host's settings and clears any old login, and the trigger methods read those settings back.
 * Without a login, control passes through a chain of network callbacks in a fixed order: an access
 * token from the settings or from a fleet lookup by phone, agent registration when that lookup
 * answers 201, token login, marking the agent available, and finally CreateTaskActivity. The
 * request code and the optional customer phone sit in static fields so the last callback can still
 * reach them.
 */
package obvalin.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.LifecycleObserver;

import java.math.BigInteger;
import java.security.SecureRandom;

import retrofit2.Call;

import obvalin.activities.CreateTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.location.LocationUtils;
import obvalin.model.FleetInfo;
import obvalin.model.LoginData;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.sdk.models.Data;
import obvalin.utility.Prefs;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class ObvalinAgentConfig implements LifecycleObserver {

    /**
     * Static, so turnOnFleetDuty's callback, which runs after several network calls, still sees
     * the code from the latest trigger call; each trigger call overwrites it.
     */
    private static int requestCode;
    private static final String TAG = ObvalinAgentConfig.class.getSimpleName();
    /**
     * One generator shared by every password that generatePassword makes.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private static ObvalinAgentConfig mInstance;
    /**
     * Read only when the task screen finally opens, possibly after the whole login chain has run.
     */
    private static String phoneNumber = "";

    private ObvalinAgentConfig() {
    }

    /**
     * Creates the single instance on the first call; later calls return that same object.
     */
    public static ObvalinAgentConfig getInstance() {

        if (mInstance == null) {
            mInstance = new ObvalinAgentConfig();
        }
        return mInstance;
    }

    /**
     * Trigger to obvalin agent
     */

    public void triggerToObvalin(Activity activity, int requestCode) {
        // Cleared so that a number from an earlier call with a phone is not passed on to the task
        // screen.
        ObvalinAgentConfig.phoneNumber = "";
        // Writes the static field, so the value is shared by every instance and outlives this
        // call.
        this.requestCode = requestCode;
        // A saved login means the chain already ran; initObvalinConfig clears the login, so the
        // first trigger after each init logs in again.
        if (Dependencies.getLoginData(activity) == null) {
            getAccessToken(activity, Dependencies.getSDKAgentData(activity));
        } else {
            goToCreateTaskActivity(activity, requestCode);
        }
    }

    /**
     * Trigger to obvalin agent
     */

    public void triggerToObvalin(Activity activity, String phoneNumber, int requestCode) {
        // An empty number leaves customer_phone out of the task screen's bundle.
        ObvalinAgentConfig.phoneNumber = phoneNumber;
        this.requestCode = requestCode;
        if (Dependencies.getLoginData(activity) == null) {
            getAccessToken(activity, Dependencies.getSDKAgentData(activity));
        } else {
            goToCreateTaskActivity(activity, requestCode);
        }
    }

    /**
     * init the config attributes
     */


    public static void initObvalinConfig(Activity activity, ObvalinConfigAttributes config) {
        // Clearing the login forces the next trigger call through the full login chain with these
        // new settings.
        Dependencies.saveLoginData(activity, null);
        Dependencies.saveDeviceToken(activity, config.getDeviceToken());
        Dependencies.saveAccessToken(activity, config.getAccessToken());
        Dependencies.saveDeviceType(activity, config.getDeviceType());
        Dependencies.saveSDKAgentData(activity, config);
        // Coordinates are stored as the raw 64-bit pattern of the double, so reading them needs
        // Double.longBitsToDouble; 1.0 is stored as 4607182418800017408. captureUserData must be
        // set, or these reads throw.
        Prefs.with(activity).save("obvalin_latitude",
                Double.doubleToRawLongBits(config.getCaptureUserData().getLatitude()));
        Prefs.with(activity).save("obvalin_longitude",
                Double.doubleToRawLongBits(config.getCaptureUserData().getLongitude()));
        // Without a language from the host, the saved one (or the LANGUAGE default) stays.
        AppManager.getInstance().setLanguage(activity, Utils.assign(config.getLanguage(), Dependencies.getStringLocale(activity)));
    }

    /**
     * change the template of the saved config attributes
     */

    public void changeObvalinTemplate(Context activity, String template) {
        // Does nothing until initObvalinConfig has saved a config.
        if (Dependencies.getSDKAgentData(activity) != null) {
            Dependencies.getSDKAgentData(activity).setTemplate(template);
            Dependencies.saveSDKAgentData(activity, Dependencies.getSDKAgentData(activity));
        }
    }

    /**
     * Check the fleet details
     */

    private static void getAccessToken(final Activity context, final ObvalinConfigAttributes agentData) {
        // A token supplied by the host skips both the phone lookup and the registration.
        if (!Utils.isEmpty(agentData.getAccessToken())) {
            getFleetDetails(context, agentData.getAccessToken());
            return;
        }else {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("api_key", Dependencies.getDashboardKey())
                    .add("phone_number", agentData.getCaptureUserData().getPhoneNumber())
                    .build();


            RestClient.getApiInterface(context).checkFleetDetails(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(context, true, false) {
                @Override
                protected void success(CommonResponse response) {
                    // A non-null fleet record means the phone already belongs to an agent, so its
                    // token goes straight to token login.
                    Data data = response.toResponseModel(Data.class);
                    if (data.getFleetDetails() != null) {
                        getFleetDetails(context, data.getFleetDetails().getaccess_token());
                    } else {
                        Utils.snackBar(context, context.getString(R.string.obvalin_sdk_error), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                protected void failure(APIError error) {
                    // Status 201 from this call leads to registering a new agent; any other
                    // failure only shows the error message and ends the chain.
                    if (error.getStatusCode() == 201) {
                        registerJugnooDriver(context);
                    } else {
                        Utils.snackBar(context, context.getString(R.string.obvalin_sdk_error), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * method to captureAndRegister Details
     */

    private static void registerJugnooDriver(final Activity context) {
        // Reads the settings back from storage instead of receiving them as an argument.
        final ObvalinConfigAttributes driverData = Dependencies.getSDKAgentData(context);
        // Removes every occurrence of the country code: phone "+15551234" with code "+1" gives
        // "5551234", so the username becomes "driver5551234".
        String phone = driverData.getCaptureUserData().getPhoneNumber().replace(driverData.getCaptureUserData().getCountryCode(), "");
        // The full phone, country code included, goes out as phone, and transport_type, team_id
        // and rule_id are fixed. The timezone is sent with its sign flipped, so 330 from
        // getTimeZoneInMinutes goes out as -330.
        CommonParams commonParams = new CommonParams.Builder()
                .add("api_key", Dependencies.getDashboardKey())
                .add("first_name",driverData.getCaptureUserData().getFullName())
                .add("last_name", "")
                .add("phone", driverData.getCaptureUserData().getPhoneNumber())
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("email", driverData.getCaptureUserData().getEmail())
                .add("device_type", Dependencies.getDeviceType(context))
                .add("transport_type",5)
                .add("team_id", 299271)
                .add("rule_id", 81326)
                .add("username", "driver" + phone)
                .add("password", generatePassword()).build();

        Call<CommonResponse> call = RestClient.getApiInterface(context).addAgent(commonParams.getMap());
        call.enqueue(new ResponseResolver<CommonResponse>(context, true, true) {
            @Override
            public void success(CommonResponse responseModel) {
                FleetInfo pojo = responseModel.toResponseModel(FleetInfo.class);
                // Once the agent exists, the chain restarts with the same settings; their access
                // token is still empty, so the fleet lookup by phone runs again.
                if (pojo != null && pojo.getFleet_id() != null) {
                    getAccessToken(context, driverData);
                } else {
                    Utils.snackBar(context, context.getString(R.string.obvalin_sdk_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Picks a uniform random number below 2^130 and writes it in base 32. At 5 bits per digit this
     * gives at most 26 characters, and fewer when leading digits are zero.
     */
    private static String generatePassword() {
        return new BigInteger(130, RANDOM).toString(32);
    }

    private static void getFleetDetails(final Activity context, String accessToken) {
        // Saved before the request because turnOnFleetDuty reads the token from storage, not from
        // this argument.
        Dependencies.saveAccessToken(context, accessToken);
        CommonParams commonParams = new CommonParams.Builder().add("device_type", Integer.toString(Dependencies.getDeviceType(context)))
                .add("access_token", accessToken)
                .add("device_token", Dependencies.getDeviceToken(context))
                .add("latitude", LocationUtils.getLastLatLng(context).latitude)
                .add("longitude", LocationUtils.getLastLatLng(context).longitude)
                .add("app_version", Dependencies.getAppVersionCode(context))
                .add("device_os", Dependencies.getDeviceOSVersion())
                .add("device_desc", Dependencies.getDeviceName())
                .add("imei_number", Dependencies.getDeviceId(context))
                .add("store_version", Dependencies.getAppVersionName(context))
                .add("bat_lvl", Utils.getBatteryLevel(context))
                .add("version", "v2")
                .add("apk_validation", 1)
                .build();
        RestClient.getApiInterface(context).fleetAccessTokenLogin(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(context, true, true) {
            @Override
            protected void success(CommonResponse commonResponse) {
                // The login is saved before duty is turned on because goToCreateTaskActivity takes
                // the fleet from the saved login.
                LoginData result = commonResponse.toResponseModel(LoginData.class);
                Dependencies.saveLoginData(context, result);
                turnOnFleetDuty(context);
            }

            // A failed login ends the chain here, and the task screen does not open.
            @Override
            protected void failure(APIError error) {

            }
        });
    }

    /**
     * turn fleet duty on in different cases
     */
    private static void turnOnFleetDuty(final Activity context) {
        // Marks the agent available at the last known location, using the token that
        // getFleetDetails saved.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(context))
                .add("is_available", 1)
                .add("latitude", LocationUtils.getLastLatLng(context).latitude)
                .add("longitude", LocationUtils.getLastLatLng(context).longitude)
                .add("from_agent_app", 1)
                .build();
        RestClient.getApiInterface(context).changeFleetStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(context, true, false) {
            // The task screen opens whether or not the status change succeeds, using the static
            // requestCode from the latest trigger call.
            @Override
            public void success(CommonResponse responseModel) {
                goToCreateTaskActivity(context, requestCode);
            }

            @Override
            public void failure(APIError error) {
                goToCreateTaskActivity(context, requestCode);

            }
        });
    }

    /**
     * Needs a saved login with at least one fleet. Only the first entry is used, and an empty list
     * makes get(0) throw IndexOutOfBoundsException.
     */
    private static void goToCreateTaskActivity(final Activity activity, final int requestCode) {
        // Marks the agent online on every path that reaches here, including a trigger call that
        // found a saved login and made no status request.
        Prefs.with(activity).save("obvalin_fleet_online_status", true);
        Bundle bundle = new Bundle();
        // The fleet is stored under its class name as the bundle key.
        bundle.putParcelable(FleetInfo.class.getName(),
                Dependencies.getLoginData(activity).getFleetInfo().get(0));
        // Kept as the current fleet too, as the home screen's login does: the task screen reads its map key there.
        Dependencies.saveFleetInfo(activity, Dependencies.getLoginData(activity).getFleetInfo().get(0));

        if (!Utils.isEmpty(phoneNumber)) {
            bundle.putString("customer_phone", phoneNumber);
        }
        // The task screen is started with the host's request code, so the result can be matched to
        // the trigger call.
        Transition.transitForResult(activity, CreateTaskActivity.class, requestCode, bundle);
    }

}
