/*
 * Collects one or more task stops through a form, keeps them in createdTaskList, turns them into
 * JSON arrays and posts them to the create-task API. After the post it opens the created task's
 * details when the server reports that task as acknowledged, and otherwise goes to HomeActivity.
 * onCreate resolves FleetInfo, wires the views, requests templates and may start a location fetch.
 * render is posted 100 ms later; it picks the first panel by layout type and fills in the address
 * and default times. A save click runs isValidDetails, saveDetails, createArray, apiCreateTask and
 * getTaskFromServer in turn, and each save sends the whole list. The date parts, the isStartDate
 * flag and the layout type in fleetInfo, which is rewritten to 3 or 4 when a pickup or delivery
 * form opens, are state shared across these methods.
 */
package obvalin.activities;

import android.Manifest;
import android.animation.Animator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

import obvalin.activities.addNewTask.GetAddress;
import obvalin.adapter.CreatedTasksListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.ProgressDialog;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.fragment.picker.TimePickerFragment;
import obvalin.location.LocationFetcher;
import obvalin.location.LocationUtils;
import obvalin.metering.utils.MapUtils;
import obvalin.model.FleetInfo;
import obvalin.model.Map;
import obvalin.model.Task;
import obvalin.model.TaskCreated;
import obvalin.model.taskcreate.TaskResult;
import obvalin.plugin.DividerView;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * This activity will perform operations to enter details for task. This
 * activity also allow user to make batch of tasks
 */
