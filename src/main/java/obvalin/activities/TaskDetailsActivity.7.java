package obvalin.activities;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import androidx.appcompat.widget.PopupMenu;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.util.ArrayList;
import java.util.regex.Pattern;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.dialog.TaskMandatoryFieldsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationFetcher;
import obvalin.model.AddImageItem;
import obvalin.model.AppOptionalField;
import obvalin.model.ChildItem;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.structure.BaseActivity;
import obvalin.utility.Utils;

public final class TaskDetailsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, SignaturePad.OnSignedListener, TaskNotificationDialog.Listener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, CustomViewListener, PopupMenu.OnMenuItemClickListener, LocationFetcher.OnLocationChangedListener {

    private Task currentTask;
    private String signatureInsertedId;
    private ArrayList<AddImageItem> addImageItems;

    /**
     * Resolve the action against this slider
     *
     * @param isPositive check is user positive slide
     */
    private void resolveAction(boolean isPositive) {
        // Stop playback before any checks so audio does not keep playing behind a dialog or a
        // status change.
        stopPlayer();
        // The event is logged on every slide, including slides that the checks below reject.
        logFirebaseEvent(isPositive);
        boolean isReadyToChange = true;
        if (isPositive) {
            // Only a positive slide is checked for completion. This call may show its own dialog
            // or snack bar and reset the sliders, and then returns false.
            isReadyToChange = checkTaskForCompletion();
        }
        // Fields marked before-start are enforced only when the next positive status is the start
        // status. This runs even when isReadyToChange is already false.
        if (isPositive && currentTask.isNextStatusIsStart()) {
            boolean isCustomFieldPassed = true;
            ArrayList<String> requiredCustomFields = null;
            if (currentTask.hasCustomFields()) {
                requiredCustomFields = new ArrayList<>();
                // Each problem adds one entry to requiredCustomFields. isCustomFieldPassed is
                // cleared only inside this block, so the list is non-null whenever it is read
                // below.
                for (CustomField customField : currentTask.getFields().getCustom_field()) {
                    // For conditional checkbox and dropdown fields, only the child fields under
                    // the option whose value equals fleet data (ignoring case) are checked. The
                    // children of any other option are ignored.
                    if ((customField.getData_type().equalsIgnoreCase("Conditional-Checkbox") || customField.getData_type().equalsIgnoreCase("Conditional-Dropdown")) && Utils.hasData(customField.getFleet_data())) {
                        for (int i = 0; i < customField.getChildItemList().size(); i++) {
                            ChildItem childItem = (ChildItem) customField.getChildItemList().get(i);
                            if (childItem.getValue().equalsIgnoreCase(customField.getFleet_data())) {
                                for (CustomField customField1 : childItem.getItems()) {
                                    // Here a child is checked only if it is itself before-start.
                                    // The completion check instead checks every child of a parent
                                    // that is not before-start.
                                    if (customField1.isBeforeStart()) {
                                        if (customField1.isInComplete()) {
                                            isCustomFieldPassed = false;
                                            Constants.ActionEvent status = customField1.getStatus();
                                            String message = "";
                                            if (status != null) {
                                                // A suffix is added only for an in-progress or
                                                // failed state. An entry is always the label plus a
                                                // space, so an empty message leaves a trailing
                                                // space.
                                                if (status != Constants.ActionEvent.NONE && status != Constants.ActionEvent.SUCCESSFUL)
                                                    message = " (" + status.getMessage(this) + "...)";
                                            }
                                            requiredCustomFields.add(customField1.getLabelName(this) + " " + message);
                                        }
                                        if (customField1.needsUpdate()) {
                                            // The checked value is taken through Utils.assign from
                                            // the updated value, the fleet data and the stored
                                            // data, in that argument order.
                                            String data = Utils.assign(customField1.getUpdatedValue(), Utils.assign(customField1.getFleet_data(), customField1.getData()));
                                            String error = null;
                                            try {
                                                switch (customField1.getData_type()) {

                                                    case "Email":
                                                        // An empty, non-mandatory field skips format
                                                        // validation. An empty mandatory field goes to the
                                                        // validator.
                                                        if ((data.isEmpty() && !customField1.isMandatory()))
                                                            break;
                                                        error = Utils.isEmailValid(data) ? null : Restring.getString(this, R.string.invalid_email);
                                                        break;
                                                    case "URL":
                                                        if ((data.isEmpty() && !customField1.isMandatory()))
                                                            break;
                                                        error = Utils.isUrlValid(data) ? null : Restring.getString(this, R.string.invalid_url);
                                                        break;
                                                    case "Telephone":
                                                        if ((data.isEmpty() && !customField1.isMandatory()))
                                                            break;
                                                        error = Utils.isValidPhoneNumber(data) ? null : Restring.getString(this, R.string.invalid_phone_number);
                                                        break;
                                                    default:
                                                        error = null;
                                                }
                                                if (error != null) {
                                                    isCustomFieldPassed = false;
                                                    String name = customField1.getLabelName(this);
                                                    isCustomFieldPassed = false;
                                                    requiredCustomFields.add(name + "(" + error + ")");
                                                    isCustomFieldPassed = false;
                                                }
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A top-level before-start field is checked whatever its type, in addition to
                    // any conditional children checked above.
                    if (customField.isBeforeStart()) {
                        if (customField.isInComplete()) {
                            isCustomFieldPassed = false;
                            Constants.ActionEvent status = customField.getStatus();
                            String message = "";
                            if (status != null) {
                                if (status != Constants.ActionEvent.NONE && status != Constants.ActionEvent.SUCCESSFUL)
                                    message = " (" + status.getMessage(this) + "...)";
                            }
                            requiredCustomFields.add(customField.getLabelName(this) + " " + message);
                        }
                        if (customField.needsUpdate()) {
                            String data = Utils.assign(customField.getUpdatedValue(), Utils.assign(customField.getFleet_data(), customField.getData()));
                            try {
                                String error = null;
                                switch (customField.getData_type()) {
                                    case "Email":
                                        if ((data.isEmpty() && !customField.isMandatory()))
                                            break;
                                        error = Utils.isEmailValid(data) ? null : Restring.getString(this, R.string.invalid_email);
                                        break;
                                    case "URL":
                                        if ((data.isEmpty() && !customField.isMandatory()))
                                            break;
                                        error = Utils.isUrlValid(data) ? null : Restring.getString(this, R.string.invalid_url);
                                        break;
                                    case "Telephone":
                                        if ((data.isEmpty() && !customField.isMandatory()))
                                            break;
                                        error = Utils.isValidPhoneNumber(data) ? null : Restring.getString(this, R.string.invalid_phone_number);
                                        break;
                                    default:
                                        error = null;
                                }
                                if (error != null) {
                                    isCustomFieldPassed = false;
                                    String name = customField.getLabelName(this);
                                    requiredCustomFields.add(name + "(" + error + ")");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // A mandatory conditional checkbox counts as unchecked when its fleet data
                        // is empty or "false" (ignoring case).
                        if (customField.getData_type().equalsIgnoreCase("Conditional-Checkbox") && customField.isMandatory() && (Utils.isEmpty(customField.getFleet_data()) || customField.getFleet_data().equalsIgnoreCase("false"))) {
                            isCustomFieldPassed = false;
                            String name = customField.getLabelName(this);
                            requiredCustomFields.add(name);
                        }
                    }
                }
            }

            // Showing the dialog and returning stops the status change. Dismissing the dialog
            // resets the sliders.
            if (!isCustomFieldPassed) {
                TaskMandatoryFieldsDialog.Builder builder = new TaskMandatoryFieldsDialog.Builder(this);
                builder.message(Restring.getString(this, R.string.fields_mandatory_text));
                builder.add(Restring.getString(this, R.string.custom_fields_text), requiredCustomFields.toArray(new String[requiredCustomFields.size()]), v1 -> { });
                builder.itemBullet('*').subItemBullet('-').listener(backpack -> resetSliders()).build().show();
                return;
            }
        }
        if (isReadyToChange) {
            AppOptionalField confirmPopUp = currentTask.getAppOptionalField("confirm");
            // If the "confirm" optional field is present and shown, the user is asked before the
            // status changes. Otherwise the change is performed directly.
            if (confirmPopUp != null && confirmPopUp.isShow()) {
                askUserToChangeTaskStatus(isPositive);
            } else {
                performChangeTaskStatusAction(isPositive);
            }
        }
    }

    /**
     * Sends the firebase logs for this user action.
     *
     * @param isPositive whether the slide is positive or negative
     */
    private void logFirebaseEvent(boolean isPositive) {
        // A passive resource id is used, so the logged "status" is the localized name of the
        // status the slide would move to.
        int intendedStatus;
        if (isPositive) {
            intendedStatus = currentTask.getNextPositiveStatus().passiveResourceId;
        } else {
            intendedStatus = currentTask.getNextNegativeStatus().passiveResourceId;
        }

        // Log the user action to firebase
        Bundle params = new Bundle();
        params.putString("status", Restring.getString(this, intendedStatus));
        params.putBoolean("is_slider_enable", currentTask.hasSliders());
        getAppManager().logFirebaseEvent("task_detail_view_task_status", params);
    }


    /**
     * Check all the mandatory conditions when completing a task.
     *
     * @return true when the task is ready to be completed.
     */
    private boolean checkTaskForCompletion() {
        // Only a move to SUCCESSFUL is gated. Every other transition returns true at the end.
        int intendedStatus = currentTask.getNextPositiveStatus().value;
        if (intendedStatus == Constants.TaskStatus.SUCCESSFUL.value) {
            // Task is being completed
            // Count the notes, barcodes and images already added
            int notesCount = 0;
            int imagesCount = 0;
            int barcodeCount = 0;
            // A non-null signatureInsertedId is the only evidence of a signature.
            boolean hasUserSigned = signatureInsertedId != null;
            ArrayList<TaskHistory> history = currentTask.getTask_history();
            for (int i = 0; i < history.size(); i++) {
                // Both text_added and text_updated count as notes, so a note that was added and
                // then updated counts twice. Only image_added counts as an image. Any other type
                // is ignored.
                switch (history.get(i).getType()) {
                    case "text_added":
                    case "text_updated":
                        notesCount++;
                        break;
                    case "barcode_added":
                    case "barcode_updated":
                        barcodeCount++;
                        break;
                    case "image_added":
                        imagesCount++;
                        break;
                }
            }
            // The upload checks run in order and stop at the first one that is busy. Each shows
            // its own snack bar and resets the sliders, and they run before the mandatory-field
            // dialog is built.
            if (isAppOptionalImageUploading()) {
                return false;
            }
            if (isAudioUploading()){
                return false;
            }
            if (isDocumentUploading()){
                return false;
            }
            if (isCustomFieldImageUploading()) {
                return false;
            }

            boolean isAddNotesPassed = true;
            boolean isAddBarcodePassed = true;
            boolean isAddImagesPassed = true;
            boolean isAddSignaturePassed = true;
            boolean isCustomFieldPassed = true;
            if (currentTask.hasAppOptionalField("notes")) {
                AppOptionalField addNotesField = currentTask.getAppOptionalField("notes");
                boolean isMandatory = addNotesField.isMandatory();
                // A mandatory note, barcode or image needs at least one matching history entry. A
                // count of zero fails.
                if (isMandatory && notesCount <= 0) {
                    isAddNotesPassed = false;
                }
            }

            if (currentTask.hasAppOptionalField("barcode")) {
                AppOptionalField addBarcodeField = currentTask.getAppOptionalField("barcode");
                boolean isMandatory = addBarcodeField.isMandatory();
                if (isMandatory && barcodeCount <= 0) {
                    isAddBarcodePassed = false;
                }
            }

            if (currentTask.hasAppOptionalField("images")) {
                AppOptionalField addImagesField = currentTask.getAppOptionalField("images");
                boolean isMandatory = addImagesField.isMandatory();
                if (isMandatory && imagesCount <= 0) {
                    isAddImagesPassed = false;
                }
            }

            if (currentTask.hasAppOptionalField("signature")) {
                AppOptionalField addSignatureField = currentTask.getAppOptionalField("signature");
                boolean isMandatory = addSignatureField.isMandatory();
                if (isMandatory && !hasUserSigned) {
                    isAddSignaturePassed = false;
                }
            }

            ArrayList<String> requiredCustomFields = null;
            if (currentTask.hasCustomFields()) {
                requiredCustomFields = new ArrayList<>();
                for (CustomField customField : currentTask.getFields().getCustom_field()) {
                    // Before-start fields were enforced when the task was started, so they are
                    // skipped here along with their conditional children.
                    if (customField.isBeforeStart()) {
                        continue;
                    }
                    if ((customField.getData_type().equalsIgnoreCase("Conditional-Checkbox") || customField.getData_type().equalsIgnoreCase("Conditional-Dropdown")) && Utils.hasData(customField.getFleet_data())) {
                        for (int i = 0; i < customField.getChildItemList().size(); i++) {
                            ChildItem childItem = (ChildItem) customField.getChildItemList().get(i);
                            if (childItem.getValue().equalsIgnoreCase(customField.getFleet_data())) {
                                for (CustomField customField1 : childItem.getItems()) {
                                    if (customField1.isInComplete()) {
                                        isCustomFieldPassed = false;
                                        Constants.ActionEvent status = customField1.getStatus();
                                        String message = "";
                                        if (status != null) {
                                            if (status != Constants.ActionEvent.NONE && status != Constants.ActionEvent.SUCCESSFUL)
                                                message = " (" + status.getMessage(this) + "...)";
                                        }
                                        requiredCustomFields.add(customField1.getLabelName(this) + " " + message);
                                    }
                                    if (customField1.needsUpdate()) {
                                        String data = Utils.assign(customField1.getUpdatedValue(), Utils.assign(customField1.getFleet_data(), customField1.getData()));
                                        String error = null;
                                        try {
                                            switch (customField1.getData_type()) {

                                                case "Email":
                                                    if ((data.isEmpty() && !customField1.isMandatory()))
                                                        break;
                                                    error = Utils.isEmailValid(data) ? null : Restring.getString(this, R.string.invalid_email);
                                                    break;
                                                case "URL":
                                                    if ((data.isEmpty() && !customField1.isMandatory()))
                                                        break;
                                                    error = Utils.isUrlValid(data) ? null : Restring.getString(this, R.string.invalid_url);
                                                    break;
                                                case "Telephone":
                                                    if ((data.isEmpty() && !customField1.isMandatory()))
                                                        break;
                                                    error = Utils.isValidPhoneNumber(data) ? null : Restring.getString(this, R.string.invalid_phone_number);
                                                    break;
                                                default:
                                                    error = null;
                                            }
                                            if (error != null) {
                                                isCustomFieldPassed = false;
                                                String name = customField1.getLabelName(this);
                                                requiredCustomFields.add(name + "(" + error + ")");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Only an incomplete field's entry gets the status suffix. A field that is not
                    // incomplete goes on to the Vehicle_No check instead.
                    if (customField.isInComplete()) {
                        isCustomFieldPassed = false;
                        Constants.ActionEvent status = customField.getStatus();
                        String message = "";
                        if (status != null) {
                            if (status != Constants.ActionEvent.NONE && status != Constants.ActionEvent.SUCCESSFUL)
                                message = " (" + status.getMessage(this) + "...)";
                        }
                        requiredCustomFields.add(customField.getLabelName(this) + " " + message);
                    } else {
                        // The Vehicle_No check returns false right away with a snack bar, without
                        // the mandatory dialog. Fields after it are not examined, and the sliders
                        // are not reset here.
                        if (customField.getLabel().equalsIgnoreCase("Vehicle_No")) {
                            if (!Utils.isEmpty(customField.getData())) {
                                // Only space characters are removed. The result must contain a
                                // letter and a digit and be 9 or 10 characters long. For example,
                                // "AB 12 CD 3456" becomes "AB12CD3456" (10 characters) and passes,
                                // while "AB12 345" becomes "AB12345" (7 characters) and fails.
                                String vehicle_no = customField.getData().replace(" ", "");
                                String alphabetPattern = ".*[A-Za-z].*";
                                String decimalPattern = ".*[0-9].*";
                                Pattern pattern = Pattern.compile(alphabetPattern);
                                Pattern pattern1 = Pattern.compile(decimalPattern);
                                if (!pattern.matcher(vehicle_no).matches() || !pattern1.matcher(vehicle_no).matches() || vehicle_no.length() < 9 || vehicle_no.length() > 10) {
                                    Utils.snackBar(this, getString(R.string.vehicle_number_validation), 0);
                                    return false;
                                }
                            } else {
                                Utils.snackBar(this, getString(R.string.vehicle_number_validation), 0);
                                return false;
                            }
                        }
                    }
                    if (customField.needsUpdate()) {
                        String data = Utils.assign(customField.getUpdatedValue(), Utils.assign(customField.getFleet_data(), customField.getData()));
                        try {
                            String error = null;
                            switch (customField.getData_type()) {
                                case "Email":
                                    if ((data.isEmpty() && !customField.isMandatory()))
                                        break;
                                    error = Utils.isEmailValid(data) ? null : Restring.getString(this, R.string.invalid_email);
                                    break;
                                case "URL":
                                    if ((data.isEmpty() && !customField.isMandatory()))
                                        break;
                                    error = Utils.isUrlValid(data) ? null : Restring.getString(this, R.string.invalid_url);
                                    break;
                                case "Telephone":
                                    if ((data.isEmpty() && !customField.isMandatory()))
                                        break;
                                    error = Utils.isValidPhoneNumber(data) ? null : Restring.getString(this, R.string.invalid_phone_number);
                                    break;
                                default:
                                    error = null;
                            }
                            if (error != null) {
                                isCustomFieldPassed = false;
                                String name = customField.getLabelName(this);
                                requiredCustomFields.add(name + "(" + error + ")");
                                isCustomFieldPassed = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A mandatory conditional checkbox must hold a value other than empty or
                    // "false" before completion.
                    if (customField.getData_type().equalsIgnoreCase("Conditional-Checkbox") && customField.isMandatory() && (Utils.isEmpty(customField.getFleet_data()) || customField.getFleet_data().equalsIgnoreCase("false"))) {
                        isCustomFieldPassed = false;
                        String name = customField.getLabelName(this);
                        requiredCustomFields.add(name);
                    }
                }
            }
            // All failures are gathered first so that one dialog can list every missing item
            // together.
            boolean overall = isAddNotesPassed && isAddBarcodePassed && isAddImagesPassed && isAddSignaturePassed && isCustomFieldPassed;
            if (!overall) {
                // Inform user the fields that are still mandatory
                TaskMandatoryFieldsDialog.Builder builder = new TaskMandatoryFieldsDialog.Builder(this);
                builder.message(Restring.getString(this, R.string.fields_mandatory_text));
                if (!isAddNotesPassed) {
                    builder.add(Restring.getString(this, R.string.add_notes));
                }
                if (!isAddBarcodePassed) {
                    builder.add(Restring.getString(this, R.string.add_barcode));
                }
                if (!isAddImagesPassed) {
                    builder.add(Restring.getString(this, R.string.add_images));
                }
                if (!isAddSignaturePassed) {
                    builder.add(Restring.getString(this, R.string.add_signature));
                }
                if (!isCustomFieldPassed) {
                    // When isCustomFieldPassed is false, requiredCustomFields is non-null, because
                    // the flag is cleared only inside the hasCustomFields block.
                    builder.add(Restring.getString(this, R.string.custom_fields_text), requiredCustomFields.toArray(new String[requiredCustomFields.size()]), v -> { });
                }
                builder.itemBullet('*').subItemBullet('-').listener(backpack -> resetSliders()).build().show();
            }
            return overall;
        }
        return true;
    }

    /**
     * @return true if image is uploading for any custom field in task
     */
    private boolean isCustomFieldImageUploading() {
        // A task with no fields or no custom field list counts as not uploading.
        if (currentTask != null && currentTask.getFields() != null && currentTask.getFields().getCustom_field() != null) {
            for (CustomField customField : currentTask.getFields().getCustom_field()) {
                if (customField.getData_type().equalsIgnoreCase("Image")) {
                    if (Utils.hasData(customField.getImageListItems())) {
                        for (ImageListItem item : customField.getImageListItems()) {
                            // Any image in a processing state blocks completion, and the first one
                            // found ends the scan.
                            if (item.getEvent().isProcessing()) {
                                resetSliders();
                                Utils.snackBar(this, Restring.getString(this, R.string.please_wait_while_uploading_images_text), 2);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;

    }

    /**
     * Check if any image from app optional
     * field is still uploading
     *
     * @return whether the image is uploading or not
     */
    private boolean isAppOptionalImageUploading() {
        boolean isUploading = false;
        // addImageItems must be non-null here. Only the UPLOADING state blocks; other states do
        // not.
        for (AddImageItem imageItem : addImageItems) {
            isUploading = imageItem.getEvent() == Constants.ActionEvent.UPLOADING;
            if (isUploading) {
                break;
            }
        }
        if (isUploading) {
            // Do not proceed if any image is still uploading
            Utils.snackBar(this, Restring.getString(this, R.string.please_wait_while_uploading_images_text), 2);
            resetSliders();
        }
        return isUploading;
    }

    private boolean isAudioUploading() {
        // A null audio view counts as not uploading. Only the single view from
        // getCustomFieldAudioView is checked.
        boolean isUploading = (getCustomFieldAudioView() != null && getCustomFieldAudioView().getStatus() == Constants.ActionEvent.UPLOADING);
        if (isUploading) {
            // Do not proceed if any audio is still uploading
            Utils.snackBar(this, Restring.getString(this, R.string.please_wait_while_uploading_audio_text), 2);
            resetSliders();
        }
        return isUploading;
    }

    private boolean isDocumentUploading() {
        // A null document view counts as not uploading. Only the single view from
        // getCustomFieldDocumentView is checked.
        boolean isUploading = (getCustomFieldDocumentView() != null && getCustomFieldDocumentView().getStatus() == Constants.ActionEvent.UPLOADING);
        if (isUploading) {
            // Do not proceed if any document is still uploading
            Utils.snackBar(this, Restring.getString(this, R.string.please_wait_while_uploading_document_text), 2);
            resetSliders();
        }
        return isUploading;
    }

}
