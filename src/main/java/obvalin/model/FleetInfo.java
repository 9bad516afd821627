/*
 * Holds the agent's fleet profile as login returns it and answers the app's questions about which
 * fleet features are on. Most switches are stored as ints and read through boolean getters that
 * are true only for 1; texts such as the names for agent and task go through Utils.assign with a
 * default. Nested objects (Aws, StripeDetails, Map, MapConfig, rule and menu lists) come along
 * with it. Unlike the other Parcelables here, it crosses bundles as one Gson JSON string, so
 * writeToParcel and CREATOR need no change when a field is added.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.jungleworks.MapConfig;
import obvalin.model.userdata.RuleDefinition;
import obvalin.utility.Utils;

/**
 * The agent's fleet profile from login: identity, the fleet's switches and settings. Travels in
 * bundles and is saved on the device as JSON (Dependencies).
 */
public class FleetInfo implements Parcelable {

    private String fleet_id;
    private String access_token;
    private String name;
    private String email;
    private String transport_type;
    private String call_fleet_as;
    private String call_task_as;
    private String distance_in;
    /**
     * Starts at 1 so a profile whose JSON lacks distance_factor keeps a factor of 1; Gson builds
     * FleetInfo through its no-argument constructor, which runs this initializer before filling
     * the fields present in the JSON.
     */
    private double distance_factor = 1;
    /**
     * Defaults to 1 for the same reason as distance_factor; the other int switches default to 0,
     * which their getters read as off.
     */
    private int location_mode_type = 1;
    private int routing_status;
    private int invoicing_module_status;
    private int app_caching;
    private int udp_enable;
    private int layout_type;
    private int verify_otp_before_job_status;
    private int face_authentication;
    private int face_profile_image;
    private int fugu_chat;
    private int bank_info_required;
    private int change_duty_geofence;
    private int is_on_demand;
    private int active_task;
    private int sequential_task;
    private int fleet_wallet;
    private int stripe_connect;
    private int scan_task;
    private int earnings;
    private int freelancer;
    private int show_freelancer_task;
    private int app_web_view;
    private int is_punched;
    private int block_overlay;
    private int customer_otp;
    private int rating_and_comment;
    private int task_view;
    private String[] cancel_reasons;
    private ArrayList<RuleDefinition> fleet_actions;
    private ArrayList<DynamicMenuOptions> app_web_view_token;
    private Aws aws;
    private StripeDetails stripe_details;
    private Map map;
    private MapConfig map_config;

