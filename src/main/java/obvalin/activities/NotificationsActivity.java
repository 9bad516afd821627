/*
 * Shows the stored notifications in a pull-to-refresh list with the last stored entry at the top,
 * lets the user delete them all after confirming, and closes with a result for the caller.
 * onCreate reads the launch extras, then initData looks up the views, builds the adapter from the
 * notification store and sets the empty-state texts. Swipe refresh, a confirmed clear and a task
 * status change all go through refreshNotificationsData, which reloads the list from the store
 * into a new adapter. The date and fleet info from the extras are kept only to be put back into
 * the result bundle when the home or history tab is chosen.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import obvalin.adapter.NotificationsAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.database.NotificationOperations;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.model.AppNotification;
import obvalin.model.FleetInfo;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Is the refresh listener for the swipe layout, the click listener for the clear and close views,
 * and the dialog listener whose status callback rebuilds the list.
 */
public class NotificationsActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, TaskNotificationDialog.Listener {

    private AppManager appManager;

    private RecyclerView rvNotificationsList;
    /**
     * Replaced by a new list each time getAdapter runs, and the adapter gets that same instance,
     * so setMessage reads what is on screen.
     */
    private ArrayList<AppNotification> appNotificationsList;
    private SwipeRefreshLayout srlRefreshNotification;
    /**
     * Created on first use by getNotificationsDatabase; go through that method rather than reading
     * this field, which may still be null.
     */
    private NotificationOperations operations;