public class CreateTaskActivity extends BaseActivity
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener
        , TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener, LocationFetcher.OnLocationChangedListener {

    /**
     * Used as the log tag and also as the fragment tag when the date and time pickers are shown.
     */
    private final String TAG = CreateTaskActivity.class.getName();
    /**
     * These view ids are compared against view.getId() in onClick to dispatch each click.
     */
    private final int iPickup = R.id.btnPickup;
    private final int iDelivery = R.id.btnDelivery;
    private final int iDelete = R.id.llDelete;
    private final int iClose = R.id.llClose;
    private final int iSaveDetails = R.id.btnSaveDetails;
    private final int iStartDate = R.id.llStartTime;
    private final int iEndDate = R.id.llEndTime;
    private final int iAddress = R.id.llAddress;
    /**
     * Holds the batch of stops in insertion order. Order matters: saveDetails counts pickups by
     * position to set the linking status, and notifyAdapter uses the last entry to decide which
     * add links to show. onResume empties it whenever it is non-empty.
     */
    private List<TaskCreated> createdTaskList = new ArrayList<>();
    private final int iAddPickupPoint = R.id.llAddPickupPoint;
    private final int iAddDeliveryPoint = R.id.llAddDeliveryPoint;
    private final int iCreateOrder = R.id.btnCreateOrder;
    private View layoutEnterTaskDetails;
    private Button btnPickup;
    private Button btnDelivery;
    private MaterialEditText etDescription, metPhone;
    private MaterialEditText metEmail, metAddress;
    private MaterialEditText metUserName;
    private Button btnSaveDetails;
    /**
     * Position of the address in the form. It is replaced by the SetAddress background task, by
     * the address picker result, or by editTask, and saveDetails copies it into each task.
     */
    private LatLng latlng;
    private TextView tvHeading;
    private ImageView imgClose;
    /**
     * start date time variables
     */
    private String startDate;
    /**
     * Start date parts in Calendar terms, so month is zero-based. The minute starts at -1 and is
     * overwritten by resetDateTime before it is ever formatted.
     */
    private int year = 0, month = 0, day = 0, hour = 0, minute = -1;
    /**
     * End date time variables.
     */
    private String endDate;
    /**
     * End date parts, filled by resetDateTime only for layout types 1 and 2, where an end time is
     * required.
     */
    private int endYear = 0, endMonth = 0, endDay = 0, endHour = 0, endMinute = -1;
    private MaterialEditText metDate;
    private MaterialEditText metEndTime;
    private LinearLayout llEndDate;
    private LinearLayout llAddress;
    private RelativeLayout relTemplateParent;
    private MaterialEditText etTemplate;
    /**
     * Chooses which set of date parts the picker callbacks and setDateTimeText write. onClick sets
     * it before opening a picker, and resetDateTime toggles it while filling the defaults.
     */
    private boolean isStartDate;
    private LinearLayout llDelete, llPickupDeliveryOptions, llCreateUnassignedTask;
    private View layoutReviewDetails;
    private LinearLayout llAddPickupPoint, llAddDeliveryPoint;
    private TextView tvAddDeliveryPoint;
    private DividerView taskConnector;
    private Locale mLocale;
    private RecyclerView rvTasks;
    private RadioButton rdBtnAutoAssign, rdBtnAssignToSelf;
    private CreatedTasksListAdapter createdTasksListAdapter;
    /**
     * Non-null while an existing list entry is being edited. saveDetails then writes into that
     * object instead of adding a new one, and notifyAdapter resets it to null.
     */
    private TaskCreated editableTask;
    private FloatingActionButton homeFB;
    /**
     * Its layout type selects the form, the JSON layout and the headings. showEnterDetailsUI
     * overwrites that type with 3 or 4.
     */
    private FleetInfo fleetInfo; // to get the Fleet_id.
    /**
     * createArray rebuilds only the arrays for the current layout, so the others keep whatever
     * they held before, or null if never built, when apiCreateTask sends all three.
     */
    JSONArray deliveries; // JSON of deliveries
    JSONArray pickpups; // JSON of pickups
    JSONArray appointments; // JSON of appointments
    /**
     * Filled from the "customer_phone" extra. When non-empty, SetAddress auto-submits the form
     * once an address resolves; a save click clears it so the auto-submit does not repeat.
     */
    private String phoneNumber = "";
    /**
     * Filled by initializeTemplates, passed to SearchTemplateActivity, and indexed by
     * onItemSelected.
     */
    private String[] templatesArray;

    /**
     * Created lazily by startLocationFetcher, and destroyed in onPause and after the first usable
     * fix.
     */
    private LocationFetcher locationFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_create_task);
        // fleetInfo must be resolved here, before apiGetTemplates and render read its fleet id and
        // layout type.
        getBundleExtras(savedInstanceState);
        initView();
        // the template picker (relTemplateParent) lists what this call brings
        apiGetTemplates();
        phoneNumber = getIntent().getStringExtra("customer_phone");
        // When agent data exists and its stored latitude is exactly 0.0, a fresh fix is requested
        // first. The phone auto-submit then happens later, in SetAddress.onPostExecute. A null
        // agent data result takes the else branch.
        if (Dependencies.getSDKAgentData(this) != null &&
                Dependencies.getSDKAgentData(this).getCaptureUserData().getLatitude() == 0.0) {
            startLocationFetcher();
        // otherwise set the phone number and save the details
        } else if (!Utils.isEmpty(phoneNumber)) {
            metPhone.setText(phoneNumber);
            btnSaveDetails.performClick();
        }

        setFloatingLabelText();
        setStrings();
        // Listeners are registered only here, after the earlier setup steps.
        setOnClickListener();
        setAccessControl();
        // The panels are chosen in a delayed runnable instead of directly, so rvTasks and the
        // first panel exist only after that post has run.
        render();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any resume with a non-empty batch empties it, including a return from the template or
        // address pickers. notifyAdapter then hides the form or switches panels and resets all
        // fields.
        if (createdTaskList != null && createdTaskList.size() > 0) {
            createdTaskList.clear();
            notifyAdapter();
        }
    }

    private void setOnClickListener() {
        // Each listed view sends its clicks to onClick, which dispatches by view id; iClose is
        // looked up here instead of being kept in a field.
        Utils.setOnClickListener(this, btnPickup, btnDelivery, findViewById(iClose), btnSaveDetails, findViewById(iStartDate)
                , metDate, llEndDate, metEndTime, llAddress, metAddress, llAddDeliveryPoint, llAddPickupPoint
                , relTemplateParent, etTemplate, findViewById(iCreateOrder), llDelete, homeFB);
    }

    private void getBundleExtras(Bundle savedInstanceState) {
        // Saved state is preferred over the intent extras, so a recreated activity gets back the
        // FleetInfo stored by onSaveInstanceState, including a layout type already rewritten to 3
        // or 4.
        Bundle bundle = (savedInstanceState == null) ? getIntent().getExtras()
                : savedInstanceState;
        if (bundle != null) {
            fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
        }
        // If neither bundle carried a FleetInfo, the one held by the AppManager singleton is used.
        if (fleetInfo == null) {
            fleetInfo = getAppManager().getFleetInfo();
        }
    }

    private void initView() {
        String heading = Restring.getString(this, R.string.add_new_task); /** Getting the String for Add New Task*/
        // For English the heading is built as the add_new string plus the configured term for a
        // task; other languages keep the add_new_task string.
        if (getAppManager().isEnglishLanguage(this))
            heading = Restring.getString(this, R.string.add_new) + " " + getAppManager().callTaskas(this);
        tvHeading = findViewById(R.id.tvHeading);
        tvHeading.setText(heading);
        imgClose = findViewById(R.id.imgClose);
        llDelete = findViewById(iDelete);
        llPickupDeliveryOptions = findViewById(R.id.llPickupDeliveryOptions); /**Layout item in add new task screen*/
        layoutEnterTaskDetails = findViewById(R.id.layoutEnterDetails);    /**Layout item in add new task screen*/
        btnPickup = findViewById(iPickup);
        btnDelivery = findViewById(iDelivery);
        etDescription = findViewById(R.id.metDescription);
        Utils.blockCharacter(etDescription);
        metPhone = findViewById(R.id.metPhone);
        metEmail = findViewById(R.id.metEmail);
        metUserName = findViewById(R.id.metUserName);
        metDate = findViewById(R.id.metDate);
        metEndTime = findViewById(R.id.metEndTime);
        llEndDate = findViewById(iEndDate);
        llAddress = findViewById(iAddress);
        metAddress = findViewById(R.id.metAddress);
        relTemplateParent = findViewById(R.id.relTemplateParent);
        etTemplate = findViewById(R.id.et_template);
        llAddPickupPoint = findViewById(iAddPickupPoint);
        llAddDeliveryPoint = findViewById(iAddDeliveryPoint);
        tvAddDeliveryPoint = findViewById(R.id.tvAddDeliveryPoint);
        taskConnector = findViewById(R.id.taskConnector);
        // Kept for formatting the displayed start and end times in setDateTimeText and editTask.
        mLocale = Dependencies.getLocale(this);
        btnSaveDetails = findViewById(iSaveDetails);
        layoutReviewDetails = findViewById(R.id.layoutReviewDetails);
        llCreateUnassignedTask = findViewById(R.id.llCreateUnassignedTask);
        rdBtnAutoAssign = findViewById(R.id.rdBtnAutoAssign);
        rdBtnAssignToSelf = findViewById(R.id.rdBtnAssignToSelf);
        homeFB = findViewById(R.id.homeFB);
    }

    private void setAccessControl() {
        /** shown only if creating unassigned tasks is allowed, else GONE.*/
        llCreateUnassignedTask.setVisibility(AccessControl.isCreateUnassignedTask(this) ? View.VISIBLE : View.GONE);
    }

    private void setStrings() {
        btnPickup.setText(Restring.getString(this, R.string.pickup));
        btnDelivery.setText(Restring.getString(this, R.string.delivery_text));
        rdBtnAutoAssign.setText(Restring.getString(this, R.string.send_to_others));
        rdBtnAssignToSelf.setText(Restring.getString(this, R.string.assign_to_self));
        ((TextView) findViewById(R.id.tvAddAnotherPickup)).setText(Restring.getString(this, R.string.add_another_pickup_point));
        ((Button) findViewById(iCreateOrder)).setText(Restring.getString(this, R.string.create_order));
    }

    private void setFloatingLabelText() {
        etDescription.setFloatingLabelText(Restring.getString(this, R.string.enter_description));
        // When the language code is "hi", no phone label or hint is set here.
        if (!AppManager.getInstance().getLanguage(this).equalsIgnoreCase("hi")) {
            metPhone.setFloatingLabelText(Restring.getString(this, R.string.phone));
            metPhone.setHint(Restring.getString(this, R.string.phone));
        }
        metEmail.setFloatingLabelText(Restring.getString(this, R.string.email));
        metUserName.setFloatingLabelText(Restring.getString(this, R.string.name));
        metDate.setFloatingLabelText(Restring.getString(this, R.string.start_time));
        metEndTime.setFloatingLabelText(Restring.getString(this, R.string.end_time));
        metAddress.setFloatingLabelText(Restring.getString(this, R.string.address));
        etTemplate.setFloatingLabelText(Restring.getString(this, R.string.template));

        etDescription.setHint(Restring.getString(this, R.string.enter_description));
        metEmail.setHint(Restring.getString(this, R.string.email));
        metUserName.setHint(Restring.getString(this, R.string.name));
        metDate.setHint(Restring.getString(this, R.string.start_time));
        metEndTime.setHint(Restring.getString(this, R.string.end_time));
        // The address hint reads as fetching while SetAddress resolves the current position;
        // onPostExecute replaces the text.
        metAddress.setHint(Restring.getString(this, R.string.fetching_address));
        etTemplate.setHint(Restring.getString(this, R.string.template));
    }

    /**
     * render UI on screen
     */
    private void render() {
        /** handler with a delay of 100 ms */
        Handler mHandler = new Handler();
        // The 100 ms delay means rvTasks stays null until this runs, and setAdapter depends on it.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                rvTasks = findViewById(R.id.rvTasks);
                rvTasks.setLayoutManager(new LinearLayoutManager(CreateTaskActivity.this, LinearLayoutManager.VERTICAL, false));
                rvTasks.setNestedScrollingEnabled(false);
                // Types 1 and 2, whose stops createArray sends as appointments, go straight to the
                // details form. Every other type first shows the pickup or delivery choice.
                switch (fleetInfo.getLayoutType()) {
                    case 1:
                    case 2:
                        showEnterDetailsUI(false);
                        break;
                    default:
                        showPickupDeliveryOptions();
                        break;
                }
                // Address and default times are filled only after the first panel has been chosen.
                resetAddress();
                resetDateTime();
            }
        }, 100);
    }

    /** Fetches the address of the last known location in the background and shows it.*/
    private void resetAddress() {
        // A fresh SetAddress is built on every call, because an AsyncTask instance can be executed
        // only once.
        SetAddress setAddress = new SetAddress();
        setAddress.execute();
    }

    /** Sets the start date and time to one minute from now (and the end time one hour later for appointments).*/
    private void resetDateTime() {
        Calendar calendar = Calendar.getInstance();
        // The default start is one minute ahead, which keeps it above the minimum date the picker
        // enforces. At 10:59:30 the start becomes 11:00, and setDateTimeText keeps the current
        // seconds, giving 11:00:30 in the stored string.
        calendar.add(Calendar.MINUTE, 1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // The flag is set to true so that setDateTimeText writes startDate; it is then set to
        // false for the end time, and stays false afterwards for types 1 and 2.
        isStartDate = true;
        setDateTimeText();
        switch (fleetInfo.getLayoutType()) {
            case 1:
            case 2:
                // if appointment setup end date is one hour plus of start date
                calendar.add(Calendar.MINUTE, 60);
                endYear = calendar.get(Calendar.YEAR);
                endMonth = calendar.get(Calendar.MONTH);
                endDay = calendar.get(Calendar.DATE);
                endHour = calendar.get(Calendar.HOUR_OF_DAY);
                endMinute = calendar.get(Calendar.MINUTE);
                isStartDate = false;
                setDateTimeText();
                break;
        }


    }

    /**
     * show options on screen via animation
     */
    private void showPickupDeliveryOptions() {
        // The options layout becomes visible when the bounce starts, so it is seen while
        // animating. The end callback restores the add-task heading and the close icon.
        YoYo.with(Techniques.BounceInUp).duration(300).withListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                llPickupDeliveryOptions.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                String heading = Restring.getString(CreateTaskActivity.this, R.string.add_new_task); /** Getting the String for Add New Task*/
                if (getAppManager().isEnglishLanguage(CreateTaskActivity.this))
                    heading = Restring.getString(CreateTaskActivity.this, R.string.add_new) + " " + getAppManager().callTaskas(CreateTaskActivity.this);
                tvHeading.setText(heading);
                imgClose.setBackgroundResource(R.drawable.ic_close_menu);

            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        }).playOn(llPickupDeliveryOptions);
    }

    /**
     * perform onclicks if any item of view is clicked.
     */
    @Override
    public void onClick(View view) {
        // Utils.isClickable gates the whole handler; when it returns false the click is dropped.
        if (!Utils.isClickable())
            return;
        // The keyboard is hidden before any action, with metDate as the view that supplies the
        // window token.
        Utils.hideSoftKeyboard(this, metDate);
        int vId = view.getId();
        if (vId == iClose) {
            performBackAction();
        } else if (vId == iDelete) {
            // llDelete is visible only while editTask is editing an entry, so editableTask is the
            // entry being removed. notifyAdapter then clears the edit state and resets the form.
            createdTaskList.remove(editableTask);
            notifyAdapter();
        } else if (vId == iPickup) {
            openAddNewPointLayout(true);
        } else if (vId == iDelivery) {
            openAddNewPointLayout(false);
        } else if (vId == iAddDeliveryPoint) {
            hideReviewTaskLayout(false);
        } else if (vId == iAddPickupPoint) {
            hideReviewTaskLayout(true);
        } else if (vId == iSaveDetails) {
            // Clearing this stops SetAddress.onPostExecute from submitting again after clearUI
            // starts a new address fetch.
            phoneNumber = "";
            if (isValidDetails()) {
                saveDetails();
            }
        } else if (vId == iCreateOrder) {
            // Sends the current list as it is, without reading the form.
            createArray();
        } else if (vId == R.id.homeFB) {
            Transition.startActivity(this, HomeActivity.class);
        } else if (vId == R.id.metDate || vId == iStartDate) {
            // The flag must be set before the picker opens so that onDateSet and onTimeSet write
            // the start fields.
            isStartDate = true;
            openDatePicker();
        } else if (vId == R.id.metEndTime || vId == iEndDate) {
            isStartDate = false;
            openDatePicker();
        } else if (vId == R.id.relTemplateParent || vId == R.id.et_template) {
            Intent intent = new Intent(this, SearchTemplateActivity.class);
            // The chosen template name comes back as "selected_template" and is placed in
            // etTemplate.
            intent.putExtra("templates_array", templatesArray);
            // The chosen template name comes back under request code OPEN_SEARCH_TEMPLATE_ACTIVITY.
            this.startActivityForResult(intent, Codes.Request.OPEN_SEARCH_TEMPLATE_ACTIVITY);
        } else if (vId == R.id.metAddress || vId == iAddress) {
            // The key check reads the map settings from the AppManager fleet info, not from this
            // activity's fleetInfo field.
            Map mapObject = AppManager.getInstance().getFleetInfo().getMap();
            if (mapObject != null && !Utils.isEmpty(mapObject.getGoogleKey())) {
                Bundle bundle = new Bundle();
                // The last known position is passed only when one exists, so the picker can start
                // from it.
                if (null != latlng) {
                    bundle.putDouble("obvalin_latitude", latlng.latitude);
                    bundle.putDouble("obvalin_longitude", latlng.longitude);
                }
                bundle.putString("address", Utils.get(metAddress));
                // Types 0 and 3 are the pickup case and type 4 the delivery case. Once
                // showEnterDetailsUI has rewritten a default layout to 3 or 4, type 0 no longer
                // appears here.
                switch (getFleetInfo().getLayoutType()) {
                    case 0:
                    case 3:
                        bundle.putString("address_type", "pickup");
                        break;
                    case 4:
                        bundle.putString("address_type", "delivery");
                        break;
                    default:
                        bundle.putString("address_type", "address");
                        break;
                }

                // The picked address and position come back under request code
                // OPEN_GET_ADDRESS_ACTIVITY.
                Transition.transitForResult(this, GetAddress.class, Codes.Request.OPEN_GET_ADDRESS_ACTIVITY, bundle);
            } else {
                Utils.snackBar(this, getString(R.string.google_map_key_is_empty));
            }
        }
    }

    /**
     * Hide the view which help to redirect user to a user interface to add
     * details according to selected place
     *
     * @param isPickup True if selected place is pick up else false
     */
    private void hideReviewTaskLayout(final boolean isPickup) {
        // The list layout slides out first; its end callback opens the form for the chosen stop
        // type, so the two panels never animate together.
        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Hide layout of show pickup and delivery point.
                layoutReviewDetails.setVisibility(View.GONE);
                // show layout to enter details
                showEnterDetailsUI(isPickup);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        }).playOn(layoutReviewDetails);
    }

    /**
     * start an asynchronous task To create a task on server according to filled
     * details
     */
    private void saveDetails() {
        /**
         * Appointments need an end time after the start time.
         */
        switch (getFleetInfo().getLayoutType()) {
            case 1:
            case 2:
                Date startDate = DateUtils.getInstance().getDate(this.startDate, this);
                Date endDate = DateUtils.getInstance().getDate(this.endDate, this);
                // compareTo returns zero for equal times, so an end equal to the start is rejected
                // as well. For example, a start of 11:00 with an end of 11:00 shows
                // invalid_end_date and nothing is saved.
                if (startDate.compareTo(endDate) >= 0) {
                    Utils.snackBar(this, Restring.getString(this, R.string.invalid_end_date), metDate, 2);
                    return;
                }
                break;
        }
        // When editing, the existing list object is changed in place, so the adapter sees the
        // edits without a new entry being added.
        TaskCreated task = (editableTask == null) ? new TaskCreated() : editableTask;
        task.setAddress(metAddress.getText().toString());
        // With a FleetInfo present, the name and email come from it rather than from the
        // metUserName and metEmail fields.
        if (getFleetInfo() == null)
            task.setName(metUserName.getText().toString());
        else
            task.setName(getFleetInfo().getName());
        task.setLatlng(latlng);
        task.setPhone(metPhone.getText().toString());
        // The template name stored is taken from the SDK agent data, not from the etTemplate
        // field.
        task.setTemplate_name(Dependencies.getSDKAgentData(this).getTemplate());
        task.setDescription(etDescription.getText().toString());
        // The layout type is 3 or 4 at this point for pickup and delivery forms, and the stored
        // type decides both the linking below and the JSON array each stop goes into.
        task.setTaskType(getFleetInfo().getLayoutType());
        task.setDate(this.startDate);
        task.setEndDate(this.endDate);
        if (getFleetInfo() == null)
            task.setEmail(metEmail.getText().toString());
        else
            task.setEmail(getFleetInfo().getEmail());
        Constants.TaskType taskType = task.getTaskType();
        // add task to task list
        if (editableTask == null) {
            if (createdTaskList.isEmpty())
                task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status); //first task
            int j = 0;
            for (TaskCreated taskCreated : createdTaskList) {
                /** Following lines code is connecting pickup and delivery points
                 *  based on the index.
                 */
                if (taskCreated.getTaskType() == Constants.TaskType.PICK_UP) {
                    //count pickup tasks
                    j = j + 1;
                }
                // Pickups are counted in list order, and once two have been seen a new delivery is
                // marked LAST_TASK. With [P, P] a new D becomes LAST_TASK on the second item; with
                // [P, D] the count stays 1 and D keeps its default status.
                if (j >= 2 && taskType == Constants.TaskType.DELIVERY) {
                    //check if pickup stops are more then one and we are adding a delivery then
                    task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                    break;
                }
            }
            // Edited tasks skip this block because they are already in the list.
            createdTaskList.add(task);
        }

        // Every save immediately builds the arrays from the whole list and posts them.
        createArray();
    }

    /**
     * Notify the Adapter that all created task is rendered onto screen
     */
    private void notifyAdapter() {
        // Clearing the edit target here means the next save creates a new task.
        editableTask = null;
        if (!createdTaskList.isEmpty()) {
            // The last entry decides which add links are offered next.
            TaskCreated lastCreatedTask = createdTaskList.get(createdTaskList.size() - 1);
            Constants.TaskType taskType = lastCreatedTask.getTaskType();
            switch (taskType) {
                case APPOINTMENT:
                    llAddDeliveryPoint.setVisibility(View.VISIBLE);
                    llAddPickupPoint.setVisibility(View.GONE);
                    tvAddDeliveryPoint.setText(Restring.getString(this, R.string.add_another_appointment));
                    break;
                case MOBILE_WORKFORCE:
                    llAddDeliveryPoint.setVisibility(View.VISIBLE);
                    llAddPickupPoint.setVisibility(View.GONE);
                    tvAddDeliveryPoint.setText(Restring.getString(this, R.string.add_another_appointment));
                    break;
                // After a pickup, both another pickup and a delivery may follow.
                case PICK_UP:
                    llAddDeliveryPoint.setVisibility(View.VISIBLE);
                    llAddPickupPoint.setVisibility(View.VISIBLE);
                    tvAddDeliveryPoint.setText(Restring.getString(this, R.string.add_delivery_point));
                    break;
                case DELIVERY:
                    llAddPickupPoint.setVisibility(View.GONE);
                    llAddDeliveryPoint.setVisibility(View.VISIBLE);
                    tvAddDeliveryPoint.setText(Restring.getString(this, R.string.add_another_delivery_point));
                    int j = 0;
                    // The whole list is scanned, and the delivery link is hidden once two pickups
                    // are counted. With [P, P, D] it is hidden; with [P, D] it stays visible.
                    for (TaskCreated taskCreated : createdTaskList) {
                        if (taskCreated.getTaskType() == Constants.TaskType.PICK_UP) {
                            //count pickup tasks
                            j = j + 1;
                        }
                        if (j >= 2) {
                            //this means we have more then one pickup
                            //so no further delivery point can be added
                            llAddDeliveryPoint.setVisibility(View.GONE);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // The adapter is built on the first call and only notified afterwards. It holds the same
        // list instance, so in-place edits show up.
        if (createdTasksListAdapter == null)
            setAdapter();
        else
            createdTasksListAdapter.notifyDataSetChanged();
        Log.i("createdTaskList", "" + createdTaskList);
        // An empty list returns to the entry choice; otherwise the list layout is shown.
        hideEnterDetailsUI(createdTaskList.isEmpty());
        /** reset the form after submitting the details*/
        clearUI();
        llDelete.setVisibility(View.GONE);
    }

    /**
     * clear all UI
     */
    private void clearUI() {
        etDescription.setText("");
        metPhone.setText("");
        metUserName.setText("");
        metEmail.setText("");
        etTemplate.setText("");
        // Resetting also starts a new background address lookup, which replaces latlng with the
        // last known position.
        resetDateTime();
        resetAddress();
    }

    private boolean isValidDetails() {
        boolean validPhoneNumber = false;
        // Everything except digits and dots is removed before checking. For example, "+1 (555)
        // 123-4567" becomes "15551234567", which has 11 characters.
        String phoneNumber = Utils.get(metPhone).replaceAll("[^\\d.]", "");
        if (!phoneNumber.isEmpty()) {
            try {
                // If the validator throws, validPhoneNumber stays false and the number is
                // rejected.
                validPhoneNumber = Utils.isValidPhoneNumber(phoneNumber);
            } catch (Exception e) {
                Log.e(TAG, "Validating Phone Number: " + e);
            }
            if (!validPhoneNumber) {
                /** if phone number is invalid.*/
                Utils.setErrorOn(metPhone, Restring.getString(this, R.string.invalid_phone_number));
                metPhone.requestFocus();
                return false;
            }
            // The length is checked after validity and counts the dots as well, so "555.1234",
            // with 8 characters, is rejected.
            if (phoneNumber.length() < 10) {
                /** Phone number must have at least 10 characters*/
                Utils.setErrorOn(metPhone, Restring.getString(this, R.string.invalid_phone_number_length));
                metPhone.requestFocus();
                return false;
            }
            // Email is optional and validated only when entered.
            if (!metEmail.getText().toString().isEmpty()) {
                /** If email id is invalid*/
                if (!Utils.isEmailValid(metEmail.getText().toString())) {
                    metEmail.setError(Restring.getString(this, R.string.invalid_email));
                    metEmail.requestFocus();
                    return false;
                }
            }
            if (metAddress.getText().toString().isEmpty()) {
                /** Address is required; try fetching the location again.*/
                metAddress.setError(Restring.getString(this, R.string.required));
                metAddress.requestFocus();
                // An empty address restarts location fetching; a usable fix then runs resetAddress
                // to fill the field.
                startLocationFetcher();
                return false;
            }
        } else {
            /** If phone number field is EMPTY. */
            Utils.setErrorOn(metPhone, getString(R.string.please_enter_phone_number));
            metPhone.requestFocus();
            return false;
        }

        return true;
    }

    private void createArray() {
        /**
         * Appointment Object.
         */
        try {
            // Types 1 and 2 produce appointments carrying start_time and end_time. All other types
            // are split by task type into pickups and deliveries, each with a single "time".
            switch (getFleetInfo().getLayoutType()) {
                case 1:
                case 2:
                    appointments = new JSONArray();
                    for (TaskCreated task : createdTaskList) {
                        JSONObject jObj = new JSONObject();
                        jObj.put("address", task.getAddress());
                        jObj.put("name", task.getName());
                        LatLng latlng = task.getLatlng();
                        // Coordinates are sent as strings, and as empty strings when the task has
                        // no position.
                        jObj.put("latitude", latlng != null ? "" + latlng.latitude : "");
                        jObj.put("longitude", latlng != null ? "" + latlng.longitude : "");
                        jObj.put("phone", task.getPhone());
                        jObj.put("template_name", task.getTemplate_name());
                        jObj.put("description", task.getDescription());
                        jObj.put("start_time", task.getDate());
                        jObj.put("end_time", task.getEndDate());
                        jObj.put("email", task.getEmail());
                        appointments.put(jObj);
                    }
                    break;
                default:
                    pickpups = new JSONArray();
                    deliveries = new JSONArray();
                    for (TaskCreated task : createdTaskList) {
                        JSONObject jObj = new JSONObject();
                        jObj.put("address", task.getAddress());
                        jObj.put("name", task.getName());
                        LatLng latlng = task.getLatlng();
                        jObj.put("latitude", latlng != null ? "" + latlng.latitude : "");
                        jObj.put("longitude", latlng != null ? "" + latlng.longitude : "");
                        jObj.put("phone", task.getPhone());
                        jObj.put("template_name", task.getTemplate_name());
                        jObj.put("description", task.getDescription());
                        jObj.put("time", task.getDate());
                        jObj.put("email", task.getEmail());
                        // Any task type other than PICK_UP is placed in deliveries.
                        if (task.getTaskType() == Constants.TaskType.PICK_UP)
                            pickpups.put(jObj);
                        else
                            deliveries.put(jObj);
                    }
                    break;
            }

        } catch (Exception e) {

            // A JSON failure is only printed, and the request below is still sent with whatever
            // the arrays hold.
            e.printStackTrace();
        }
        apiCreateTask();
    }

    /**
     * This method is used for Create Task(Delivery,PickUp,APPOINTMENTS) from
     * CreateTaskActivity.
     */
    private void apiCreateTask() {
        int layout_type = fleetInfo.getLayoutType();
        // The rewritten types 3 and 4 are mapped back to 0 before being sent.
        if (layout_type == 3 || layout_type == 4)
            layout_type = 0;
        CommonParams.Builder commonParamsBuilder = new CommonParams.Builder();
        commonParamsBuilder.add("pickups", pickpups)
                .add("deliveries", deliveries)
                .add("appointments", appointments)
                .add("access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", getFleetInfo().getFleet_id())
                .add("layout_type", layout_type);
        /** auto assign only if creating unassigned tasks is allowed.*/
        if (AccessControl.isCreateUnassignedTask(this)) {
            // auto_assign is added only when the permission allows unassigned tasks and the
            // auto-assign radio is checked; otherwise the key is absent.
            if (rdBtnAutoAssign.isChecked())
                commonParamsBuilder.add("auto_assign", 1);
        }
        Call<CommonResponse> call = RestClient.getApiInterface(this).createTask(commonParamsBuilder.build().getMap());
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                TaskResult taskResult = commonResponse.toResponseModel(TaskResult.class);
                ProgressDialog.dismiss();
                // The first job id is taken from the first non-null list, checked in the order
                // pickups, deliveries, appointments.
                if (taskResult != null && taskResult.getPickups() != null) {
                    getTaskFromServer(taskResult.getPickups().get(0).getJob_id());
                } else if (taskResult != null && taskResult.getDeliveries() != null) {
                    getTaskFromServer(taskResult.getDeliveries().get(0).getJob_id());
                } else if (taskResult != null && taskResult.getAppointments() != null) {
                    getTaskFromServer(taskResult.getAppointments().get(0).getJob_id());
                } else {
                    // When no job list comes back, the creation is still logged and the app goes
                    // to HomeActivity.
                    getAppManager().logFirebaseEvent("create_task_created");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("reload_tasks_list", true);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    Transition.startActivity(CreateTaskActivity.this, HomeActivity.class);
                }

            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Method to fetch a task from server.
     */
    private void getTaskFromServer(final String jobId) {
        Log.e(TAG, "getTaskFromServer: " + jobId);
        /**
         * Common parameters to get a single task.
         */
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", jobId)
                .build();
        /**
         * Response by hitting this api.
         */
        Call<CommonResponse> call = RestClient.getApiInterface(this).viewTaskViaId(commonParams.getMap());
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Task[] taskList = commonResponse.toResponseModel(Task[].class);
                // The status is parsed as a double and then truncated, so both "2" and "2.0" give
                // 2. Only an acknowledged task opens the details screen; its result comes back
                // under request code OPEN_TASK_ACTIVITY.
                if (taskList.length > 0 && (int) Double.parseDouble(taskList[0].getJobStatus()) == Constants.TaskStatus.ACKNOWLEDGED.value) {
                    // The task is stored as the current task before TaskDetailsActivity opens.
                    AppManager.getInstance().setCurrentTask(taskList[0]);
                    getAppManager().logFirebaseEvent("create_task_created");
                    Bundle bundle = new Bundle();
                    bundle.putString("job_id", jobId);
                    bundle.putBoolean("is_come_from_create_task", true);
                    Intent intent = new Intent(CreateTaskActivity.this, TaskDetailsActivity.class);
                    intent.putExtras(bundle);
                    // TaskDetailsActivity reports back under OPEN_TASK_ACTIVITY with a
                    // "taskstatus" extra, which onActivityResult turns into a message.
                    startActivityForResult(intent, Codes.Request.OPEN_TASK_ACTIVITY, bundle);
                } else {
                    // Any status other than acknowledged, or an empty result, is logged as created
                    // and leads to HomeActivity.
                    getAppManager().logFirebaseEvent("create_task_created");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("reload_tasks_list", true);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    /**
                     * go back to home.
                     */
                    Transition.startActivity(CreateTaskActivity.this, HomeActivity.class);
                }
            }

            @Override
            public void failure(APIError error) {
            }
        });

    }

    /**
     * Open a view to redirect user to a user interface to add details according
     * to selected place
     *
     * @param isPickup TRUE, if user is about to pick up a package FALSE, if user
     *                 is about to place a package to a destination
     */
    private void openAddNewPointLayout(final boolean isPickup) {
        // The options slide out before the form bounces in; the chosen stop type is carried to
        // showEnterDetailsUI through the final parameter.
        YoYo.with(Techniques.SlideOutDown).duration(200).withListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Hide layout of select place
                llPickupDeliveryOptions.setVisibility(View.GONE);
                // show layout to enter details
                showEnterDetailsUI(isPickup);

            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        }).playOn(llPickupDeliveryOptions);
    }

    /**
     * Show view to enter details.
     *
     * @param taskType TRUE if previous selection is pickup FALSE if previous
     *                 selection is delivery place
     */

    private void showEnterDetailsUI(final boolean taskType) {
        // Headings depend on the layout type and on whether editableTask is set, so editTask must
        // set it before this runs.
        switch (getFleetInfo().getLayoutType()) {
            case 1:
                tvHeading.setText(Restring.getString(CreateTaskActivity.this,
                        (editableTask != null) ? R.string.edit_appointment : R.string.add_appointment));
                btnSaveDetails.setText(Restring.getString(CreateTaskActivity.this, R.string.save_appointment));
                break;
            case 2:
                String headingString = (editableTask != null) ?
                        Restring.getString(CreateTaskActivity.this, R.string.edit_fos) :
                        getString(R.string.add_fos);
                tvHeading.setText(headingString);
                btnSaveDetails.setText(getString(R.string.save_fos));
                break;
            default:
                if (editableTask != null) {
                    tvHeading.setText(Restring.getString(CreateTaskActivity.this, taskType ?
                            R.string.edit_pickup_point :
                            R.string.edit_delivery_point));
                } else {
                    tvHeading.setText(Restring.getString(CreateTaskActivity.this, taskType ?
                            R.string.add_pickup_point :
                            R.string.add_delivery_point));
                }
                btnSaveDetails.setText(Restring.getString(CreateTaskActivity.this, taskType ?
                        R.string.save_pickup_point :
                        R.string.save_delivery_point));
                metDate.setFloatingLabelText(Restring.getString(CreateTaskActivity.this, taskType ?
                        R.string.pickup_before :
                        R.string.deliver_before));
                // The layout type is rewritten to 3 for pickup or 4 for delivery. Later calls such
                // as saveDetails, the address click and apiCreateTask read this rewritten value.
                getFleetInfo().setLayoutType(String.valueOf(taskType ? 3 : 4));
                break;
        }
        // The back icon shows that closing from the form returns to the previous panel instead of
        // leaving.
        imgClose.setBackgroundResource(R.drawable.back);
        YoYo.with(Techniques.BounceInUp).duration(500).withListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                layoutEnterTaskDetails.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        }).playOn(layoutEnterTaskDetails);
    }

    // Method to hide layout to show enter task details to users
    private void hideEnterDetailsUI(final boolean taskType) {
        // The parameter is true when the task list is empty, not a stop type.
        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                layoutEnterTaskDetails.setVisibility(View.GONE);
                // With an empty list, the entry panel for the current layout is shown again; after
                // the rewrite to 3 or 4 that is the pickup or delivery choice.
                if (taskType) {
                    switch (fleetInfo.getLayoutType()) {
                        case 1:
                        case 2:
                            showEnterDetailsUI(false);
                            break;
                        default:
                            showPickupDeliveryOptions();
                            break;
                    }
                } else {
                    // Otherwise the list of created stops is shown.
                    showReviewTaskLayout();
                }

            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        }).playOn(layoutEnterTaskDetails);
    }

    /**
     * Method to show (Review Details)layout for a task batch
     */
    private void showReviewTaskLayout() {
        // The heading and close icon are restored because the form had switched them to edit or
        // add text and a back icon.
        String heading = Restring.getString(CreateTaskActivity.this, R.string.add_new_task); /** Getting the String for Add New Task*/
        if (getAppManager().isEnglishLanguage(CreateTaskActivity.this))
            heading = Restring.getString(CreateTaskActivity.this, R.string.add_new) + " " + getAppManager().callTaskas(CreateTaskActivity.this);
        tvHeading.setText(heading);
        imgClose.setBackgroundResource(R.drawable.ic_close_menu);
        YoYo.with(Techniques.BounceInUp).duration(500).withListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                layoutReviewDetails.setVisibility(View.VISIBLE);
                // The connector between stops is hidden for types 1 and 2, because only pickup and
                // delivery stops are linked.
                taskConnector.setVisibility((fleetInfo.getLayoutType() == 1 || fleetInfo.getLayoutType() == 2)
                        ? View.GONE : View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        }).playOn(layoutReviewDetails);
    }

    private void setDateTimeText() {
        // A fresh Calendar keeps the current seconds while year through minute are replaced.
        Calendar c = Calendar.getInstance();
        if (isStartDate) {
            c.set(year, month, day, hour, minute);
            // The stored string uses "yyyy-MM-dd HH:mm:ss" for the server and date checks. The
            // field shows the same moment in the user's date format and locale.
            startDate = DateUtils.getInstance().getFormattedDate(c.getTime(), "yyyy-MM-dd HH:mm:ss");
            metDate.setText(DateUtils.getInstance().parseDateAs(startDate, "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(this), mLocale));
        } else {
            c.set(endYear, endMonth, endDay, endHour, endMinute);
            endDate = DateUtils.getInstance().getFormattedDate(c.getTime(), "yyyy-MM-dd HH:mm:ss");
            metEndTime.setText(DateUtils.getInstance().parseDateAs(endDate, "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(this), mLocale));
        }
    }

    private FleetInfo getFleetInfo() {
        // Falls back first to the intent's FleetInfo, then to the AppManager one, when the field
        // is null.
        return (fleetInfo != null) ? fleetInfo : ((getIntent().getExtras() != null) ? (FleetInfo) getIntent().getExtras().getParcelable(FleetInfo.class.getName()) : AppManager.getInstance().getFleetInfo());
    }

    /**
     * open date picker to get date and time
     */
    private void openDatePicker() {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setListener(this);
        /** to disable past time from current time.*/
        newFragment.setMinDate(System.currentTimeMillis());
        if (isStartDate) {
            // A preset is passed only when all parts are above zero. A January date has month 0,
            // so in that case the picker opens at its own default.
            if (year > 0 && month > 0 && day > 0) {
                newFragment.setDay(day);
                newFragment.setMonth(month);
                newFragment.setYear(year);
            }
        } else {
            if (endYear > 0 && endMonth > 0 && endDay > 0) {
                newFragment.setDay(endDay);
                newFragment.setMonth(endMonth);
                newFragment.setYear(endYear);
            }
        }
        newFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * open time picker
     */
    private void showTimePicker() {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.setIs24Format(Dependencies.is24HourFormat(this));
        newFragment.setListener(this);
        if (isStartDate) {
            // Likewise, an hour or minute of 0 gives no preset, so a time of 11:00 opens the
            // picker at its default.
            if (hour > 0 && minute > 0) {
                newFragment.setHour(hour);
                newFragment.setMinute(minute);
            }
        } else {
            if (endHour > 0 && endMinute > 0) {
                newFragment.setHour(endHour);
                newFragment.setMinute(endMinute);
            }
        }
        newFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // The date parts are stored right away, but the text fields change only after onTimeSet
        // calls setDateTimeText.
        setDateVariables(year, monthOfYear, dayOfMonth);
        // The time picker is chained only while the date picker view is still shown.
        if (view.isShown())
            showTimePicker();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        // These logs compare the picked values with the current clock and do not affect the
        // result.
        Log.i("Year", "==" + year + "===" + c.get(Calendar.YEAR));
        Log.i("month", "==" + month + "===" + c.get(Calendar.MONTH));
        Log.i("day", "==" + day + "===" + c.get(Calendar.DAY_OF_MONTH));
        Log.i("hour", "==" + hourOfDay + "===" + c.get(Calendar.HOUR));
        Log.i("minute", "==" + minute + "===" + c.get(Calendar.MINUTE));
        // The time is stored into the start or end fields chosen by isStartDate, then the matching
        // string and text field are rebuilt.
        setTimeVariables(hourOfDay, minute);
        setDateTimeText();

    }

    private void setDateVariables(int year, int month, int day) {

        // Start or end parts are written according to isStartDate, which onClick set before the
        // picker opened.
        if (isStartDate) {
            this.year = year;
            this.month = month;
            this.day = day;
        } else {
            endYear = year;
            endMonth = month;
            endDay = day;
        }
    }

    private void setTimeVariables(int hour, int minute) {

        // Same routing as setDateVariables, so a date and a time from one picker session land in
        // the same set.
        if (isStartDate) {
            this.hour = hour;
            this.minute = minute;
        } else {
            endHour = hour;
            endMinute = minute;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: " + requestCode);
        // Only RESULT_OK results are handled; cancelled screens change nothing.
        if (RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            String message;
            switch (requestCode) {
                case Codes.Request.OPEN_SEARCH_TEMPLATE_ACTIVITY:
                    // template selected
                    if (bundle != null) {
                        etTemplate.setText(bundle.getString("selected_template"));
                    }
                    break;
                case Codes.Request.OPEN_TASK_ACTIVITY:
                    // returned from task details
                    Bundle extra = data.getExtras();
                    if (extra != null) {
                        // A missing "taskstatus" extra reads as 0 and matches none of the branches
                        // unless a status constant equals 0.
                        int taskStatus = extra.getInt("taskstatus");
                        if (taskStatus == Constants.TaskStatus.SUCCESSFUL.value) {
                            message = getString(R.string.task_submit);
                            Utils.snackBar(this, message, 1);
                        } else if (taskStatus == Constants.TaskStatus.FAILED.value) {
                            message = getString(R.string.task_fail_error);
                            Utils.snackBar(this, message, 0);
                        } else if (taskStatus == Constants.TaskStatus.CANCELED.value) {
                            // A non-empty branded cancel message from the agent data replaces the
                            // default task_submit_error text.
                            if (Dependencies.getSDKAgentData(CreateTaskActivity.this).getBrandedCancelMessage().equals("")) {
                                message = getString(R.string.task_submit_error);
                            } else {
                                message = Dependencies.getSDKAgentData(CreateTaskActivity.this).getBrandedCancelMessage();
                            }
                            Utils.snackBar(this, message, 0);
                        }
                    }
                    break;
                case Codes.Request.OPEN_GET_ADDRESS_ACTIVITY:
                    // address selected
                    if (bundle != null) {
                        String address = bundle.getString("selected_address");
                        metAddress.setText(address);
                        // The picked position replaces latlng, and saveDetails stores it with the
                        // task.
                        latlng = bundle.getParcelable("selected_latlng");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Implementation from {@link AdapterView.OnItemSelectedListener}
     * interface.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        // show selected template
        etTemplate.setText(templatesArray[position]);
    }

    /**
     * Implementation from {@link AdapterView.OnItemSelectedListener}
     * interface.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * get Templates from server
     */
    private void apiGetTemplates() {
        // The picker stays disabled until the template response arrives, so a click cannot open it
        // with a null array.
        relTemplateParent.setEnabled(false);
        etTemplate.setEnabled(false);
        int layoutType = fleetInfo.getLayoutType();
        // As in apiCreateTask, 3 and 4 are sent as 0. These values can appear here when fleetInfo
        // is restored from saved state.
        if (layoutType == 3 || layoutType == 4) {
            layoutType = 0;
        }
        Log.i(TAG, "getFleet_id(): " + fleetInfo.getFleet_id());
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", fleetInfo.getFleet_id())
                .add("layout_type", layoutType)
                .build();
        Call<CommonResponse> call = RestClient.getApiInterface(this).getTemplates(commonParams.getMap());
        // A successful response is parsed as a plain array of template names.
        call.enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                String[] templates = commonResponse.toResponseModel(String[].class);
                initializeTemplates(templates);
            }

            @Override
            public void failure(APIError error) {
                // A failed request is treated like an empty result, which hides the template
                // picker.
                initializeTemplates(null);
            }
        });
    }

    private void initializeTemplates(String[] templates) {
        // A null or empty array hides the picker and leaves it disabled; a non-empty one shows it,
        // enables it and keeps the names.
        if (templates != null && templates.length > 0) {
            /** view is displayed to show template name that user selected for*/
            relTemplateParent.setVisibility(View.VISIBLE);
            relTemplateParent.setEnabled(true);
            etTemplate.setEnabled(true);
            templatesArray = templates;
        } else {
            /** without templates the template view is not displayed.*/
            relTemplateParent.setVisibility(View.GONE);

        }
    }

    @Override
    public void onBackPressed() {
        // Back presses follow the same path as the close button.
        performBackAction();
    }

    /**
     * back button to close CreateTaskActivity and go back to home screen
     */
    private void performBackAction() {
        // While the form is open, back either leaves, when nothing has been added yet, or returns
        // to the list of created stops.
        if (layoutEnterTaskDetails.getVisibility() == View.VISIBLE) {
            /**
             * Exit if no task was added yet, else go back to the review layout.
             */
            if (createdTaskList.isEmpty()) {
                exit();
            } else {
                hideEnterDetailsUI(false);
            }
        } else {
            /**
             * Getting the string to delete The tasks.
             */
            String deleteString = Restring.getString(this, R.string.are_you_sure_you_want_to_delete);
            // The lowercased default task word in the message is swapped for the configured task
            // term in lowercase. If that word is "task" and the term is "Job", each "task" becomes
            // "job".
            deleteString = deleteString.replace(Restring.getString(this, R.string.task_en).toLowerCase(), AppManager.getInstance().callTaskas(this).toLowerCase());
            new OptionsDialog.Builder(this).message(deleteString)
                    .listener(new OptionsDialog.Listener() {

                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // Only a confirmed dialog leaves the screen; the negative action keeps
                            // everything.
                            exit();
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {
                        }

                    }).build().show();
        }

    }

    private void exit() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The caller always receives RESULT_OK with an empty bundle, whichever path led here.
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

    private void setAdapter() {
        try {
            // Any exception while building the adapter or attaching it to rvTasks is caught and
            // shown as a parse_problem snackbar on rlParent.
            createdTasksListAdapter = new CreatedTasksListAdapter(this, createdTaskList);
            rvTasks.setAdapter(createdTasksListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this
                    , Restring.getString(this, R.string.parse_problem), findViewById(R.id.rlParent)
                    , 0);

        }

    }

    public void editTask(TaskCreated taskCreated) {
        // Must be set before the panel switch, because showEnterDetailsUI reads it when the
        // animation ends to choose the edit headings.
        editableTask = taskCreated;
        // The form opens in pickup mode only for PICK_UP tasks; every other type opens as a
        // delivery.
        hideReviewTaskLayout(taskCreated.getTaskType() == Constants.TaskType.PICK_UP);
        etDescription.setText(taskCreated.getDescription());
        metPhone.setText(taskCreated.getPhone());
        metUserName.setText(taskCreated.getName());
        metEmail.setText(taskCreated.getEmail());
        // Only the date strings are replaced. The year, month and other parts keep their last
        // values, and the pickers use them as presets.
        if (!taskCreated.getDate().isEmpty()) {
            startDate = taskCreated.getDate();
            metDate.setText(DateUtils.getInstance().parseDateAs(taskCreated.getDate()
                    , "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(this), mLocale));
        }
        metAddress.setText(taskCreated.getAddress());
        latlng = taskCreated.getLatlng();
        if (!taskCreated.getEndDate().isEmpty()) {
            endDate = taskCreated.getEndDate();
            metEndTime.setText(DateUtils.getInstance().parseDateAs(taskCreated.getEndDate()
                    , "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(this), mLocale));
        }
        etTemplate.setText(taskCreated.getTemplate_name());
        // The delete option appears only during an edit and is hidden again by notifyAdapter.
        llDelete.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The FleetInfo, with any rewritten layout type, is saved here and read back by
        // getBundleExtras.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }

    private class SetAddress extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.i("doInBackground", "doInBackground");
            // Runs off the main thread and replaces latlng with the last known position, even if
            // one had been picked before.
            latlng = LocationUtils.getLastLatLng(CreateTaskActivity.this);
            // The position is turned into an address text through MapUtils, on the background
            // thread.
            return MapUtils.getGAPIAddress(CreateTaskActivity.this, latlng);
        }


        @Override
        protected void onPostExecute(String address) {
            // The field is set even when the lookup returns nothing.
            metAddress.setText(address);
            if (!Utils.isEmpty(address)) {
                // The auto-submit runs only with both a resolved address and a pending customer
                // phone. The save click clears phoneNumber, so this fires once.
                if (!Utils.isEmpty(phoneNumber)) {
                    metPhone.setText(phoneNumber);
                    btnSaveDetails.performClick();
                }
            }

        }

    }

    private void startLocationFetcher() {
        // Without the permission nothing starts, and the request result later calls this method
        // again.
        if (!checkLocationPermissions()) {
            return;
        }
        // The progress dialog stays up until onLocationChanged dismisses it.
        ProgressDialog.show(this);
        // The first call builds the fetcher; later calls reconnect the existing one after onPause
        // or a received fix has destroyed it.
        if (locationFetcher == null)
            locationFetcher = new LocationFetcher(this, 1000, 2, this);
        else locationFetcher.connect();
    }

    private boolean checkLocationPermissions() {
        String[] per = new String[2];
        per[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
        per[1] = Manifest.permission.ACCESS_FINE_LOCATION;
        // Request code 1 here matches the case handled in onRequestPermissionsResult.
        return getAppManager().askUserToGrantPermission(this, per,
                Restring.getString(this, R.string.please_grant_permission_location_text),
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult: " + requestCode);
        switch (requestCode) {
            case 1:
            case 7:
                // Both outcomes call startLocationFetcher, which checks the permission again
                // before fetching.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationFetcher();
                } else {
                    startLocationFetcher();
                }
                break;

            default:

                break;
        }
    }

    @Override
    public void onLocationChanged(Location location, int updateMode) {
        // The mock location check is only logged and does not change how the fix is used.
        Log.e(TAG, "onLocationChanged" + LocationUtils.isMockLocation(this, location));
        ProgressDialog.dismiss();
        // A fix exactly at 0,0 is ignored and the fetcher keeps running; any other fix is saved,
        // triggers an address lookup and stops the fetcher.
        if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
            LocationUtils.saveLocation(this, location);
            resetAddress();
            if (locationFetcher != null) {
                locationFetcher.destroy();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationFetcher != null) {
            // Updates stop while the screen is not in the foreground; startLocationFetcher
            // reconnects the fetcher when it is needed again.
            locationFetcher.destroy();
        }
    }
}
