package obvalin.activities;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.HashMap;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.location.LocationUtils;
import obvalin.model.FleetInfo;
import obvalin.model.LoginData;
import obvalin.model.NewTaskData;
import obvalin.model.Popup;
import obvalin.model.Translation;
import obvalin.model.userdata.RuleDefinationLocal;
import obvalin.model.userdata.RuleDefinition;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Toaster;
import obvalin.utility.Utils;

/**
 * Home Activity of the app
 */
public class HomeActivity extends BaseActivity
        implements
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        View.OnClickListener,
        TaskNotificationDialog.Listener,
        CompoundButton.OnCheckedChangeListener,
        CalenderListener {

    private final String TAG = HomeActivity.class.getName();

    private String channelId;

    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout swipeRefreshNoTask;
    private SwitchCompat vFleetStatus, switchFleetStatus, switchFleetStatusNoTask;
    private Button buttonNewOrder;
    private FleetInfo fleetInfo;
    private NewTaskData newTaskData;
    private boolean isLoginInProgress;
    private ImageUtils imageUtils;
    private Snackbar snackbar;
    private Handler cameraHandler = new Handler();
    private Runnable cameraRunnable;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Drop any camera launch still pending from an earlier toggle, so a quick on-off-on cannot
        // open the camera twice or after the driver went offline.
        if (cameraHandler != null && cameraRunnable != null) {
            cameraHandler.removeCallbacks(cameraRunnable);
        }

        if (fleetInfo == null) {
            fleetInfo = getFleetInfo();
        }

        if (fleetInfo != null && fleetInfo.isFaceAuthenticationEnabled()) {
            // Ends here when the switch already matches the stored status, so a setChecked call
            // that only syncs a switch triggers no camera and no status change.
            if (AppManager.getInstance().getFleetStatus(this) == isChecked) return;
            // All three switches are locked while this toggle is handled, so a second tap cannot
            // start another one.
            vFleetStatus.setEnabled(false);
            switchFleetStatus.setEnabled(false);
            switchFleetStatusNoTask.setEnabled(false);

            if (isChecked) {
                // Going online needs a face profile image; without one, every switch is turned
                // back off and unlocked to match the unchanged offline state.
                if (!fleetInfo.isFaceProfileImageAvailable()) {
                    profileImageError();
                    vFleetStatus.setChecked(false);
                    vFleetStatus.setEnabled(true);
                    switchFleetStatus.setChecked(false);
                    switchFleetStatus.setEnabled(true);
                    switchFleetStatusNoTask.setChecked(false);
                    switchFleetStatusNoTask.setEnabled(true);
                    return;
                }
                Utils.snackBar(this, getString(R.string.redirecting_to_camera), 1);
                // Set before the delayed startCamera call runs.
                imageUtils.cameraRequestCode = 301;
                // open the camera for face authentication after a short delay
                cameraRunnable = new Runnable() {
                    @Override
                    public void run() {
                        imageUtils.startCamera();
                    }
                };
                // The one-second delay leaves the redirect snackbar readable. The runnable is kept
                // so the next toggle can cancel it.
                cameraHandler.postDelayed(cameraRunnable, 1000);
            } else {
                // Going offline needs no face check.
                toggleFleetStatus(false);
            }
            // The switches unlock right away, before the delayed camera opens.
            vFleetStatus.setEnabled(true);
            switchFleetStatus.setEnabled(true);
            switchFleetStatusNoTask.setEnabled(true);
        } else {
            toggleFleetStatus(isChecked);
        }
    }


    private void showLocationSnackbar() {
        // Only one location snackbar is shown at a time. It is indefinite, so dismissSnackbar must
        // close it.
        if (snackbar != null && snackbar.isShown()) return;
        snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.waiting_for_locations_text, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        TextView snackbarText = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        // Raised to three lines so the longer waiting text fits.
        snackbarText.setMaxLines(3);
        snackbarText.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbarText.setTextAppearance(this, R.style.CustomTextAppearance_Light);
        snackbarText.setTextColor(ContextCompat.getColor(this, R.color.white));
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg_color_success));
        snackbar.show();
    }

    private void dismissSnackbar() {
        if (snackbar != null) snackbar.dismiss();
    }


    private void onLoginAsSDK() {
        // Login data that was already saved is reused without a network call.
        if (Dependencies.getLoginData(this) != null) {
            LoginData loginData = Dependencies.getLoginData(this);
            successLoginData(loginData);
        } else {
            isLoginInProgress = true;

            CommonParams commonParams = new CommonParams.Builder()
                    .add("device_type", Integer.toString(Dependencies.getDeviceType(this)))
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("latitude", LocationUtils.getLastLatLng(this).latitude)
                    .add("longitude", LocationUtils.getLastLatLng(this).longitude)
                    .add("app_version", Dependencies.getAppVersionCode(this))
                    .add("device_os", Dependencies.getDeviceOSVersion())
                    .add("device_desc", Dependencies.getDeviceName())
                    .add("imei_number", Dependencies.getDeviceId(this))
                    .add("store_version", Dependencies.getAppVersionName(this))
                    .add("bat_lvl", Utils.getBatteryLevel(this))
                    .add("version", "v2")
                    .add("apk_validation", 1)
                    .build();

            RestClient.getApiInterface(this).fleetAccessTokenLogin(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                @Override
                protected void success(CommonResponse commonResponse) {
                    final LoginData result = commonResponse.toResponseModel(LoginData.class);
                    successLoginData(result);
                }

                @Override
                protected void failure(APIError error) {
                    // A failed token login leaves this screen.
                    onBackPressed();
                }
            });
        }
    }

    // process login data from local or server
    private void successLoginData(LoginData result) {
        // Saved before parsing, so the next onLoginAsSDK finds it even if a later step throws.
        Dependencies.saveLoginData(this, result);
        // time elapsed since the last language update
        long lastLanguageUpdateTime = Dependencies.getLastLanguageUpdateTime(this);
        long mSeconds = System.currentTimeMillis() - lastLanguageUpdateTime;
        // get action types
        ArrayList<RuleDefinition> ruleDefinition = result.getFleetInfo().get(0).getFleet_actions();
        HashMap<Integer, RuleDefinition> hashMap = new HashMap<>();
        RuleDefinationLocal ruleDefinationLocal = new RuleDefinationLocal();
        if (ruleDefinition != null) {
            for (int index = 0; index < ruleDefinition.size(); index++) {
                // Keyed by action type; a later rule with the same type replaces an earlier one.
                hashMap.put(ruleDefinition.get(index).getActionType(), ruleDefinition.get(index));
            }
            // With no rule list, the map stays unset and an empty holder is saved.
            ruleDefinationLocal.setMapActionType(hashMap);
        }
        if (ruleDefinationLocal != null && ruleDefinationLocal.getMapActionType() != null && ruleDefinationLocal.getMapActionType().size() > 0) {
            Dependencies.saveActionType(this, ruleDefinationLocal);
        } else {
            Dependencies.saveActionType(this, ruleDefinationLocal);
        }
        onLoginSuccess(result);
    }

    /**
     * Fetches strings for languageCode. Strings and update time are stored only on success; a
     * failure keeps both as they were.
     */
    private void setTranslation(final String languageCode) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("app_type", 0)
                .add("offering", 1)
                .add("lang", languageCode)
                .build();

        RestClient.getApiInterface(this).getTranslations(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                obvalin.model.Translation languageResponse = commonResponse.toResponseModel(Translation.class);
                AppManager.getInstance().setLanguageStrings(HomeActivity.this, languageResponse, languageCode);
                Dependencies.setLastLanguageUpdateTime(HomeActivity.this, System.currentTimeMillis());
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    // Stores the logged in fleet's data and settings, then initializes the screen data
    private void onLoginSuccess(LoginData loginData) {
        final AppManager appManager = AppManager.getInstance();
        // Marked logged in before any field is checked, so this flag holds even on the early
        // return or a caught exception below.
        appManager.setLoggedIn(this, true);
        try {
            final FleetInfo fleetInfo = loginData.getFleetInfo().get(0);
            Popup popup = loginData.getPopup();
            // A popup without a title counts as no popup.
            if (popup.getTitle() == null) popup = null;

            // Without an access token nothing is saved and initData is not called.
            if (fleetInfo.getAccess_token() == null) return;

            Dependencies.saveFleetId(this, fleetInfo.getFleet_id());
            Dependencies.saveAccessToken(this, fleetInfo.getAccess_token());
            AppManager.getInstance().setFleetInfo(fleetInfo);
            Dependencies.saveFleetInfo(this, fleetInfo);

            // set location mode for loggedin fleet
            appManager.setLocationMode(this, fleetInfo.getLocationModeType());

            // The server sends 1 for enabled; any other value turns the feature off.
            appManager.setRouting(this, fleetInfo.getRoutingStatus() == 1);
            appManager.setInvoicingModule(this, fleetInfo.getInvoicingModuleStatus() == 1);
            appManager.setCaching(this, fleetInfo.getApp_caching() == 1);
            appManager.setUdpMode(this, fleetInfo.isUdpEnable());

            final Bundle bundle = new Bundle();
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
            bundle.putInt("button_type", 0);
            bundle.putBoolean("is_login_sdk_success", true);
            bundle.putBoolean("is_first_time_home_open", true);

            // Runs only after the fleet info and its settings are stored.
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "LOGIN PHASE COMPLETED SUCCESSFULLY");
    }

    @Override
    public void onDateSelected(String date) {
    }

    // fetch new tasks and update the new order button
    private void updateNewTaskCount() {
        CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this));
        // The channel id is sent only when it has data.
        if (Utils.hasData(channelId)) {
            commonParams.add("android_channel_id", channelId);
            Toaster.info("Channel ID :: " + channelId);
        }

        RestClient.getApiInterface(this).getNewTasks(commonParams.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            protected void success(CommonResponse commonResponse) {
                final NewTaskData newTaskData = commonResponse.toResponseModel(NewTaskData.class);
                String buttonText;
                if (Utils.hasData(newTaskData.getNewTasks())) {
                    // With one task in English this gives one_new + " " + the task word; with 3
                    // tasks, "3 " + new_text + " " + task word + s_word. Other languages use fixed
                    // strings.
                    buttonText = ((newTaskData.getNewTasks().size() == 1)
                            ? (getAppManager().isEnglishLanguage(HomeActivity.this))
                            ? Restring.getString(HomeActivity.this, R.string.one_new) + " " + getAppManager().callTaskas(HomeActivity.this)
                            : Restring.getString(HomeActivity.this, R.string.one_new_task_text)
                            : (newTaskData.getNewTasks().size()) + " " + ((getAppManager().isEnglishLanguage(HomeActivity.this)) ? Restring.getString(HomeActivity.this, R.string.new_text) + " " + getAppManager().callTaskas(HomeActivity.this) + Restring.getString(HomeActivity.this, R.string.s_word) : Restring.getString(HomeActivity.this, R.string.new_tasks)));
                    buttonNewOrder.setText(buttonText);
                    buttonNewOrder.setVisibility(View.VISIBLE);
                    buttonNewOrder.setEnabled(true);
                } else {
                    buttonNewOrder.setVisibility(View.GONE);
                    buttonNewOrder.setEnabled(false);
                }
                // Either refresh layout may have started the request, so both are stopped.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshNoTask.setRefreshing(false);

            }

            @Override
            protected void failure(APIError error) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshNoTask.setRefreshing(false);
                // On failure the button is hidden rather than left showing an old count.
                buttonNewOrder.setVisibility(View.GONE);
                buttonNewOrder.setEnabled(false);
            }
        });
    }
}