    private final String APP_NOTIFICATIONS_LIST = "app_notifications_list";
    /**
     * Ids are held in fields so onClick can tell the clear view from the close view by comparing
     * view ids.
     */
    private final int iClearNotifications = R.id.tvClearNotifications;
    private TextView tvClearNotifications;
    private TextView tvMessage;
    private final int iClose = R.id.llCloseMenu;
    /**
     * currentDate and fleetInfo come from the launch extras and are only passed back in the result
     * bundles built by openHomeScreen and openHistoryScreen.
     */
    private String currentDate;
    private boolean isHistoryScreen;
    private FleetInfo fleetInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_notifications);
        if (savedInstanceState != null) {
            appNotificationsList = savedInstanceState.getParcelableArrayList(APP_NOTIFICATIONS_LIST);
        }
        final Bundle bundle = getIntent().getExtras();
        // With no extras these fields keep their defaults (null, false), and the result bundles
        // then carry null date and fleet info.
        if (bundle != null) {
            isHistoryScreen = bundle.getBoolean("opened_from_home_side_menu");
            fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
            currentDate = bundle.getString("selected_date");
        }

        // Both init methods look up views, so they must run after setContentView.
        initData();
        initHomeNavigation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(APP_NOTIFICATIONS_LIST, appNotificationsList);
        super.onSaveInstanceState(outState);
    }

    private void initData() {
        appManager = getAppManager();
        srlRefreshNotification = findViewById(R.id.srlRefreshNotification);
        tvClearNotifications = findViewById(iClearNotifications);
        tvClearNotifications.setOnClickListener(this);
        tvMessage = findViewById(R.id.tvMessage);
        rvNotificationsList = findViewById(R.id.rvNotificationsList);
        rvNotificationsList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must be set before setMessage runs, because getAdapter is what fills
        // appNotificationsList and setMessage calls isEmpty on it.
        rvNotificationsList.setAdapter(getAdapter());
        srlRefreshNotification.setOnRefreshListener(this);
        LinearLayout llClose = findViewById(iClose);
        llClose.setOnClickListener(this);
        setMessage();
        setStrings();
    }

    private void setStrings() {
        tvClearNotifications.setText(Restring.getString(this, R.string.clear_all_text));
        TextView tvNotificationText = findViewById(R.id.tvNotificationText);
        tvNotificationText.setText(Restring.getString(this, R.string.notifications_text));
    }

    private RecyclerView.Adapter getAdapter() {
        // Copies the stored notifications in reverse: a store result of [A, B, C] becomes [C, B,
        // A], so the last one returned is shown first; an empty result gives an empty list and an
        // empty adapter.
        ArrayList<AppNotification> savedAppNotifications = getNotificationsDatabase().getAllNotifications();
        appNotificationsList = new ArrayList<>();
        for (int position = savedAppNotifications.size() - 1; position >= 0; position--) {
            appNotificationsList.add(savedAppNotifications.get(position));
        }
        return new NotificationsAdapter(this, appNotificationsList);
    }

    /**
     * Creates one NotificationOperations for this activity and reuses it for every later load and
     * delete.
     */
    private NotificationOperations getNotificationsDatabase() {
        if (operations == null) {
            operations = new NotificationOperations(this);
        }
        return operations;
    }

    private void askUserToClearAllNotifications() {
        final OptionsDialog dialog = new OptionsDialog.Builder(this)
                .message(R.string.clear_all_notifications_text)
                .positiveButton(R.string.clear_text)
                .negativeButton(R.string.cancel_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle bundle) {
                        // Deletes everything in the store, then reloads through onRefresh so the
                        // list and the empty-state texts match the now empty store.
                        getNotificationsDatabase().deleteAllNotifications();
                        onRefresh();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle bundle) {
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * An empty list shows the no-notifications message and blanks the clear label; a non-empty
     * list blanks the message and shows the clear label.
     */
    private void setMessage() {
        tvMessage.setText(Restring.getString(this, appNotificationsList.isEmpty() ?
                R.string.no_notifications_for_now : R.string.empty));
        tvClearNotifications.setText(Restring.getString(this, appNotificationsList.isEmpty() ?
                R.string.empty : R.string.clear_all_text));
    }

    @Override
    public void onRefresh() {
        refreshNotificationsData();
    }

    private void refreshNotificationsData() {
        // The list is set to null only briefly, because getAdapter assigns a fresh one on the next
        // line.
        appNotificationsList = null;
        rvNotificationsList.setAdapter(getAdapter());
        // Stops the spinner on every path, including the clear and status-change paths that never
        // started it.
        srlRefreshNotification.setRefreshing(false);
        setMessage();
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        // Ends with RESULT_OK and no data, unlike the tab paths, which attach a bundle.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.tkn_stay, R.anim.tkn_slide_out_down);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == iClearNotifications) {
            askUserToClearAllNotifications();
        } else if (id == iClose) {
            performBackAction();
        }
    }

    /**
     * The status and bundle are not used; any status change just reloads the list from the store.
     */
    @Override
    public void onTaskStatusChanged(final int taskStatus, final Bundle bundle) {
        refreshNotificationsData();
    }

    private void initHomeNavigation() {
        LinearLayout nv_homeLL = findViewById(R.id.nv_homeLL);
        ImageView nv_homeIV = findViewById(R.id.nv_homeIV);
        TextView nv_homeTV = findViewById(R.id.nv_homeTV);
        LinearLayout nv_historyLL = findViewById(R.id.nv_historyLL);
        ImageView nv_historyIV = findViewById(R.id.nv_historyIV);
        TextView nv_historyTV = findViewById(R.id.nv_historyTV);
        LinearLayout nv_notificationLL = findViewById(R.id.nv_notificationLL);
        ImageView nv_notificationIV = findViewById(R.id.nv_notificationIV);
        TextView nv_notificationTV = findViewById(R.id.nv_notificationTV);

        // Marks the notifications tab as the current one: accent colour and themed icon on it,
        // grey on the other two.
        nv_homeIV.setImageResource(R.drawable.ic_home_gray);
        nv_homeTV.setTextColor(ContextCompat.getColor(this,R.color.reset_button_normal_color));
        nv_historyIV.setImageResource(R.drawable.ic_home_gray);
        nv_historyTV.setTextColor(ContextCompat.getColor(this,R.color.reset_button_normal_color));
        nv_notificationIV.setImageResource(R.drawable.ic_notifications_theme_dark);
        nv_notificationTV.setTextColor(ContextCompat.getColor(this,R.color.accent));

        // One listener serves all three tabs; a click on the notifications tab matches no branch
        // and does nothing, while home or history sets a result, exits and recolours the tabs.
        Utils.setOnClickListener(v -> {
            final int viewId = v.getId();
            if (viewId == R.id.nv_homeLL) {
                openHomeScreen();
                nv_homeIV.setImageResource(R.drawable.ic_home_theme_color);
                nv_homeTV.setTextColor(ContextCompat.getColor(this, R.color.accent));
                nv_historyIV.setImageResource(R.drawable.ic_home_gray);
                nv_historyTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                nv_notificationIV.setImageResource(R.drawable.ic_home_gray);
                nv_notificationTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
            } else if (viewId == R.id.nv_historyLL) {
                openHistoryScreen();
                nv_homeIV.setImageResource(R.drawable.ic_home_gray);
                nv_homeTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                nv_historyIV.setImageResource(R.drawable.ic_home_theme_color);
                nv_historyTV.setTextColor(ContextCompat.getColor(this, R.color.accent));
                nv_notificationIV.setImageResource(R.drawable.ic_home_gray);
                nv_notificationTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
            }
        }, nv_homeLL, nv_historyLL, nv_notificationLL);

    }

    /**
     * Sends opened_from_home_side_menu as true with the date and fleet info, so the caller can
     * open its history view.
     */
    private void openHistoryScreen() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("opened_from_home_side_menu", true);
        bundle.putString("selected_date", currentDate);
        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        // The result is set before Transition.exit so it is in place when the activity finishes.
        NotificationsActivity.this.setResult(RESULT_OK, new Intent().putExtras(bundle));
        Transition.exit(this);
    }

    /**
     * Sends opened_from_home_side_menu as false with should_api_hit set to true and no fleet info.
     */
    private void openHomeScreen() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("opened_from_home_side_menu", false);
        bundle.putString("selected_date", currentDate);
        bundle.putBoolean("should_api_hit", true);
        NotificationsActivity.this.setResult(RESULT_OK, new Intent().putExtras(bundle));
        Transition.exit(this);
    }
}