    public String getFleet_id() {
        return fleet_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getTransport_type() {
        return transport_type;
    }

    /** The fleet's own word for an agent, or the default one. */
    public String getCallFleetAs(Context context) {
        return Utils.assign(call_fleet_as, Restring.getString(context, R.string.agent_en));
    }

    /** The fleet's own word for a task, or the default one. */
    public String getTaskName(Context context) {
        return Utils.assign(call_task_as, Restring.getString(context, R.string.task));
    }

    /** "KM" or "MILE". */
    public String isDistanceIn() {
        // Despite the is-prefix, returns text: the stored unit, or "KM" through Utils.assign;
        // callers compare it with a unit string.
        return Utils.assign(distance_in, "KM");
    }

    public double getDistancefactor() {
        return distance_factor;
    }

    public int getLocationModeType() {
        return location_mode_type;
    }

    public int getRoutingStatus() {
        return routing_status;
    }

    public int getInvoicingModuleStatus() {
        return invoicing_module_status;
    }

    public int getApp_caching() {
        return app_caching;
    }

    public boolean isUdpEnable() {
        return udp_enable == 1;
    }

    public int getLayoutType() {
        return layout_type;
    }

    public void setLayoutType(String layoutType) {
        // Takes the layout type as text and stores the int that Utils.toInt makes of it, which
        // getLayoutType then returns.
        this.layout_type = Utils.toInt(layoutType);
    }

    public int getVerify_otp_before_job_status() {
        return verify_otp_before_job_status;
    }

    public boolean isFaceAuthenticationEnabled() {
        return face_authentication == 1;
    }

    /**
     * Lets code switch face authentication after login; the new value reaches other components
     * only when the object is parcelled or saved again.
     */
    public void setFace_authentication(int faceAuthentication) {
        this.face_authentication = faceAuthentication;
    }

    public boolean isFaceProfileImageAvailable() {
        return face_profile_image == 1;
    }

    public boolean isFuguChatEnable() {
        return fugu_chat == 1;
    }

    public boolean isBankInfoRequired() {
        return bank_info_required == 1;
    }

    public boolean isChangeDutyGeofence() {
        return change_duty_geofence == 1;
    }

    public boolean isOnDemand() {
        return is_on_demand == 1;
    }

    public boolean isActiveTask() {
        return active_task == 1;
    }

    public boolean isSequentialTask() {
        return sequential_task == 1;
    }

    public boolean isFleetWalletEnable() {
        return fleet_wallet == 1;
    }

    public boolean isStripeConnect() {
        return stripe_connect == 1;
    }

    public boolean isScanTaskEnable() {
        return scan_task == 1;
    }

    public boolean isEarningsEnable() {
        return earnings == 1;
    }

    public boolean isFreelancerEnable() {
        return freelancer == 1;
    }

    public boolean showFreelancerTask() {
        return show_freelancer_task == 1;
    }

    public boolean isAppWebViewEnable() {
        return app_web_view == 1;
    }

    public boolean isPunched() {
        return is_punched == 1;
    }

    public boolean isBlockOverlay() {
        return block_overlay == 1;
    }

    public boolean isCustomerOtpEnabled() {
        return customer_otp == 1;
    }

    public boolean isRatingAndCommentEnable() {
        return rating_and_comment == 1;
    }

    public boolean isTaskView() {
        return task_view == 1;
    }

    /**
     * Returns the array as parsed, with no empty fallback, so it is null when the profile has no
     * cancel_reasons; the same holds for getFleet_actions, getAws and getMapConfig.
     */
    public String[] getCancel_reasons() {
        return cancel_reasons;
    }

    public ArrayList<RuleDefinition> getFleet_actions() {
        return fleet_actions;
    }

    public ArrayList<DynamicMenuOptions> getApp_web_view_token() {
        // When the list is missing, a fresh empty list is returned but not stored, so items added
        // to it are lost; getStripeDetails and getMap use the same pattern.
        return app_web_view_token == null ? new ArrayList<>() : app_web_view_token;
    }

    public Aws getAws() {
        return aws;
    }

    public StripeDetails getStripeDetails() {
        // A missing stripe_details reads as a StripeDetails with status 0, which is not connected.
        return stripe_details == null ? new StripeDetails() : stripe_details;
    }

    public Map getMap() {
        return map == null ? new Map() : map;
    }

    public MapConfig getMapConfig() {
        return map_config;
    }

    /** The fleet's storage credentials for uploads. */
    public static class Aws {
        private String aws_access_key_id;
        private String aws_secret_key;

        public String getAws_access_key_id() {
            return aws_access_key_id;
        }

        public String getAws_secret_key() {
            return aws_secret_key;
        }
    }

    /** The agent's payout account state; 1 = connected. */
    public static class StripeDetails {
        private int status;

        public int getStatus() {
            return status;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole profile, nested objects included, as one JSON string; CREATOR reads
        // exactly one string back, so nothing else may be written here.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<FleetInfo> CREATOR = new Creator<FleetInfo>() {
        @Override
        public FleetInfo createFromParcel(Parcel in) {
            // Gson fills a new instance from that string; fields absent from it keep their
            // initializers, so distance_factor stays 1 and each other int stays 0.
            return new Gson().fromJson(in.readString(), FleetInfo.class);
        }

        @Override
        public FleetInfo[] newArray(int size) {
            return new FleetInfo[size];
        }
    };
}
