package obvalin.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.NotificationOperations;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.model.CustomField;
import obvalin.model.DateItem;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.model.Template;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Task list screen with a map, a free-text search and a filter panel for status, template and
 * sorting. The ticks shown in the panel are the stored selection state, and filters drive what the
 * list renders.
 */
public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        View.OnClickListener, TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener,CalenderListener {


    private final String TAG = HomeActivity.class.getName();
    private ArrayList<Task> timeSortedTasksList;
    private Boolean isHistoryScreen = false;
    private ArrayList<Template> templateList;
    private AppManager appManager;
    private ImageView imgFilterIcon;
    private LinearLayout llTemplateBar;
    private TextView tvNotificationsCount;
    private Filters filters;
    private ImageView imgSortingTime, imgTickDistance;

    private RelativeLayout rlClearStatus, rlClearSorting, rlClearTemplate;
    private EditText etSearch;
    private TextView tvSortingDistance, tvSortingTime;
    private int year;
    private String currentDate;

    private ImageView imgTickAssign, imgTickStarted, imgTickAccepted, imgTickArrived, imgTickSuccessful, imgTickFailed, imgTickCancelled;
    private LinearLayout llTemplateParent;
    private Button btnApplyFilter;
    private TextView tvAssignedCount,tvFailedCount,tvCancelledCount,tvArrivedCount,tvSuccessfulCount,tvAcceptedCount,tvStartedCount;
    private ImageView imgSunFace;
    private TextView tvFilterAssigned,tvFilterAccepted,tvFilterArrived,tvFilterSuccessful, tvFilterFailed,tvFilterCancelled,tvFilterStarted;
    private TextView tvAllClear, tvNoTaskMessage;

    private void performSearch(String key) {

        toggleFilter(false);
        // An empty key clears the search. The status/template filters are re-applied to the full
        // list, but only when filters exist. Without filters nothing is re-rendered here.
        if (Utils.isEmpty(key)) {
            if (this.filters != null) {
                filterTaskByStatus(this.timeSortedTasksList);
            }
            return;
        }
        Log.i(TAG, "keys:" + key);
        toggleFilter(true);

        // The search works on a copy, so timeSortedTasksList keeps its order and contents. A null
        // list yields no matches.
        ArrayList<Task> sourceTasks = new ArrayList<>();
        if (this.timeSortedTasksList != null) {
            sourceTasks.addAll(this.timeSortedTasksList);
        }
        boolean isSet = false;

        ArrayList<Task> searchedTasksList = new ArrayList<>();
        for (Task sTask : sourceTasks) {
            // Each field is trimmed and lowercased but the key is not, so a key with capitals
            // matches no letters. Callers pass it already lowercased.
            if ((sTask.getJobAddress().trim().toLowerCase().contains(key) || sTask.getCustomerName().trim().toLowerCase().contains(key))
                    || sTask.getJob_id().trim().toLowerCase().contains(key)
                    || sTask.getEndTime(this).trim().toLowerCase().contains(key)
                    || sTask.getJob_description().trim().toLowerCase().contains(key)
                    || sTask.getPhoneNumber().trim().toLowerCase().contains(key)
                    || sTask.getStartTime(this).trim().toLowerCase().contains(key)
                    || sTask.getOrder_id().trim().toLowerCase().contains(key)
                    || isCustomFieldsContain(sTask, key)) {
                isSet = true;
            } else {
                isSet = false;
            }
            android.util.Log.i(TAG, "isContainKey:" + isSet);
            if (isSet) {
                searchedTasksList.add(sTask);
            }
        }
        // A search with no hits renders the empty state directly, without running the status or
        // sorting filters.
        if (searchedTasksList.isEmpty()) {
            renderUI(null);
        } else {
            // Hits still go through the status and template filters and then sorting, so a search
            // never widens past the active filters.
            if (this.filters != null) {
                filterTaskByStatus(searchedTasksList);
            } else {
                renderUI(searchedTasksList);
            }
        }
    }

    //Checks whether a custom field's display name, fleet data or data contains the key
    private boolean isCustomFieldsContain(Task task, String key) {
        boolean isContain = false;
        if (task.hasCustomFields()) {
            for (CustomField customField : task.getFields().getCustom_field()) {
                // Display name, fleet data and data are all checked. The first custom field that
                // matches ends the scan.
                if (customField.getDisplayName().toLowerCase().contains(key)
                        || Utils.assign(customField.getFleet_data()).toLowerCase().trim().contains(key)
                        || Utils.assign(customField.getData()).toLowerCase().trim().contains(key)) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    private void filterTaskByStatus(ArrayList<Task> timeSortedTasksList) {

        // Callers must check that filters is non-null first, because this method reads it
        // unguarded.
        Log.i(TAG, "filters:" + filters.toString());

        ArrayList<Task> sourceTasks = new ArrayList<>();
        if (timeSortedTasksList != null) {
            sourceTasks.addAll(timeSortedTasksList);
        }
        ArrayList<Task> filteredTasksList = new ArrayList<>();

        boolean isStatusSelected = false;
        ArrayList<String> statusList = new ArrayList<>();
        // Each screen honours only its own statuses, and stored statuses from the other screen are
        // skipped. If none of the stored statuses apply, isStatusSelected stays false and status
        // filtering is skipped entirely.
        if (isHistoryScreen) {
            for (String status : filters.getHistoryTaskStatusList()) {
                switch (Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(status))) {
                    case SUCCESSFUL:
                    case FAILED:
                    case CANCELED:
                        if (!isStatusSelected)
                            isStatusSelected = true;
                        statusList.add(status);
                        break;
                    default:
                        break;
                }
            }
        } else {
            for (String status : filters.getHomeTaskStatusList()) {

                switch (Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(status))) {
                    case ASSIGNED:
                    case STARTED:
                    case ARRIVED:
                    case ACCEPTED:
                    case ACKNOWLEDGED:
                        if (!isStatusSelected)
                            isStatusSelected = true;
                        statusList.add(status);
                        break;
                    default:
                        break;
                }
            }
        }
        boolean isTemplateSelected = false;
        if (filters.getTemplateList() != null) {
            for (Template template : filters.getTemplateList()) {
                if (template.getIsSelected() == 1) {
                    isTemplateSelected = true;
                    break;
                }
            }
        }
        // With no status and no template selected, every task passes straight through to sorting.
        if (isStatusSelected || isTemplateSelected) {
            toggleFilter(true);
            Log.i("isTemplateSelected", "==" + isTemplateSelected);
            if (isTemplateSelected) {
                ArrayList<Task> filterTemplateTask = new ArrayList<>();
                for (Task sTask : sourceTasks) {
                    // While any template is selected, tasks without custom fields are always
                    // dropped.
                    if (sTask.hasCustomFields()) {
                        // Only the first custom field's template name is used, so a task is placed
                        // under a single template.
                        String templateName = sTask.getFields().getCustom_field().get(0).getTemplateName();
                        for (Template template : filters.getTemplateList()) {
                            if (template.getIsSelected() == 1 && template.getTemplateName().equalsIgnoreCase(templateName)) {
                                filterTemplateTask.add(sTask);
                                break;
                            }
                        }
                    }
                }
                // The status step below reads sourceTasks, so statuses are matched only among
                // tasks that passed the template step.
                sourceTasks.clear();
                sourceTasks.addAll(filterTemplateTask);
                filteredTasksList.addAll(filterTemplateTask);
            }

            if (isStatusSelected) {
                // Status filtering rebuilds the result from sourceTasks, which replaces the
                // template-only result added above.
                filteredTasksList.clear();
                for (Task sTask : sourceTasks) {
                    int taskStatus = sTask.getTaskStatus().value;
                    for (String status : statusList) {
                        if (taskStatus == Utils.toInt(status)) {
                            filteredTasksList.add(sTask);
                            break;
                        }
                    }
                }
            }
        } else {
            filteredTasksList.addAll(sourceTasks);
        }
        filterTaskBySorting(filteredTasksList);
    }

    private boolean isChecked(ImageView imgTickAssign) {
        // A row counts as checked exactly when its tick image is visible.
        return imgTickAssign.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isDateSelected(DateItem dateItem) {
        // currentDate is given only its date part here. The fixed " 00:00:00" suffix must fit the
        // pattern DateUtils parses, or the comparison below has no date to read.
        Date selectedate = DateUtils.getInstance().getDate(currentDate + " 00:00:00", this);
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedate);
        // Calendar.MONTH is zero-based, so DateItem months must be zero-based too. For example, 5
        // March matches a DateItem with day 5 and month 2.
        if (dateItem.getDay() == cal.get(Calendar.DAY_OF_MONTH) && dateItem.getMonth() == cal.get(Calendar.MONTH) && dateItem.getYear() == cal.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    private void getTemplates() {
        FleetInfo fleetInfo = AppManager.getInstance().getFleetInfo();
        if (fleetInfo != null) {
            int layoutType = fleetInfo.getLayoutType();
            // Layout types 3 and 4 are sent to the server as 0.
            if (layoutType == 3 || layoutType == 4) {
                layoutType = 0;
            }
            Log.i(TAG, "getFleet_id(): " + fleetInfo.getFleet_id());
            final CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("fleet_id", fleetInfo.getFleet_id())
                    .add("layout_type", layoutType)
                    .build();

            RestClient.getApiInterface(this).getTemplates(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
                @Override
                public void success(CommonResponse commonResponse) {
                    String[] templates = (String[]) commonResponse.toResponseModel(String[].class);
                    updateTemplates(templates);
                }

                @Override
                public void failure(APIError error) {
                    // A failed template fetch hides the whole template bar. Any exception from
                    // that call is logged and ignored.
                    try {
                        llTemplateBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // Rebuilds the template list from the server names, keeping earlier selections
    private void updateTemplates(String[] templates) {
        JSONArray templateArray = new JSONArray();

        // Start from the selections stored in filters, so a refetch keeps what the user had
        // ticked.
        if (filters != null) {
            templateList = filters.getTemplateList();
        }

        try {
            // A null array throws inside the try. The catch then leaves templateArray empty, and
            // setUI hides the bar.
            for (String templateName : templates) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("templateName", templateName);
                // Names are matched case-insensitively. A template the server adds that has no
                // earlier match gets no "isSelected" key, so its value comes from Template's own
                // default.
                if (templateList != null) {
                    for (Template template : templateList) {
                        if (template.getTemplateName().equalsIgnoreCase(templateName)) {
                            jsonObject.put("isSelected", template.getIsSelected());
                            break;
                        }
                    }
                }
                templateArray.put(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("templateArray", "=-=" + templateArray);
        // This replaces templateList with new objects, so it is no longer the same list as
        // filters' template list.
        this.templateList = new Gson().fromJson(templateArray.toString(), new TypeToken<ArrayList<Template>>() {
        }.getType());
        setUI();
    }

    private void setStatusUI() {
        if (filters != null) {
            // Restores the stored keyword and moves the cursor to its end.
            etSearch.setText(filters.getKeyword());
            etSearch.setSelection(etSearch.getText().length());
            if (isHistoryScreen) {
                // An empty list unticks all seven rows on either screen and hides the clear-status
                // control.
                if (filters.getHistoryTaskStatusList().isEmpty()) {
                    setFilterUI(false, imgTickAssign, tvFilterAssigned, tvAssignedCount);
                    setFilterUI(false, imgTickStarted, tvFilterStarted, tvStartedCount);
                    setFilterUI(false, imgTickSuccessful, tvFilterSuccessful, tvSuccessfulCount);
                    setFilterUI(false, imgTickFailed, tvFilterFailed, tvFailedCount);
                    setFilterUI(false, imgTickArrived, tvFilterArrived, tvArrivedCount);
                    setFilterUI(false, imgTickAccepted, tvFilterAccepted, tvAcceptedCount);
                    setFilterUI(false, imgTickCancelled, tvFilterCancelled, tvCancelledCount);
                    rlClearStatus.setVisibility(View.GONE);
                } else {
                    // On the history screen only Successful, Failed and Cancelled are ticked from
                    // the stored list.
                    for (String status : filters.getHistoryTaskStatusList()) {
                        switch (Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(status))) {
                            case SUCCESSFUL:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickSuccessful, tvFilterSuccessful, tvSuccessfulCount);
                                break;
                            case FAILED:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickFailed, tvFilterFailed, tvFailedCount);
                                break;
                            case CANCELED:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickCancelled, tvFilterCancelled, tvCancelledCount);
                                break;
                            default:
                                break;
                        }
                    }
                }

            } else {
                if (filters.getHomeTaskStatusList().isEmpty()) {
                    setFilterUI(false, imgTickAssign, tvFilterAssigned, tvAssignedCount);
                    setFilterUI(false, imgTickStarted, tvFilterStarted, tvStartedCount);
                    setFilterUI(false, imgTickSuccessful, tvFilterSuccessful, tvSuccessfulCount);
                    setFilterUI(false, imgTickFailed, tvFilterFailed, tvFailedCount);
                    setFilterUI(false, imgTickArrived, tvFilterArrived, tvArrivedCount);
                    setFilterUI(false, imgTickAccepted, tvFilterAccepted, tvAcceptedCount);
                    setFilterUI(false, imgTickCancelled, tvFilterCancelled, tvCancelledCount);
                    rlClearStatus.setVisibility(View.GONE);
                } else {
                    // On the home screen only Assigned, Started, Arrived and Accepted have rows to
                    // tick.
                    for (String status : filters.getHomeTaskStatusList()) {
                        switch (Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(status))) {
                            case ASSIGNED:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickAssign, tvFilterAssigned, tvAssignedCount);
                                break;
                            case STARTED:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickStarted, tvFilterStarted, tvStartedCount);
                                break;
                            case ARRIVED:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickArrived, tvFilterArrived, tvArrivedCount);
                                break;
                            case ACCEPTED:
                                rlClearStatus.setVisibility(View.VISIBLE);
                                setFilterUI(true, imgTickAccepted, tvFilterAccepted, tvAcceptedCount);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    private void setSortingUI() {

        if (filters != null) {
            switch (Constants.TaskSortingFilter.getTaskFilterByCode(filters.getTaskSorting())) {
                case DEFAULT:
                    setFilterUI(false, imgTickDistance, tvSortingDistance, null);
                    setFilterUI(false, imgSortingTime, tvSortingTime, null);
                    rlClearSorting.setVisibility(View.GONE);
                    break;
                case TIME:
                    setFilterUI(false, imgTickDistance, tvSortingDistance, null);
                    setFilterUI(true, imgSortingTime, tvSortingTime, null);
                    rlClearSorting.setVisibility(View.VISIBLE);
                    break;
                case DISTANCE:
                    setFilterUI(true, imgTickDistance, tvSortingDistance, null);
                    setFilterUI(false, imgSortingTime, tvSortingTime, null);
                    rlClearSorting.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            setFilterUI(false, imgTickDistance, tvSortingDistance, null);
            setFilterUI(false, imgSortingTime, tvSortingTime, null);
            rlClearSorting.setVisibility(View.GONE);
        }
    }

    private void setUI() {
        // Old rows are removed first, so repeated calls do not stack duplicate rows.
        llTemplateParent.removeAllViews();
        if (templateList != null && !templateList.isEmpty()) {
            for (Template template : templateList) {
                View child = getLayoutInflater().inflate(R.layout.tkn_template_item, null);
                final TextView tv = child.findViewById(R.id.tvTemplate);
                tv.setText(template.getTemplateName());
                final ImageView imgTick = child.findViewById(R.id.imgTick);
                imgTick.setVisibility(template.getIsSelected() == 0 ? View.INVISIBLE : View.VISIBLE);
                // The row tag holds the template name. The click handler uses it to find the
                // matching Template, case-insensitively, taking the first match.
                child.setTag(template.getTemplateName());
                tv.setTextAppearance(HomeActivity.this, template.getIsSelected() == 0 ? R.style.CustomTextAppearance_Light : R.style.CustomTextAppearance_SemiBold);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (Template template : templateList) {
                            if (template.getTemplateName().equalsIgnoreCase(view.getTag().toString())) {
                                ImageView imgTick = view.findViewById(R.id.imgTick);
                                // The tick's current visibility is read as the current selection
                                // and flipped. The Template and the tick must therefore stay in
                                // step.
                                template.setIsSelected(imgTick.getVisibility() == View.VISIBLE ? 0 : 1);
                                imgTick.setVisibility(template.getIsSelected() == 0 ? View.INVISIBLE : View.VISIBLE);
                                TextView tv = view.findViewById(R.id.tvTemplate);
                                tv.setTextAppearance(HomeActivity.this, template.getIsSelected() == 0 ? R.style.CustomTextAppearance_Light : R.style.CustomTextAppearance_SemiBold);
                                checkForClearTemplateVisibility();
                                // A change only shows the apply button. Nothing is filtered until
                                // the user applies.
                                btnApplyFilter.setVisibility(View.VISIBLE);
                                break;
                            }
                        }

                    }
                });
                llTemplateParent.addView(child);
                checkForClearTemplateVisibility();
            }
        } else {
            llTemplateBar.setVisibility(View.GONE);
            // With no templates, filters gets the same empty or null list, so earlier template
            // selections stop filtering tasks.
            if (filters != null) {
                filters.setTemplateList(templateList);
            }
        }
    }

    private void checkForClearTemplateVisibility() {
        rlClearTemplate.setVisibility(View.GONE);
        // templateList must be non-null here. It is called only while rows exist or from their
        // click handler.
        for (Template template : templateList) {
            if (template.getIsSelected() == 1) {
                rlClearTemplate.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void toggleFilter(boolean isFilterAppiled) {

        // Map style 0 uses the black icons. Any other value uses the white ones.
        if (appManager.getMapStyleApp(this) == 0) {
            imgFilterIcon.setImageResource(isFilterAppiled ? R.drawable.filter_applied_black : R.drawable.ic_combined_shape_black);
        } else {
            imgFilterIcon.setImageResource(isFilterAppiled ? R.drawable.filter_applied_white : R.drawable.ic_combined_shape);
        }
        // The empty-state face and title switch between "no result" for filtered lists and "all
        // clear" for unfiltered ones.
        imgSunFace.setBackgroundResource(isFilterAppiled ? R.drawable.ic_sad_face : R.drawable.ic_sun);
        tvAllClear.setText(Restring.getString(this, isFilterAppiled ? R.string.no_result_found : R.string.all_clear));
        String callTask;
        if (isFilterAppiled) {
            // In English the sentence is assembled from the task label plus the s_word suffix.
            // With a label of "Task" and an s_word of "s", the middle reads "tasks". Other
            // languages use one whole translated string instead.
            if(appManager.isEnglishLanguage(this)){
                callTask = Restring.getString(this, R.string.looks_like_there_are_no) + " " + getAppManager().callTaskas(this).toLowerCase() + Restring.getString(this, R.string.s_word).toLowerCase() + " " + Restring.getString(this, R.string.for_the_filters_applied);
            }
            else{
                callTask = Restring.getString(this, R.string.no_task_after_filter);
            }
        } else {
            if(appManager.isEnglishLanguage(this)){
                callTask =  Restring.getString(this, R.string.looks_like_you_have_no) + " " + getAppManager().callTaskas(this).toLowerCase() + Restring.getString(this, R.string.s_word).toLowerCase() + " " + Restring.getString(this, R.string.for_this_day);
            }
            else{
                callTask =  Restring.getString(this, R.string.no_task_message);
            }

        }
        tvNoTaskMessage.setText(callTask);
    }


    public void manageNotificationBadge() {
        // Posts to the UI thread, so this may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The badge count is the number of stored notifications. On any error the
                    // badge keeps its previous state.
                    int notificationSize = new NotificationOperations(HomeActivity.this).getAllNotifications().size();
                    // A count of zero hides the badge instead of showing "0".
                    if (notificationSize > 0) {
                        tvNotificationsCount.setText(String.format(Locale.getDefault(), "%d", notificationSize));
                        tvNotificationsCount.setVisibility(View.VISIBLE);
                    } else {
                        tvNotificationsCount.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
