/*
 * Binds each Task to a row that shows its time, its type for pickups and deliveries, a colored
 * status, a label built from the task's Name and Vehicle_No custom fields, and linking marks (dot,
 * separators, divider, more-task text). The linking marks follow the task's linked status unless
 * the hosting HomeActivity has a keyword or a non-default sorting filter. The adapter keeps its
 * own copy of the tasks, replaced through refreshAdapterDataSet. That copy is also scanned to
 * decide whether a delivery row is disabled by a pending pickup and whether any task is in
 * progress. Tapping a row opens details through RelatedTaskActivity, TaskDetailsActivity with a
 * scene transition, or TaxiActivity, depending on the host activity, completion and vertical, and
 * isTaskEditable settles editability when sequential tasks are on.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import obvalin.activities.HomeActivity;
import obvalin.activities.RelatedTaskActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaxiActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Behaviour depends on the runtime type of the Activity passed in: HomeActivity supplies filters
 * and per-task parent lists, RelatedTaskActivity supplies one parent list and shows details
 * itself, and other hosts get neither.
 */
public class TasksAsListAdapter extends RecyclerView.Adapter<TasksAsListAdapter.ViewHolder> {
    /**
     * Set in onCreateViewHolder from the parent, so it stays null until the first row is created;
     * the click handler uses it to build the TaskDetailsActivity intent.
     */
    private Context context;
    /**
     * Adapter-owned list: the constructor and refreshAdapterDataSet copy elements into it, so
     * later changes to the caller's list are not seen until a refresh.
     */
    private ArrayList<Task> tasksList = new ArrayList<>();
    private Activity activity;
    /**
     * When true, the more-task count is forced to -1 so that text stays hidden, and the flag is
     * passed to TaskDetailsActivity as "isFromHistory".
     */
    private boolean isHistoryScreen = false;
    private static final String TAG = TasksAsListAdapter.class.getName();

    public TasksAsListAdapter(Activity activity, ArrayList<Task> tasksList, boolean isHistoryScreen) {
        this.activity = activity;
        this.tasksList.clear();
        // Elements are copied rather than keeping the caller's reference.
        this.tasksList.addAll(tasksList);
        this.isHistoryScreen = isHistoryScreen;
    }

    @Override

