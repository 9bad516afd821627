/*
 * Shows a list of offered tasks in a RecyclerView, with header rows between them, and lets the
 * user accept or decline each task. Each binding fills a row from a NewTask: its key-value
 * details, time and type, address, where it sits in a group of linked tasks, an optional countdown
 * and, in task view, its distance. Accept and Decline send a job status change through RestClient,
 * and on success the hosting NewTaskActivity reloads the list. Every CountDownTimer started is
 * kept in timerList, so refreshDataAdapterSet can cancel them all before it swaps in new tasksList
 * and newTaskData.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import obvalin.activities.NewTaskActivity;
import obvalin.activities.RelatedTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TextInputDialog;
import obvalin.location.LocationUtils;
import obvalin.metering.utils.MapUtils;
import obvalin.model.NewTask;
import obvalin.model.NewTaskData;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

public class NewTasksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values returned by getItemViewType; onCreateViewHolder tests for 0 directly, so
     * NORMAL_TASK must stay 0.
     */
    private final int NORMAL_TASK = 0;
    private final int DUMMY_TASK = 1;
    /**
     * Flat list of rows in display order; dummy tasks in it are drawn as header rows, not task
     * rows.
     */
    private ArrayList<NewTask> tasksList;
    private final String TAG = NewTasksAdapter.class.getName();
    private Activity activity;
    private Context context;
    /**
     * Scratch builder reused for each key-value label while a row is bound; it holds no state
     * between bindings.
     */
    private SpannableStringBuilder spannableString;
    /**
     * Every timer started by setTimer is added here and never removed, so clearCounterTimers can
     * cancel timers even on holders that were recycled.
     */
    private ArrayList<CountDownTimer> timerList;
    /**
     * Tasks grouped into linked sets; isShowDistance reads it to find the other tasks in the
     * current task's group.
     */
    private NewTaskData newTaskData;
    /**
     * Read once from fleet info when the adapter is built; a later change to that setting reaches
     * rows only through a new adapter.
     */
    private boolean isTaskView;


    public NewTasksAdapter(Activity activity, ArrayList<NewTask> tasksList, NewTaskData newTaskData) {
        this.context = activity;
        this.activity = activity;
        this.tasksList = tasksList;
        this.newTaskData = newTaskData;
        timerList = new ArrayList<>();
        isTaskView = AppManager.getInstance().getFleetInfo().isTaskView();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 (NORMAL_TASK) inflates the task row; any other type, in practice DUMMY_TASK,
        // inflates the section header row.
        if (viewType == 0) {
            return new NewTaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_task_item, parent, false));
        } else {
            return new ListTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header_item_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows also have an entry in tasksList, so the task is fetched before the holder
        // type is checked.
        final NewTask task = tasksList.get(position);
        if (holder instanceof NewTaskViewHolder) {
            NewTaskViewHolder viewHolder = ((NewTaskViewHolder) holder);
            // Holders are recycled, so a countdown left from an earlier binding must be stopped
            // first; otherwise it would keep writing another task's time into this row's timer
            // text.
            if (viewHolder.cdTimer != null) {
                viewHolder.cdTimer.cancel();
                viewHolder.cdTimer = null;
            }
            // Rows after the first in a linked group get a negative top margin that pulls them
            // 20dp up toward the row above, while first and lone rows get a 9dp gap.
            LinearLayout.LayoutParams negativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            negativeLayoutParams.setMargins(0, -Utils.dpToPx(context, 20), 0, 0);
            final LinearLayout.LayoutParams positiveLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            positiveLayoutParams.setMargins(0, Utils.dpToPx(context, 9), 0, 0);
            // Key-value rows are built again on each binding, so the old ones are cleared or they
            // would pile up on recycled holders.
            viewHolder.llKeyValue.removeAllViews();

            final Constants.TaskType taskType = task.getTaskType();
            String m = task.getM();
            if (Utils.hasData(m)) {
                // The field holds alternating keys and values split on "|", and it is used only
                // when the piece count is even. For example "Size|L|t_d|Fragile" gives two lines,
                // "Size: L" and "Description: Fragile".
                String[] strings = m.split("\\|");
                if ((strings.length % 2) == 0) {
                    // The i++ at the end of the body together with the loop's own i++ makes each
                    // pass use one key at i and its value at i + 1.
                    for (int i = 0; i < strings.length; i++) {
                        TextView textView = new TextView(context);
                        // The key t_d is swapped for the localized description label, and every
                        // other key is shown as it is.
                        if (strings[i].equals("t_d"))
                            spannableString = new SpannableStringBuilder(context.getString(R.string.description) + ": ");
                        else
                            spannableString = new SpannableStringBuilder(strings[i] + ": ");
                        // The bold span stops one character before the end, so the label and colon
                        // are bold but the trailing space is not.
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        textView.setText(spannableString);
                        textView.setTextAppearance(R.style.CustomTextAppearance_Bold);
                        // The value is appended after the bold label and takes the view's own text
                        // style.
                        textView.append(strings[i + 1]);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        i++;
                        viewHolder.llKeyValue.addView(textView);
                    }
                }
            }

            // Taxi tasks show only their type text, deliveries and pickups show "time - type", and
            // all other types show only the time.
            if (task.isTaxiTask()) {
                viewHolder.tvTaskTimeAndType.setText(task.getTaskTypeText(activity));
            } else if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
                viewHolder.tvTaskTimeAndType.setText(task.getTimeAndDateOfTask(activity) + " - " + task.getTaskTypeText(activity));
            } else {
                viewHolder.tvTaskTimeAndType.setText(task.getTimeAndDateOfTask(activity));
            }

            // A non-empty customer name goes before the address, and line breaks are taken out of
            // the address so it stays on one line.
            if (!task.getCustomerName().isEmpty()) {
                viewHolder.tvTaskAddress.setText(task.getCustomerName() + ", " + task.getJobAddress().replaceAll("\\n", ""));
            } else {
                viewHolder.tvTaskAddress.setText(task.getJobAddress().replaceAll("\\n", ""));
            }

            viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);

            // On the related-tasks screen the rows form a plain timeline: the first row has a
            // filled dot, the others have hollow dots, and the last row has no connector below it.
            if (activity instanceof RelatedTaskActivity) {
                viewHolder.vVerticalSeparator.setVisibility(position == tasksList.size() - 1 ? View.GONE : View.VISIBLE);
                viewHolder.imgDot.setBackgroundResource(position == 0 ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);
            } else {
                /**
                 * Check task linking status
                 */
                switch (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getLinkedStatus())) {
                    // A lone task is both start and end of its group, so it has a filled dot, no
                    // connector, and shows the buttons and any countdown.
                    case ONLY_TASK:
                        viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                        viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                        viewHolder.llBottomButtons.setVisibility(View.VISIBLE);
                        viewHolder.rlRoot.setLayoutParams(positiveLayoutParams);
                        if (task.getParentJobTimer() > 0) {
                            setTimer(viewHolder, task);
                        } else {
                            viewHolder.tvTimerText.setVisibility(View.GONE);
                        }
                        break;
                    // The first task of a linked group draws the connector down to the next row
                    // and hides the buttons; those appear only on the last task.
                    case FIRST_TASK:
                        viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                        viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                        viewHolder.llBottomButtons.setVisibility(View.GONE);
                        viewHolder.rlRoot.setLayoutParams(positiveLayoutParams);
                        break;
                    // The last task of a group holds the group's buttons and countdown, so Accept
                    // and Decline act for the whole linked set through its parent job id.
                    case LAST_TASK:
                        viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                        viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                        viewHolder.llBottomButtons.setVisibility(View.VISIBLE);
                        viewHolder.rlRoot.setLayoutParams(negativeLayoutParams);
                        if (task.getParentJobTimer() > 0) {
                            setTimer(viewHolder, task);
                        } else {
                            viewHolder.tvTimerText.setVisibility(View.GONE);
                        }
                        break;
                    // Middle tasks of a group keep the connector and a hollow dot, are pulled up
                    // by the negative margin and have no buttons.
                    default:
                        viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                        viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                        viewHolder.llBottomButtons.setVisibility(View.GONE);
                        viewHolder.rlRoot.setLayoutParams(negativeLayoutParams);
                        break;
                }
            }

            try {
                // The accept code may arrive in decimal form, so it is parsed as a double and cut
                // to an int; "1.0" gives 1. If parsing fails, the exception is printed and the
                // button texts and Decline visibility stay as they were.
                int positiveButton = Double.valueOf(task.getAccept_button()).intValue();
                viewHolder.tvAccept.setText(getPositiveButtonText(positiveButton));
                viewHolder.tvDecline.setText(Restring.getString(activity, R.string.decline_text));
                // Decline is offered only with code 1 (Accepted); Acknowledge and OK rows have
                // just the positive button.
                if (positiveButton != 1) {
                    viewHolder.llDecline.setVisibility(View.GONE);
                } else {
                    viewHolder.llDecline.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.llAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The position is read at click time because rows may have moved since
                        // binding; if the holder has no adapter position (-1), the position from
                        // binding is used.
                        int newPosition = viewHolder.getAdapterPosition() != -1 ? viewHolder.getAdapterPosition() : position;
                        if (newPosition != -1 && !tasksList.isEmpty()) {
                            if (tasksList.get(newPosition) != null) {
                                NewTask newTask = tasksList.get(newPosition);
                                // The positive action sends the task's next positive status for
                                // the parent job, so one tap acts for the whole linked group.
                                changeTaskStatus(newTask.getParentJobID(), newTask.getNextPositiveStatusNotification(), null, newPosition, newTask);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            viewHolder.llDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int newPosition = viewHolder.getAdapterPosition() != -1 ? viewHolder.getAdapterPosition() : position;
                        if (newPosition != -1 && !tasksList.isEmpty()) {
                            if (tasksList.get(newPosition) != null) {
                                NewTask newTask = tasksList.get(newPosition);
                                // Decline goes through checkForReason, which may ask for a reason
                                // before the status is sent.
                                checkForReason(newPosition, newTask);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Task view shows rows as flat cards: the timeline dot and connector are hidden,
            // padding is added and a bottom line splits the rows.
            if (isTaskView) {
                // The line under the details shows only when the key-value parsing above added at
                // least one row.
                viewHolder.vKeyValueLine.setVisibility(viewHolder.llKeyValue.getChildCount() > 0 ? View.VISIBLE : View.GONE);

                ViewUtils.show(viewHolder.vBottomLine);
                ViewUtils.hide(viewHolder.vVerticalSeparator, viewHolder.imgDot);
                ViewUtils.setPadding(viewHolder.tvTaskTimeAndType, 10, 0, 10, 0);
                ViewUtils.setPadding(viewHolder.tvTaskAddress, 10, 0, 10, 0);
                ViewUtils.setPadding(viewHolder.llKeyValue, 10, 0, 10, 0);
                ViewUtils.setPadding(viewHolder.rlRoot, 0, 10, 0, 10);
                ViewUtils.setPadding(viewHolder.llBottomButtons, 10, 0, 10, 0);

                if (isShowDistance(task, taskType)) {
                    if (task.getLatLng() != null) {
                        try {
                            viewHolder.tvtaskDistance.setVisibility(View.VISIBLE);
                            Double d = 0.0;
                            // Distance runs from the last known device location to the task, in
                            // miles when fleet info says MILE and in kilometres otherwise.
                            if (AppManager.getInstance().getFleetInfo().isDistanceIn().equals("MILE"))
                                d = MapUtils.distanceInMiles(LocationUtils.getLastLatLng(activity), task.getLatLng());
                            else
                                d = MapUtils.distanceInKM(LocationUtils.getLastLatLng(activity), task.getLatLng());

                            // The fleet's distance factor scales the straight-line distance before
                            // it is shown.
                            d = d * AppManager.getInstance().getFleetInfo().getDistancefactor();
                            NumberFormat nf = NumberFormat.getNumberInstance(Dependencies.getLocale(activity));
                            DecimalFormat formatter = (DecimalFormat) nf;
                            Log.e(TAG, "Last Latlng :: " + LocationUtils.getLastLatLng(activity));
                            // Always two decimals in the app's locale; for example 3.456 km with
                            // factor 1 gives "3.46" followed by the km-away text.
                            formatter.applyPattern("0.00");
                            String finalDistance = formatter.format(d) + " ";
                            if (AppManager.getInstance().getFleetInfo().isDistanceIn().equals("MILE")) {
                                finalDistance += Restring.getString(activity, R.string.miles_away);
                            } else {
                                finalDistance += Restring.getString(activity, R.string.km_away);
                            }
                            viewHolder.tvtaskDistance.setText(finalDistance);
                        } catch (Exception e) {
                            // Any failure while working out or formatting the distance is logged
                            // as an analytics event holding the exception message, and the text
                            // view keeps whatever it showed before.
                            Bundle bundle = new Bundle();
                            bundle.putString("exception_message", e.getMessage());
                            AppManager.getInstance().logFirebaseEvent("double_distance_parse_exception", bundle);
                            e.printStackTrace();
                        }
                    }
                } else {
                    viewHolder.tvtaskDistance.setVisibility(View.GONE);
                }

                // A lone task with no detail rows needs no splitter line, so the bottom line is
                // hidden for it.
                if (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getLinkedStatus()) == Constants.TASK_LINKING_STATUS.ONLY_TASK) {
                    if (viewHolder.llKeyValue.getChildCount() == 0) {
                        ViewUtils.hide(viewHolder.vBottomLine);
                    }
                }

            }

        } else if (holder instanceof ListTitleViewHolder) {
            ListTitleViewHolder viewHolder = ((ListTitleViewHolder) holder);
            // The header at adapter position 0 reads "just now", and every later header reads
            // "earlier today".
            if (viewHolder.getAdapterPosition() == 0) {
                viewHolder.tvListTitle.setText(Restring.getString(context, R.string.just_now));
            } else {
                viewHolder.tvListTitle.setText(Restring.getString(context, R.string.earlier_today));
            }
        }
    }

    private void setTimer(NewTaskViewHolder viewHolder, final NewTask task) {
        // Counts down the task's remaining seconds in one-second ticks. setTimer is called only
        // when the task has a parent job timer, and it replaces the holder's timer reference.
        viewHolder.cdTimer = new CountDownTimer(1000L * task.getTime_left_in_seconds(), 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows minutes within the hour and seconds within the minute as mm:ss. For
                // example 3,725,000 ms is 62 minutes minus 60, and 3725 seconds minus 3720, which
                // gives "02:05".
                String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                viewHolder.tvTimerText.setText(hms);
                Log.e(TAG, "Job ID :: " + task.getJob_id() + "  Time :: " + hms);
                if (task.getTime_left_in_seconds() > millisUntilFinished) {
                    viewHolder.cdTimer.cancel();
                } else {
                    // The remaining whole seconds are written back into the task, so rebinding the
                    // row starts a new timer from where this one stands, not from the first value.
                    task.setTime_left_in_seconds(millisUntilFinished / 1000);
                }
            }

            public void onFinish() {
                Log.e(TAG, "Job ID :: " + task.getJob_id() + "on Finish");
                // At the end the list is reloaded only when the stored time is at most one second
                // or the task was already marked expired; the expired flag is set before the
                // reload.
                if (task.getTime_left_in_seconds() <= 1 || task.isTimerExpired()) {
                    viewHolder.cdTimer.cancel();
                    task.setTimerExpired(true);
                    ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(), task.getJust_now(), 100, false);
                }
            }
        };
        // The timer text is made visible here, because branches with no timer hide it.
        viewHolder.tvTimerText.setVisibility(View.VISIBLE);
        viewHolder.cdTimer.start();
        // The timer is recorded so clearCounterTimers can stop it later, even after its holder has
        // been rebound.
        if (timerList != null) {
            timerList.add(viewHolder.cdTimer);
        }
    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    /**
     * Maps the task's accept code to the active label of a status: 0 gives Acknowledged, 1
     * Accepted, 2 OK, and any other value falls back to Acknowledged.
     */
    private String getPositiveButtonText(int positiveButton) {
        switch (positiveButton) {
            case 0:
                return Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
            case 1:
                return Constants.TaskStatus.ACCEPTED.getActive(context);
            case 2:
                return Constants.TaskStatus.OK.getActive(context);
            default:
                return Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Dummy tasks are the entries that become section header rows.
        return tasksList.get(position).isDummyTask() ? DUMMY_TASK : NORMAL_TASK;
    }


    /**
     * Caches the views of one task row and the countdown now bound to it, so a rebind can cancel
     * that countdown.
     */
    class NewTaskViewHolder extends RecyclerView.ViewHolder {
        private View taskView;
        private TextView tvTaskTimeAndType;
        private TextView tvTaskAddress;
        private View vVerticalSeparator;
        private View rlTask;
        private ImageView imgDot;
        private LinearLayout llBottomButtons;
        private TextView tvTimerText;
        private CountDownTimer cdTimer;
        private LinearLayout llAccept;
        private LinearLayout llDecline;
        private RelativeLayout rlRoot;
        private TextView tvAccept;
        private LinearLayout llKeyValue;
        private TextView tvDecline;
        private View vBottomLine;
        private TextView tvtaskDistance;
        private View vKeyValueLine;

        NewTaskViewHolder(View itemView) {
            super(itemView);
            taskView = itemView;
            tvTaskTimeAndType = itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = itemView.findViewById(R.id.tvAddress);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            imgDot = itemView.findViewById(R.id.imgDotPickup);
            rlTask = itemView.findViewById(R.id.rlTask);
            llBottomButtons = itemView.findViewById(R.id.llBottomButtons);
            tvTimerText = itemView.findViewById(R.id.tvTimer);
            llAccept = itemView.findViewById(R.id.llAccept);
            llDecline = itemView.findViewById(R.id.llDecline);
            rlRoot = itemView.findViewById(R.id.rlRoot);
            tvAccept = itemView.findViewById(R.id.tvAccept);
            llKeyValue = itemView.findViewById(R.id.llKeyValue);
            tvDecline = itemView.findViewById(R.id.tvDeclineLabel);
            vBottomLine = itemView.findViewById(R.id.vBottomLine);
            tvtaskDistance = itemView.findViewById(R.id.tvtaskDistance);
            vKeyValueLine = itemView.findViewById(R.id.vKeyValueLine);
        }
    }

    /**
     * Holds the title view of a section header row.
     */
    class ListTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvListTitle;

        ListTitleViewHolder(View itemView) {
            super(itemView);
            tvListTitle = itemView.findViewById(R.id.tvJustNow);
        }
    }

    /**
     * Change task status
     */
    private void changeTaskStatus(int jobId, int intendedStatus, String reason, int index, NewTask task) {
        // When caching is on, the device is online and cached actions are pending, those pending
        // actions are synced, and this status change is sent as well.
        isCachingRequired(intendedStatus, intendedStatus == Constants.TaskStatus.ACCEPTED.value, reason);
        // By default ResponseResolver shows its own loader. Accepting a taxi task while the list
        // has exactly two entries shows the blocking progress dialog instead, and success then
        // asks the activity to open the taxi task.
        boolean showMapLoader = true;
        if (intendedStatus == Constants.TaskStatus.ACCEPTED.value) {
            if (tasksList.size() == 2 && task.isTaxiTask()) {
                showMapLoader = false;
                obvalin.dialog.ProgressDialog.show(activity);
            }
        }

        // The request carries the access token, target status, job id, optional reason, the
        // device's last latitude and longitude, and API version v2.
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity)).add("job_status", intendedStatus).add("job_id", jobId).add("reason", reason).add("lat", LocationUtils.getLATITUDE(activity)).add("version", "v2").add("lng", LocationUtils.getLONGITUDE(activity)).build();
        RestClient.getApiInterface(activity).changeJobStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, showMapLoader, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                ((NewTaskActivity) activity).setRefreshHome("home_refresh_new_task_on_change_status", true);
                // If the server says the task was deleted, the dialog is closed, the list is
                // reloaded without opening a task and the server's message is shown in a snackbar.
                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                    obvalin.dialog.ProgressDialog.dismiss();
                    ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(), task.getJust_now(), 100, false);
                    Utils.snackBar(activity, commonResponse.getMessage(), 0);
                } else {
                    // In all other success cases the list is reloaded, and the taxi task is opened
                    // only in the accept case with two entries described above.
                    boolean openTaxiTask = false;
                    if (intendedStatus == Constants.TaskStatus.ACCEPTED.value) {
                        if (tasksList.size() == 2 && task.isTaxiTask()) {
                            openTaxiTask = true;
                        }
                    }
                    ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(), task.getJust_now(), 100, openTaxiTask);
                }
            }

            @Override
            public void failure(APIError error) {
                // A failed request is only logged, so the row stays as it was and the user can tap
                // again.
                Log.e("FAILURE", error.getStatusCode() + "\t" + error.getMessage());
            }
        });
    }

    /**
     * Check for reason
     */
    private void checkForReason(final int index, final NewTask task) {
        // The status is read from the current list at the clicked index; it is the task's next
        // negative status.
        final int intendedStatus = tasksList.get(index).getNextNegativeStatusNotification();
        // Declining by canceling needs a reason, so a text dialog asks for it. Submit sends the
        // typed message as the reason and Discard sends nothing.
        if (intendedStatus == Constants.TaskStatus.CANCELED.value) {
            new TextInputDialog.Builder(activity).hint(Restring.getString(activity, R.string.add_a_reason_text)).positiveButton(Restring.getString(activity, R.string.submit)).negativeButton(Restring.getString(activity, R.string.discard_text)).listener(new TextInputDialog.Listener() {

                @Override
                public void performPositiveAction(int requestCode, Bundle bundle) {
                    // Any progress dialog still open is closed before the new request starts.
                    ProgressDialog.dismiss();
                    changeTaskStatus(tasksList.get(index).getParentJobID(), intendedStatus, bundle.getString("message"), index, task);
                }

                @Override
                public void performNegativeAction(int requestCode, Bundle bundle) {
                }
            }).build().show();
        } else {
            // Any other negative status is sent at once with no reason.
            ProgressDialog.dismiss();
            changeTaskStatus(tasksList.get(index).getParentJobID(), intendedStatus, null, index, task);
        }
    }

    /**
     * Check is caching required...
     */
    private boolean isCachingRequired(int intendedStatus, boolean isPositive, String reason) {
        // Pending cached actions are synced only when caching is on and the device is online; then
        // the method returns true, and in every other case it returns false.
        if (AppManager.getInstance().isCachingEnable(activity) && NetworkUtils.isDeviceOnline(activity)) {
            if (RealmOperations.isPending(activity)) {
                // The accept or decline direction and the reason go along with the pending actions
                // being synced.
                RealmOperations.syncPendingTask(activity, isPositive, reason);
                return true;
            }
        }
        return false;
    }

    /**
     * Check is to show distance in task field
     */

    private boolean isShowDistance(NewTask currentTask, Constants.TaskType taskType) {
        // Pickups always show their distance, while appointment and mobile workforce tasks never
        // do.
        if (taskType == Constants.TaskType.PICK_UP) return true;
        if (taskType == Constants.TaskType.APPOINTMENT || taskType == Constants.TaskType.MOBILE_WORKFORCE)
            return false;

        // Other task types show a distance only when no task in their linked group is a pickup.
        // For example, a delivery grouped with a pickup shows none, while a delivery in a group of
        // its own does. A task found in no group shows none.
        ArrayList<NewTask> parentTaskList = getParentTaskList(currentTask);
        boolean isPickupAvailable = false;
        if (Utils.hasData(parentTaskList)) {
            for (NewTask newTask : parentTaskList) {
                if (newTask.getTaskType() == Constants.TaskType.PICK_UP) {
                    isPickupAvailable = true;
                    break;
                }
            }
            return !isPickupAvailable;
        } else
            return false;
    }

    /**
     * Find the task group that contains the given task
     */
    private ArrayList<NewTask> getParentTaskList(NewTask currentTask) {
        // Finds the first group holding a task whose job id matches, ignoring case, and returns a
        // copy of that whole group, or an empty list when none matches.
        ArrayList<NewTask> parentTaskList = new ArrayList<>();
        if (Utils.hasData(newTaskData.getNewTasks())) {
            for (int index = 0; index < newTaskData.getNewTasks().size(); index++) {
                List<NewTask> tasks = newTaskData.getNewTasks().get(index);
                for (NewTask newTask : tasks) {
                    if (newTask.getJob_id().equalsIgnoreCase(currentTask.getJob_id())) {
                        parentTaskList.addAll(tasks);
                        return parentTaskList;
                    }
                }
            }
        }
        return parentTaskList;
    }

    /**
     * Refresh data adapter
     */
    public void refreshDataAdapterSet(RecyclerView recyclerView, ArrayList<NewTask> tasksList, NewTaskData newTaskData) {
        // Old countdowns are cancelled before the data is swapped, so none of them refreshes the
        // list or writes into rows for the new data.
        clearCounterTimers();
        this.tasksList = tasksList;
        this.newTaskData = newTaskData;
        // The refresh is posted to the RecyclerView, so it runs after any layout pass that is
        // under way instead of during it.
        recyclerView.post(this::notifyDataSetChanged);
        // An empty new list means there is nothing left to answer, so the new-task screen runs its
        // back action.
        if (Utils.isEmpty(tasksList)) {
            if (activity instanceof NewTaskActivity) {
                ((NewTaskActivity) activity).performBackAction();
            }
        }
    }

    /**
     * Cancels every countdown this adapter has started; it can be called while rows are shown, for
     * example when the screen goes away.
     */
    public void clearCounterTimers() {
        if (timerList != null) {
            for (CountDownTimer cdTimer : timerList) {
                cdTimer.cancel();
            }
        }
    }

}
