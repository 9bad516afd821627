package obvalin.activities;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.util.ArrayList;
import obvalin.adapter.RefrenceImagesAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationFetcher;
import obvalin.model.AddImageItem;
import obvalin.model.JobEarningsReport;
import obvalin.model.Task;
import obvalin.plugin.OnlySeekableSeekBar;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

/**
 * Screen for a single task: shows its details, contact options, support panel and the positive and
 * negative status actions.
 */
public final class TaskDetailsActivity extends BaseActivity implements
        OnMapReadyCallback,
        View.OnClickListener,
        SignaturePad.OnSignedListener,
        TaskNotificationDialog.Listener,
        SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener,
        CustomViewListener,
        PopupMenu.OnMenuItemClickListener,
        LocationFetcher.OnLocationChangedListener {
    private final int iAddress = R.id.rlAddress;
    private RelativeLayout rlPositiveAction;
    private ImageView imgSignature;
    private TextView tvImagesRequired;
    private boolean previewSeen;
    private JobEarningsReport jobEarningsReport;
    private TextView tvTaskAddress;
    private TextView tvName;
    private TextView tvOrderID;
    private boolean isTaskEditable = true;
    private TextView tvPositiveAction;
    private RelativeLayout rlAddImages;
    private RelativeLayout rlMoreOptions;
    private RelativeLayout rlMessage;
    private RelativeLayout rlCall;
    private OnlySeekableSeekBar slider;
    private View layoutSlider;
    private TextView tvPositiveSlider;
    private View vSignatureView;
    private ProgressBar progressBar;
    private View layoutEarning;
    private String signatureInsertedId;
    private LinearLayout llNotes;
    private LinearLayout llBarcode;
    private RelativeLayout rlBarCode;
    private ArrayList<AddImageItem> addImageItems;
    private TextView tvBarCodesRequired;
    private Button btnNegativeAction;
    private Task currentTask;
    private boolean isStatusChangeInProgress;
    private View layoutActionButtons;
    private RelativeLayout rlAddNotes;
    private RelativeLayout rlOrderID;
    private RelativeLayout rlShimmerSlider;
    private boolean taskDeleted;
    private TextView tvAddressMinimized;
    private TextView tvDescription;
    private TextView tvLoadingText;
    private TextView tvNegativeSlider;
    private TextView tvNotesRequired;
    private TextView tvSignatureRequired;
    private TextView tvTaskId;
    private TextView tvTaskStatus;
    private TextView tvTaskStatusMinimized;
    private TextView tvTaskTimeAndType;
    private TextView tvTimeAndTypeMinimized;
    private View vOverlay;

    /**
     * Method to set all information on the views
     */
    private void render() {
        getAppManager().setCurrentTask(currentTask);
        try {
            currentTask.getTask_history().setListener(isAdded -> setImages());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing task marks the screen as deleted and leaves it before any field is read.
        if (currentTask == null) {
            taskDeleted = true;
            performBackAction(false);
            return;
        }
        String address = Utils.assign(currentTask.getJobAddress());
        String name = Utils.assign(currentTask.getCustomerName());
        // A result of "-" stands for no description text; reference images alone still keep the
        // description section.
        String description = Utils.assign(currentTask.getJob_description(), "", "-");
        String orderID = Utils.assign(currentTask.getOrder_id());
        Constants.TaskType taskType = currentTask.getTaskType();
        if (!Utils.isEmpty(orderID)) {
            rlOrderID.setVisibility(View.VISIBLE);
            tvOrderID.setText(getString(R.string.order_id) + " #");
            tvOrderID.append(orderID);
        } else {
            rlOrderID.setVisibility(View.GONE);
        }
        String timeType;
        // Only delivery and pickup tasks add the task-type text after the lowercased time.
        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            timeType = currentTask.getTimeOfTask(this).toLowerCase() + " - " + currentTask.getTaskTypeText(this);
        } else {
            timeType = currentTask.getTimeOfTask(this).toLowerCase();
        }
        tvTaskTimeAndType.setText(timeType);
        tvTimeAndTypeMinimized.setText(timeType);

        // The earnings section needs a completed task plus something to show: formula fields,
        // rating and comment, or a driver or customer total.
        if (currentTask.isCompleted()
                && ((jobEarningsReport != null && jobEarningsReport.hasFormulaFields())
                || (jobEarningsReport != null && jobEarningsReport.hasCustomerFormulaFields()) || currentTask.isRatingAndCommentEnable() || currentTask.getDriverJobTotal() != null || currentTask.getCustomerJobTotal() != null)) {
            layoutEarning.setVisibility(View.VISIBLE);
        } else {
            /*Hide earning report if task is not completed or has nothing to show*/
            layoutEarning.setVisibility(View.GONE);
        }
        // Removing newline characters puts a multi-line address on a single line in both the full
        // and minimized headers.
        tvTaskAddress.setText(address.replaceAll("\\n", ""));
        tvAddressMinimized.setText(address.replaceAll("\\n", ""));
        tvTaskId.setText(currentTask.getJob_id());
        tvTaskStatus.setText(Restring.getString(this, currentTask.getTaskStatusDescription()));
        tvTaskStatus.setTextColor(ContextCompat.getColor(this, currentTask.getTaskStatus().colorResourceId));

        tvTaskStatusMinimized.setText(Restring.getString(this, currentTask.getTaskStatusDescription()));
        tvTaskStatusMinimized.setTextColor(ContextCompat.getColor(this, currentTask.getTaskStatus().colorResourceId));


        tvName.setText(name);
        // An empty customer name is replaced with the no-recipient text.
        if (name.isEmpty()) {
            tvName.setText(Restring.getString(this, R.string.no_recipient_text));
        }
        boolean isImagesDescription = currentTask.hasReferenceImages();
        boolean hasDescription = isImagesDescription || !description.equalsIgnoreCase("-");
        if (hasDescription) {
            description = Utils.parseText(description);
            if (Utils.isContainHtml(description)) {
                tvDescription.setText(Utils.fromHtml(description));
            } else {
                tvDescription.setText(description);
            }
            if (isImagesDescription) {
                RecyclerView rvRefrenceImages = (RecyclerView) findViewById(R.id.rvRefrenceImages);
                rvRefrenceImages.setVisibility(View.VISIBLE);
                rvRefrenceImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                rvRefrenceImages.setAdapter(new RefrenceImagesAdapter(this, currentTask.getFields().getRef_images()));
            }
        } else {
            findViewById(R.id.rlDescription).setVisibility(View.GONE);
        }

        setContactDetailsVisibility();
        setNotesAndBarCodes();
        setImages();
        showCustomFields();
        showSignature();
        setAppOptionalFields();
        updateMap();
        manageActionButtonsVisibility();
        setImages();

        // The loading state and the negative button are hidden once the data is rendered.
        Utils.setVisibility(View.GONE, progressBar, btnNegativeAction, vOverlay,
                tvLoadingText);

        tvPositiveAction.setText(getString(currentTask.getNextPositiveStatus().activeResourceId));

        btnNegativeAction.setText(Restring.getString(this, currentTask.getNextNegativeStatus().activeResourceId));

        tvPositiveSlider.setText(Restring.getString(this, currentTask.getNextPositiveStatus().activeResourceId));
        tvNegativeSlider.setText(Restring.getString(this, currentTask.getNextNegativeStatus().activeResourceId));

        manageNegativeButtonsVisibility(rlMoreOptions);
        setImages();

        // Completed tasks lose navigation, and their address row stops responding.
        findViewById(R.id.rlNavigation).setVisibility(currentTask.isCompleted() ? View.GONE : View.VISIBLE);
        findViewById(iAddress).setEnabled(!currentTask.isCompleted());
    }

    /**
     * Method to manage the information visibility on the layout if task is editable or not
     */

    private void manageActionButtonsVisibility() {
        // Without a task there is nothing to act on, so the status-change flag is cleared before
        // leaving.
        if (currentTask == null) {
            isStatusChangeInProgress = false;
            performBackAction(true);
            return;
        }
        // A task that can't be edited and isn't completed gets no positive action, only the
        // disabled snackbar. The method returns before dismissSnackbar can clear it.
        if (!isTaskEditable && !currentTask.isCompleted()) {
            Utils.setVisibility(View.GONE, layoutSlider, rlPositiveAction);
            showDisableSnackbar();
            return;
        }
        dismissSnackbar();
        // A next-status value of -1 means no further positive step, so both the button and the
        // slider are hidden.
        if (currentTask.getNextPositiveStatus().value == -1) {
            Utils.setVisibility(View.GONE, rlPositiveAction, layoutSlider);
        } else if (currentTask.hasSliders()) {
            // While the signature view is open, the slider is not shown; the buttons are still
            // hidden and the sliders reset.
            if (vSignatureView.getVisibility() != View.VISIBLE)
                layoutSlider.setVisibility(View.VISIBLE);
            layoutActionButtons.setVisibility(View.GONE);
            rlPositiveAction.setVisibility(View.GONE);
            resetSliders();
        } else {
            rlPositiveAction.setVisibility(View.VISIBLE);
            layoutSlider.setVisibility(View.GONE);
            layoutActionButtons.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Method to manage the information visibility on the layout for agent support panel
     */
    private void setAppOptionalFields() {
        // Each support-panel section shows for an in-progress task. For a completed task it shows
        // only if something was captured: notes or barcode rows, at least one image, or a stored
        // signature id.
        final boolean hasNotes = (currentTask.hasNotes() && (currentTask.isInProgress() || (currentTask.isCompleted() && llNotes.getChildCount() > 0)));
        final boolean hasBarcode = (currentTask.hasBarcode() && (currentTask.isInProgress() || (currentTask.isCompleted() && llBarcode.getChildCount() > 0)));
        final boolean hasImages = (currentTask.hasImages() && (currentTask.isInProgress() || (currentTask.isCompleted() && addImageItems.size() > 0)));
        final boolean hasSignature = (currentTask.hasSignature() && (currentTask.isInProgress() || (currentTask.isCompleted() && signatureInsertedId != null)));
        final boolean hasInvoice = (currentTask.isSuccessful() && currentTask.hasInvoice(this));


        /*For show invoice option*/
        if (hasInvoice) {
            findViewById(R.id.layoutInvoice).setVisibility(View.VISIBLE);
        }

        //---------Start--------------// Support panel Options //--------------//
        if (hasNotes) {
            // "Required" shows only while in progress, when nothing is captured yet and the field
            // is mandatory.
            tvNotesRequired.setVisibility((currentTask.isInProgress() && llNotes.getChildCount() == 0) && currentTask.getAppOptionalField("notes").isMandatory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.layoutNotes).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutNotes).setVisibility(View.GONE);
        }

        if (hasBarcode) {
            tvBarCodesRequired.setVisibility((currentTask.isInProgress() && llBarcode.getChildCount() == 0) && currentTask.getAppOptionalField("barcode").isMandatory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.layoutBarcode).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
        }

        if (hasImages) {
            tvImagesRequired.setVisibility((currentTask.isInProgress() && addImageItems.isEmpty()) && currentTask.getAppOptionalField("images").isMandatory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.layoutImages).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutImages).setVisibility(View.GONE);

        }

        if (hasSignature) {
            tvSignatureRequired.setVisibility((currentTask.isInProgress() && signatureInsertedId == null) && currentTask.getAppOptionalField("signature").isMandatory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.layoutSignature).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutSignature).setVisibility(View.GONE);

        }

        // Completed tasks never show a "required" label, whatever the checks above decided.
        if (currentTask.isCompleted()) {
            tvNotesRequired.setVisibility(View.GONE);
            tvBarCodesRequired.setVisibility(View.GONE);
            tvImagesRequired.setVisibility(View.GONE);
            tvSignatureRequired.setVisibility(View.GONE);
        }
 /*
       Support panel hide constraint:
       If the task is not editable and is accepted, assigned or acknowledged, hide the support panel.
       If the task is not editable, started and next status is arrived, hide the support panel too.*/
        final boolean isEditable = currentTask.isEditable();

        rlAddImages.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        rlAddNotes.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        rlBarCode.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        imgSignature.setEnabled(!isEditable);
        //---------END--------------// Support panel Options //--------------//


        if (!isEditable) {
            if (currentTask.getTaskStatus() == Constants.TaskStatus.ACCEPTED || currentTask.getTaskStatus() == Constants.TaskStatus.ASSIGNED || currentTask.getTaskStatus() == Constants.TaskStatus.ACKNOWLEDGED) {
                findViewById(R.id.layoutNotes).setVisibility(View.GONE);
                findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
                findViewById(R.id.layoutImages).setVisibility(View.GONE);
                findViewById(R.id.layoutSignature).setVisibility(View.GONE);
            }
        }
        if (!isEditable) {
            if (currentTask.getTaskStatus() == Constants.TaskStatus.STARTED && currentTask.getNextPositiveStatus() == Constants.TaskStatus.ARRIVED) {
                findViewById(R.id.layoutNotes).setVisibility(View.GONE);
                findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
                findViewById(R.id.layoutImages).setVisibility(View.GONE);
                findViewById(R.id.layoutSignature).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Method to manage the contact detail like calling , chat with user etc on the layout
     */
    private void setContactDetailsVisibility() {
        // Contact options apply only while the task is ACCEPTED, STARTED or ARRIVED.
        boolean visible = (currentTask.getTaskStatus() == Constants.TaskStatus.ACCEPTED
                || currentTask.getTaskStatus() == Constants.TaskStatus.STARTED || currentTask.getTaskStatus() == Constants.TaskStatus.ARRIVED);

        boolean titleOfCall = true;
        // Calling needs both a phone number and one of those statuses.
        titleOfCall = !Utils.isEmpty(currentTask.getPhoneNumber());
        if (titleOfCall) {
            titleOfCall = visible;
        }

        rlCall.setVisibility((titleOfCall) ? View.VISIBLE : View.GONE);

        if (!visible) {
            rlMessage.setVisibility(View.GONE);
        } else {

            // With chat enabled for the fleet and a creator value of 4, messaging is shown even
            // without a phone number. Otherwise it needs an unmasked number that can also be
            // called.
            if ((getFleetInfo() != null && getFleetInfo().isFuguChatEnable()
                    && currentTask.getCreated_by().intValue() == 4)) {
                rlMessage.setVisibility(View.VISIBLE);
            } else {
                if (!currentTask.hasMasking() && titleOfCall)
                    rlMessage.setVisibility(View.VISIBLE);
                else
                    rlMessage.setVisibility(View.GONE);
            }
        }
        // Both controls are enabled only when calling is possible, even if the chat branch made
        // the message view visible.
        rlCall.setEnabled(titleOfCall);
        rlMessage.setEnabled(titleOfCall);
    }


    /**
     * Method to briefly preview the negative action options, shown at most 10 times
     */
    private void showNegativeButton() {
        if (rlMoreOptions.getVisibility() == View.VISIBLE) {

            // The preview count is kept in prefs under "cancel_count", so it shows at most 10
            // times in total, not 10 times per task.
            if (Prefs.with(TaskDetailsActivity.this).getInt("cancel_count", 0) < 10) {
                manageNegativeActionUI();
                previewSeen = true;
                int count = Prefs.with(TaskDetailsActivity.this).getInt("cancel_count", 0);
                Prefs.with(TaskDetailsActivity.this).save("cancel_count", count + 1);

                Log.e("CurrentCount", "" + count);
                CountDownTimer timer;
                timer = new CountDownTimer(1500, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    // After 1.5 seconds the negative UI is toggled again, but only while vOverlay
                    // is still visible, so a preview the user already closed is not reopened.
                    @Override
                    public void onFinish() {
                        boolean visibility;
                        if (vOverlay.getVisibility() == View.VISIBLE) {
                            visibility = true;
                        } else {
                            visibility = false;
                        }

                        if (visibility) {
                            manageNegativeActionUI();
                        }
                    }
                };
                timer.start();
            }
        }
    }

    /**
     * Method to manage the visibility of the negative status button and other option on the UI layout
     */

    private void manageNegativeButtonsVisibility(View view) {
        if (currentTask.getTaskStatus() == Constants.TaskStatus.ASSIGNED) {
            // An assigned task offers the negative option when the accept optional field is 1, or
            // when the next status is STARTED and cancelling is not hidden.
            boolean acceptAllowed = currentTask.getAcceptOptionalFieldValue() == 1
                    || (currentTask.getNextPositiveStatus() == Constants.TaskStatus.STARTED && !currentTask.isHideCancelOption());
            view.setVisibility(acceptAllowed ? View.VISIBLE : View.GONE);
            // With the negative option shown the slider starts at 50 with the two-way thumb; with
            // only the positive action it starts at 5 with the positive-only thumb. The text
            // padding and gravity and the 33dp shimmer inset follow the same choice, so change
            // them together.
            slider.setProgress(acceptAllowed ? 50 : 5);
            slider.setThumb(ContextCompat.getDrawable(this, acceptAllowed ? R.mipmap.tkn_start_ride : R.drawable.ic_only_positive_thumb));
            tvPositiveSlider.setPadding(0, 0, acceptAllowed ? Utils.dpToPx(this, 40f) : 0, 0);
            tvPositiveSlider.setGravity(acceptAllowed ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            rlShimmerSlider.setPadding(Utils.dpToPx(this, acceptAllowed ? 0f : 33f), 0, 0, 0);
        } else if (currentTask.isEditable()) {
            view.setVisibility(!currentTask.isHideFailedOption() ? View.VISIBLE : View.GONE);
            slider.setProgress(!currentTask.isHideFailedOption() ? 50 : 5);
            slider.setThumb(ContextCompat.getDrawable(this, currentTask.isHideFailedOption() ? R.drawable.ic_only_positive_thumb : R.mipmap.tkn_start_ride));
            tvPositiveSlider.setPadding(0, 0, currentTask.isHideFailedOption() ? 0 : Utils.dpToPx(this, 40f), 0);
            tvPositiveSlider.setGravity(!currentTask.isHideFailedOption() ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            rlShimmerSlider.setPadding(Utils.dpToPx(this, !currentTask.isHideFailedOption() ? 0f : 33f), 0, 0, 0);
        } else if (currentTask.isCompleted()) {
            view.setVisibility(View.GONE);
        } else {
            rlShimmerSlider.setPadding(Utils.dpToPx(this, !currentTask.isHideCancelOption() ? 0f : 33f), 0, 0, 0);
            view.setVisibility(!currentTask.isHideCancelOption() ? View.VISIBLE : View.GONE);
            slider.setProgress(!currentTask.isHideCancelOption() ? 50 : 5);
            slider.setThumb(ContextCompat.getDrawable(this, currentTask.isHideCancelOption() ? R.drawable.ic_only_positive_thumb : R.mipmap.tkn_start_ride));
            tvPositiveSlider.setPadding(0, 0, currentTask.isHideCancelOption() ? 0 : Utils.dpToPx(this, 40f), 0);
            tvPositiveSlider.setGravity(!currentTask.isHideCancelOption() ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        }
    }
}