    public TasksAsListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Stored here because the adapter receives no Context in its constructor; the inflater
        // itself is taken from the activity.
        context = parent.getContext();
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because RecyclerView adds the row itself, while the layout params
        // still come from the parent.
        View taskItem = inflater.inflate(R.layout.layout_tkn_obvalin_task_item, parent, false);
        return new ViewHolder(taskItem);
    }

    /**
     * Method refreshAdapterDataSet used to refresh the task Adapter
     *
     * @param tasksListNew new list of tasks to show
     */
    public void refreshAdapterDataSet(ArrayList<Task> tasksListNew) {
        // Clearing first makes this a full replacement rather than an append; notifyDataSetChanged
        // rebinds every row, which also recomputes the delivery overlays that depend on the whole
        // list.
        tasksList.clear();
        tasksList.addAll(tasksListNew);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final TasksAsListAdapter.ViewHolder viewHolder, int i) {
        final Task task = tasksList.get(i);
        Constants.TaskType taskType = task.getTaskType();

        // Only delivery and pickup tasks get " - " and the type text after the time; any other
        // type shows the time alone.
        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            viewHolder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity) + " - " + task.getTaskTypeText(activity));
        } else {
            viewHolder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity));
        }
        // Two spaces separate the time text from the status, which is appended as a span so the
        // earlier text stays as it is.
        viewHolder.tvTaskTimeAndType.append("  ");
        // The status text is colored with the colorResourceId carried by the task's status,
        // through getColoredString.
        viewHolder.tvTaskTimeAndType.append(getColoredString(Restring.getString(activity, task.getTaskStatusDescription()), ContextCompat.getColor(activity, task.getTaskStatus().colorResourceId)));
        Log.i("tvTaskTimeAndType", "==" + task.getTimeOfTask(activity));
        String customerName = task.getCustomerName();
        // Line breaks are stripped from the address so it reads as one line, with the customer
        // name and a comma in front when a name exists.
        if (customerName.isEmpty()) {
            viewHolder.tvTaskAddress.setText(task.getJobAddress().replaceAll("\\n", ""));
        } else {
            viewHolder.tvTaskAddress.setText(task.getCustomerName() + ", " + task.getJobAddress().replaceAll("\\n", ""));
        }

         // Both start empty so a task without matching custom fields falls through to the
         // empty-text branch below.
         String name = "",vehicleNo = "";
        // Labels are matched case-insensitively against "Name" and "Vehicle_No"; the loop does not
        // break, so if a label repeats, the last match wins.
        if (task.getFields() != null && task.getFields().getCustom_field() != null && task.getFields().getCustom_field().size() > 0) {
            for (int cFiledIndex = 0; cFiledIndex < task.getFields().getCustom_field().size(); cFiledIndex++) {
                if (task.getFields().getCustom_field().get(cFiledIndex).getLabel().equalsIgnoreCase("Name")) {
                    name = task.getFields().getCustom_field().get(cFiledIndex).getData();
                }else if(task.getFields().getCustom_field().get(cFiledIndex).getLabel().equalsIgnoreCase("Vehicle_No")){
                    vehicleNo = task.getFields().getCustom_field().get(cFiledIndex).getData();
                }
            }

        }
        // Text by case: both present gives "Name : N, Vehicle No : V", only a name gives "Name :
        // N", only a vehicle number gives "Vehicle No : V", and neither gives an empty string.
        if (!Utils.isEmpty(name)) {
            if (!Utils.isEmpty(vehicleNo)) {
                viewHolder.tvTaskAddress.setText("Name : "+ name + ", Vehicle No : " + vehicleNo);
            }else {
                viewHolder.tvTaskAddress.setText("Name : " + name);
            }
        } else if (!Utils.isEmpty(vehicleNo)) {
            if (!Utils.isEmpty(name)) {
                viewHolder.tvTaskAddress.setText("Name : " +  name + ", Vehicle No : " + vehicleNo);
            }else {
                viewHolder.tvTaskAddress.setText("Vehicle No : " +  vehicleNo);
            }
        }else{
            viewHolder.tvTaskAddress.setText("");
        }

        // Set on every bind, so a recycled holder always starts from the dotted-line drawable.
        viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);

        // when a keyword or sorting is applied, each task is shown on its own with a plain divider
        Filters filters = null;
        // Only HomeActivity supplies filters; with any other host, filters stays null and the
        // linked-status layout below is always used.
        if (activity instanceof HomeActivity) {
            final HomeActivity bottomSheetActivity = (HomeActivity) activity;
            filters = bottomSheetActivity.getFilter();
        }

        // Either a non-empty keyword or a sorting code other than DEFAULT.code turns the row into
        // a standalone item with no more-task text.
        if (filters != null && (!Utils.isEmpty(filters.getKeyword()) || filters.getTaskSorting() != Constants.TaskSortingFilter.DEFAULT.code)) {
            viewHolder.vVerticalSeparator.setVisibility(View.GONE);
            viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
            viewHolder.vSeparatorAboveDot.setVisibility(View.GONE);
            viewHolder.vDivider.setVisibility(View.VISIBLE);
            viewHolder.tvMoreTask.setVisibility(View.GONE);
        } else {

            // On history screens and in RelatedTaskActivity the count is -1, which fails the "> 0"
            // checks below and hides the more-task text.
            int moreTaskCount = (isHistoryScreen || activity instanceof RelatedTaskActivity) ? -1 : task.getMoreTaskCount();
            // The more_task_on_other_date string has its task_en word replaced by the fleet's task
            // name, with the s_word_without_bracket suffix only when the count is above 1; for a
            // count of 3 the text begins "3 " and uses the plural form.
            String moreTask = String.format("%d %s", moreTaskCount, activity.getString(R.string.more_task_on_other_date).replace(activity.getString(R.string.task_en), AppManager.getInstance().getFleetInfo().getTaskName(activity) + ((moreTaskCount > 1) ? Restring.getString(activity,R.string.s_word_without_bracket) : "")));

            // FIRST_TASK shows the vertical separator and a filled dot with no divider; LAST_TASK
            // shows the separator above a hollow dot plus a divider; ONLY_TASK shows a filled dot
            // with the divider and neither separator; any other status shows both separators with
            // a hollow dot. Only ONLY_TASK and LAST_TASK rows can show the more-task text.
            switch (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getLinkedStatus())) {

                case ONLY_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.vSeparatorAboveDot.setVisibility(View.GONE);
                    viewHolder.vDivider.setVisibility(View.VISIBLE);
                    viewHolder.tvMoreTask.setVisibility((moreTaskCount > 0) ? View.VISIBLE : View.GONE);
                    viewHolder.tvMoreTask.setText(moreTask);
                    break;
                case FIRST_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    viewHolder.vSeparatorAboveDot.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.vDivider.setVisibility(View.GONE);
                    viewHolder.tvMoreTask.setVisibility(View.GONE);
                    break;
                case LAST_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    viewHolder.vDivider.setVisibility(View.VISIBLE);
                    viewHolder.tvMoreTask.setVisibility((moreTaskCount > 0) ? View.VISIBLE : View.GONE);
                    viewHolder.tvMoreTask.setText(moreTask);
                    break;
                default:
                    viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    viewHolder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    viewHolder.vDivider.setVisibility(View.GONE);
                    viewHolder.tvMoreTask.setVisibility(View.GONE);
                    break;
            }
        }

        // A delivery task stays disabled while a related pickup task in the list is still pending
        if (task.isDeliveryDisable() && task.getTaskType() == Constants.TaskType.DELIVERY) {
            // Starts as enabled; it turns false only when an incomplete pickup in the parent list
            // is also present and incomplete in this adapter's list.
            boolean isNoPickupTaskTypeAvailable = true;
            ArrayList<Task> listTask = new ArrayList<>();
            // HomeActivity gives the parent list for this task and RelatedTaskActivity gives its
            // whole parent list; with any other host the list stays empty and the row stays
            // enabled.
            if (activity instanceof HomeActivity) {
                final HomeActivity bottomSheetActivity = (HomeActivity) activity;
                listTask.addAll(bottomSheetActivity.getParentTaskList(task));
            } else if (activity instanceof RelatedTaskActivity) {
                final RelatedTaskActivity relatedTaskActivity = (RelatedTaskActivity) activity;
                listTask = relatedTaskActivity.getParentTaskList();
            }
            // The null check covers the list assigned from RelatedTaskActivity; the HomeActivity
            // path always produces a non-null list.
            if (listTask != null) {
                for (Task mTask : listTask) {
                    if (mTask.getTaskType() == Constants.TaskType.PICK_UP && !mTask.isCompleted()) {
                        //Check whether pickup task is available on task list
                        boolean isPickupTaskStatusAvailable = false;
                        // Job ids are compared case-insensitively and the search stops at the
                        // first match; a pickup missing from this adapter's list does not disable
                        // the delivery.
                        for (Task task1 : tasksList) {
                            if (task1.getJob_id().equalsIgnoreCase(mTask.getJob_id())) {
                                if (!task1.isCompleted()) {
                                    isPickupTaskStatusAvailable = true;
                                }
                                break;
                            }
                        }
                        // Trace: parent list holds pickup P, incomplete; this adapter also holds
                        // P, incomplete, so isPickupTaskStatusAvailable becomes true, the flag
                        // becomes false, the outer loop stops and the row is disabled.
                        isNoPickupTaskTypeAvailable = !isPickupTaskStatusAvailable;
                        if (!isNoPickupTaskTypeAvailable)
                            break;
                    }
                }
            }
            if (!isNoPickupTaskTypeAvailable) {
                // A disabled row does not fire its click listener, and the overlay marks it as
                // unavailable.
                viewHolder.rlTask.setEnabled(false);
                viewHolder.vOverlay.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rlTask.setEnabled(true);
                viewHolder.vOverlay.setVisibility(View.GONE);
            }
        } else {
            // Both branches reset enabled and overlay state because a recycled holder may still
            // carry a disabled row's state.
            viewHolder.rlTask.setEnabled(true);
            viewHolder.vOverlay.setVisibility(View.GONE);
        }


        // Fleet can click on job item to view complete details
        viewHolder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped when Utils.isClickable returns false.
                if (!Utils.isClickable()) {
                    return;
                }

                // A task without fields cannot be opened. English builds the message from
                // this_text, the task name lowercased in the app language and
                // has_insufficient_data; other languages use the single insufficient_data string.
                if (task.getFields() == null) {
                    String message = "";
                    if (AppManager.getInstance().isEnglishLanguage(activity)) {
                        message = (Restring.getString(activity, R.string.this_text) + " " + AppManager.getInstance()
                                .callTaskas(activity).toLowerCase(new Locale(AppManager.getInstance()
                                        .getLanguage(activity))) + " " + Restring
                                .getString(activity, R.string.has_insufficient_data));
                    } else {
                        message = Restring.getString(activity, R.string.insufficient_data);
                    }
                    Utils.snackBar(activity, message, 0);
                    return;
                }

                // RelatedTaskActivity shows details itself; editability defaults to true and is
                // only computed against its parent list when the fleet uses sequential tasks.
                if (activity instanceof RelatedTaskActivity) {
                    final RelatedTaskActivity relatedTaskActivity = (RelatedTaskActivity) activity;
                    final ArrayList<Task> taskList = relatedTaskActivity.getParentTaskList();
                    boolean isTaskEditable = true;
                    FleetInfo fleetInfo = AppManager.getInstance().getFleetInfo();
                    if (fleetInfo != null && fleetInfo.isSequentialTask()) {
                        isTaskEditable = isTaskEditable(task, taskList);
                    }
                    // The current task is stored in AppManager before details are shown.
                    AppManager.getInstance().setCurrentTask(task);
                    relatedTaskActivity.showTaskDetails(isTaskEditable,task.getJob_id());
                    return;
                } else {

                    // Completed tasks and tasks whose vertical is not 1 open TaskDetailsActivity;
                    // an incomplete task of vertical 1 goes to TaxiActivity instead.
                    if (task.isCompleted() || task.getVertical() != 1) {
                        // completed tasks and tasks of other verticals open the task details
                        boolean isTaskInProgress = false;
                        // The whole adapter list is scanned, not just this task; one STARTED or
                        // ARRIVED task anywhere sets the flag.
                        for (Task task1 : tasksList) {
                            if (task1.getTaskStatus() == Constants.TaskStatus.STARTED || task1.getTaskStatus() == Constants.TaskStatus.ARRIVED) {
                                isTaskInProgress = true;
                                break;
                            }
                        }


                        // Any host other than RelatedTaskActivity that reaches this branch must be
                        // a HomeActivity, or this cast throws.
                        final HomeActivity bottomSheetActivity = (HomeActivity) activity;
                        Filters filters = bottomSheetActivity.getFilter();
                        AppManager.getInstance().logFirebaseEvent("task_list_task_card");
                        Intent mIntent = new Intent(context, TaskDetailsActivity.class);

                        boolean isFilterAvailable = false;
                        // Only sorting codes 1 and 2 count here; a keyword alone leaves
                        // is_filter_available false, unlike the layout check in onBindViewHolder.
                        if (filters != null && (filters.getTaskSorting() == 1 || filters.getTaskSorting() == 2)) {
                            isFilterAvailable = true;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_task_in_progress", isTaskInProgress);
                        bundle.putBoolean("is_filter_available", isFilterAvailable);
                        bundle.putBoolean("isFromHistory", isHistoryScreen);
                        bundle.putString("job_id", task.getJob_id());
                        ArrayList<Task> taskList = bottomSheetActivity.getParentTaskList(task);
                        FleetInfo fleetInfo = AppManager.getInstance().getFleetInfo();
                        // The is_task_editable extra is only put when sequential tasks are on;
                        // otherwise the bundle lacks that key.
                        if (fleetInfo != null && fleetInfo.isSequentialTask()) {
                            boolean isTaskEditable = isTaskEditable(task, taskList);
                            bundle.putBoolean("is_task_editable", isTaskEditable);
                        }

                        AppManager.getInstance().setCurrentTask(task);

                        mIntent.putExtras(bundle);


                        // The address and time/type views become shared elements named "address"
                        // and "taskTypeAndTime" for the scene transition.
                        Pair<View, String> pairAddress = Pair.create(viewHolder.tvTaskAddress, "address");
                        Pair<View, String> pairTimeAndType = Pair.create(viewHolder.tvTaskTimeAndType, "taskTypeAndTime");

                        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                                pairAddress,
                                pairTimeAndType);
                        // The result returns to the host activity under
                        // Codes.Request.OPEN_TASK_ACTIVITY.
                        activity.startActivityForResult(mIntent, Codes.Request.OPEN_TASK_ACTIVITY, activityOptionsCompat.toBundle());
                    } else {
                        // The taxi flow requires the fleet to be on duty; otherwise a snackbar is
                        // shown and the method returns before the keyboard is hidden.
                        if (!AppManager.getInstance().getFleetStatus(activity)) {
                            Utils.snackBar(activity, Restring.getString(activity, R.string.switch_to_on_duty), 2);
                            return;
                        }
                        Bundle bundle = new Bundle();
                        // The whole task travels as a Parcelable keyed by the Task class name.
                        bundle.putParcelable(Task.class.getName(), task);
                        Transition.transitForResult(activity, TaxiActivity.class, Codes.Request.OPEN_TAXI_ACTIVITY, bundle);
                    }
                }
                // Reached only on the HomeActivity paths that start an activity; the
                // insufficient-data, related-task and off-duty branches return before this.
                Utils.hideSoftKeyboard(activity);
            }
        });
    }

    /**
     * Method isTaskEditable() used to check the task status (sequential task)
     *
     * @param currentJob {@link Task}
     * @param jobList    {@link ArrayList< Task >}
     * @return true when current task edit
     */
    private boolean isTaskEditable(final Task currentJob, final ArrayList<Task> jobList) {
        // Routed tasks, a null list and an empty list always count as editable.
        if (currentJob.isRoutedTask() || jobList == null || jobList.isEmpty()) {
            return true;
        }
        // A delivery is editable only if it is the first incomplete delivery in the list; any
        // other type only if it is the first incomplete non-delivery. Example: list D1 completed,
        // D2 open, D3 open; for D3 the first open delivery is D2, so the result is false.
        if (currentJob.getTaskType() == Constants.TaskType.DELIVERY) {
            for (Task tempTask : jobList) {
                if (tempTask.getTaskType() == Constants.TaskType.DELIVERY && !tempTask.isCompleted()) {
                    return tempTask.getJob_id().equalsIgnoreCase(currentJob.getJob_id());
                }
            }
        } else {
            for (Task tempTask : jobList) {
                if (tempTask.getTaskType() != Constants.TaskType.DELIVERY && !tempTask.isCompleted()) {
                    return tempTask.getJob_id().equalsIgnoreCase(currentJob.getJob_id());
                }
            }
        }

        // Reached when no incomplete task of the same kind exists, for example when every delivery
        // is completed.
        return false;
    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }


    /**
     * The span covers the whole string; an empty string gets a zero-length span.
     */
    private Spannable getColoredString(String mString, int color) {
        Spannable spannable = new SpannableString(mString);
        spannable.setSpan(
                new ForegroundColorSpan(color),
                0,
                spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Returns the internal list itself, so changes made through it alter the rows without any
     * notify call.
     */
    public ArrayList<Task> getTasksList() {
        return tasksList;
    }

    /**
     * Row views are looked up once when the row is inflated and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View taskView;
        private TextView tvTaskTimeAndType, tvMoreTask;
        private TextView tvTaskAddress;
        private View vVerticalSeparator, vDivider, vSeparatorAboveDot,vOverlay;
        private ImageView imgDot;
        private View rlTask;
        private final ImageView imgRightArrow;


        ViewHolder(View itemView) {
            super(itemView);
            taskView = itemView;
            tvMoreTask = (TextView) itemView.findViewById(R.id.tvMoreTask);
            tvTaskTimeAndType = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            vVerticalSeparator = (View) itemView.findViewById(R.id.vSeparator);
            imgDot = (ImageView) itemView.findViewById(R.id.imgDotPickup);
            imgRightArrow = (ImageView)itemView.findViewById(R.id.imgRightArrow);
            rlTask = (View) itemView.findViewById(R.id.rlTask);
            vDivider = (View) itemView.findViewById(R.id.vDivider);
            vSeparatorAboveDot = (View) itemView.findViewById(R.id.vSeparatorAboveDot);
            vOverlay = (View)itemView.findViewById(R.id.vOverlay);
            tvMoreTask = (TextView) itemView.findViewById(R.id.tvMoreTask);
        }

        /**
         * Returns the root view of the row.
         */
        public View getTaskView() {
            return taskView;
        }
    }
}
