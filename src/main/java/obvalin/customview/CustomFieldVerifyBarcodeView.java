/*
 * Shows a custom field as a list of expected barcodes that the agent checks off by scanning.
 * render parses the field's stored JSON into the list, binds it to a RecyclerView adapter and
 * wires the scan button. Before it starts the ZXing scanner, the button records with the listener
 * where the field sits in the task, either at the top level or inside a conditional child item.
 * The host later passes the scan text to verifyBarCodeAndUpdate, which marks the first matching
 * unverified entry and posts the whole list to the server. On success the change is kept; on
 * failure the entry is restored. render must run before the other methods, since it sets
 * customField and the list.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import obvalin.activities.CustomScannerActivity;
import obvalin.activities.EditTaskActivity;
import obvalin.adapter.VerifyBarcodeAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.ChildItem;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.verifybarcode.Datum;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class CustomFieldVerifyBarcodeView implements CustomField.Listener {

    private final String TAG = getClass().getSimpleName();
    private View view;
    /**
     * Completion state reported by getStatus. It is set only in render, so it keeps the value
     * first computed there even after a scan is verified.
     */
    private Constants.ActionEvent event;
    private CustomField customField;
    private ImageView scanBarCodeIV;
    private Activity activity;
    private TextView tvRequired;
    private TextView tvCustomFieldLabel;
    /**
     * Barcode entries parsed from the field's JSON. The adapter is built from this list, and
     * verifyBarCodeAndUpdate changes its elements in place.
     */
    private ArrayList<Datum> multiBarcodeList = new ArrayList<>();
    private RecyclerView rvVerifyBarcode;
    private VerifyBarcodeAdapter verifyBarcodeAdapter;
    private Task task;
    private CustomViewListener customViewListener;
    private boolean isEditTask;
    /**
     * Indexes of the parent field and its matching child item. They are filled as a side effect of
     * getConditionalItemPosition and passed to the listener when the field is nested.
     */
    private int parentItemPosition, childItemposition;

    /**
     * <p>CustomFieldVerifyBarcodeView Constructor</p>
     *
     * @param taskActivity activity reference required for getting resource values
     */
    public CustomFieldVerifyBarcodeView(CustomViewListener taskActivity) {
        // The listener is cast to Activity, so it must be an Activity. The null check only stops
        // construction when no listener is given, and then every view field stays null.
        this.activity = (Activity) taskActivity;
        if (this.activity == null)
            return;
        task = taskActivity.getCurrentTask();
        this.customViewListener = taskActivity;
        // Whether an existing task is being edited is taken from the host's type and passed to
        // every editability and required-marker check.
        this.isEditTask = taskActivity instanceof EditTaskActivity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_verify_barcode, null);
        rvVerifyBarcode = view.findViewById(R.id.rvVerifyBarcode);
        scanBarCodeIV = view.findViewById(R.id.scanBarCodeIV);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvRequired.setText(Restring.getString(activity, R.string.required));
    }


    @Override
    public View render(CustomField instance) {

        this.customField = instance;
        customField.setListener(this);
        tvCustomFieldLabel.setText(customField.getLabelName(activity));
        // The value tested for emptiness below is resolved through Utils.assign from the fleet
        // data, the data and the updated value.
        String data = Utils.assign(Utils.assign(customField.getFleet_data(), customField.getData()), customField.getUpdatedValue());
        renderMultipleBarCodeForVerify();


        // A locked field counts as successful even when it is empty; an editable field stays NONE
        // until it has a value.
        boolean isNonEditable = !task.isEditable(customField, isEditTask);
        if (isNonEditable)
            event = Constants.ActionEvent.SUCCESSFUL;
        else
            event = data.isEmpty() ? Constants.ActionEvent.NONE : Constants.ActionEvent.SUCCESSFUL;

        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Returns this wrapper, not the Android view; getItemView returns the inflated layout.
     */
    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    /**
     * Only swaps the field reference; the list, adapter and status are not rebuilt until render
     * runs again.
     */
    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    /**
     * Used to scan multiple barcode and verify them
     */
    private void renderMultipleBarCodeForVerify() {
        rvVerifyBarcode.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        Type type = new TypeToken<List<Datum>>() {
        }.getType();
        // Fleet data takes precedence, and data is parsed only when fleet data is empty. Invalid
        // JSON, or a parse that throws, leaves the list as it was, which on first render is the
        // empty list from the field initializer.
        if (!Utils.isEmpty(customField.getFleet_data())) {
            if (Utils.isJSONValid(customField.getFleet_data()))
                try {
                    multiBarcodeList = gson.fromJson(customField.getFleet_data(), type);
                } catch (Exception ignored) {
                }
        } else if (!Utils.isEmpty(customField.getData())) {
            if (Utils.isJSONValid(customField.getData()))
                try {
                    multiBarcodeList = gson.fromJson(customField.getData(), type);
                } catch (Exception ignored) {
                }
        }
        // Before the scanner opens, the field's position is stored on the listener, either as a
        // top-level index or as parent, child and item indexes, so the host can find this field
        // again when the scan returns.
        scanBarCodeIV.setOnClickListener(v -> {
            if (!Utils.isClickable())
                return;
            // VERIFY_BARCODE_REQUEST must match the scanner request code below so the scan result
            // is routed back to barcode verification.
            customViewListener.setBarcodeRequestCode(Codes.Request.VERIFY_BARCODE_REQUEST);
            // -1 means the field was not found inside any conditional child item, so it is treated
            // as a top-level field.
            int tempPosition = getConditionalItemPosition();
            if (tempPosition == -1) {
                tempPosition = task.getFields().getCustom_field().indexOf(customField);
                customViewListener.setCustomFieldPosition(tempPosition);
            } else
                customViewListener.setConditionalItemPosition(parentItemPosition, childItemposition, tempPosition);
            // Starts the ZXing scan with the shared request code, with orientation left free and
            // CustomScannerActivity as the capture screen.
            IntentIntegrator qrScan = new IntentIntegrator(activity);
                    qrScan.setRequestCode(Codes.Request.VERIFY_BARCODE_REQUEST)
                            .setOrientationLocked(false).setCaptureActivity(CustomScannerActivity.class).initiateScan();
        });
        scanBarCodeIV.setEnabled(task.isEditable(customField, isEditTask));

        // The scan button shows only when data holds valid JSON; otherwise it is hidden entirely.
        // A locked field shows the lock icon and, being disabled above, cannot start a scan.
        if (Utils.isJSONValid(customField.getData()))
            scanBarCodeIV.setImageResource(task.isEditable(customField, isEditTask) ? R.drawable.ic_barcode_camera : R.drawable.ic_icon_lock_field);
        else
            scanBarCodeIV.setVisibility(View.GONE);

        rvVerifyBarcode.setLayoutManager(new LinearLayoutManager(activity));
        // Gson yields null for JSON null input, so the list is reset to empty before the adapter
        // receives it.
        if (multiBarcodeList == null)
            multiBarcodeList = new ArrayList<>();
        verifyBarcodeAdapter = new VerifyBarcodeAdapter(activity, multiBarcodeList);
        rvVerifyBarcode.setAdapter(verifyBarcodeAdapter);
    }

    /**
     * it use to verify scanned barcode and update new data to server
     *
     * @param result scanned barcode result
     */
    public void verifyBarCodeAndUpdate(String result) {

        // Nothing can be verified when no barcode list was loaded.
        if (Utils.isEmpty(multiBarcodeList))
            return;
        boolean isVerify = false;
        boolean isAlreadyVerified = false;
        Datum verified = null, previous = null;
        // Matches ignore case. An already verified match only sets a flag while the loop goes on,
        // so a later duplicate that is still unverified gets verified. For example, with entries
        // [ABC verified, abc unverified], a scan of "ABC" marks the second one.
        for (int j = 0; j < multiBarcodeList.size(); j++) {
            if (multiBarcodeList.get(j).getData().equalsIgnoreCase(result)) {
                if (multiBarcodeList.get(j).getIsVerified() != 1) {
                    // A deep copy made by a JSON round trip keeps the entry's state from before
                    // the change, for restoring if the server call fails.
                    previous = new Gson().fromJson(new Gson().toJson(multiBarcodeList.get(j)), Datum.class);
                    verified = multiBarcodeList.get(j);
                    multiBarcodeList.get(j).setFleetData(result);
                    multiBarcodeList.get(j).setIsVerified(1);
                    isVerify = true;
                    break;
                } else
                    isAlreadyVerified = true;
            }

        }

        // At most one entry is verified per scan. When nothing changed, the snackbar tells apart a
        // barcode that was already verified from one that matches no entry.
        if (isVerify)
            updateCustomField(verified, previous);
        else {
            if (isAlreadyVerified)
                Utils.snackBar(activity, activity.getString(R.string.already_verified), 0);
            else
                Utils.snackBar(activity, activity.getString(R.string.could_not_read_barcode), 0);
        }
    }

    private void updateCustomField(final Datum verified, final Datum previous) {
        // Serialized once so the same snapshot is sent and, on success, stored as fleet data. On
        // failure the newly verified entry is restored to its earlier state in memory, and fleet
        // data and the list display are not updated.
        final String parseData = new Gson().toJson(multiBarcodeList);
        //Preparing POST parameters for updateCustomField API call

        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.assign(customField.getParentLabel(), customField.getLabel()))
                .add("data", parseData)
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .add("child_label", customField.getChildLabel())
                .add("item_label", customField.getLabel())
                .build();

        // The request runs asynchronously, and the list has already been changed in memory before
        // the reply arrives.
        Call<CommonResponse> call = RestClient.getApiInterface(activity).updateCustomFields(params.getMap());
        call.enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            public void success(final CommonResponse data) {
                // On success the adapter is refreshed, the sent snapshot becomes the fleet data
                // and the task is saved locally through RealmOperations.
                if (verifyBarcodeAdapter != null)
                    verifyBarcodeAdapter.notifyDataSetChanged();
                customField.setFleet_data(parseData);
                RealmOperations.updateTaskIfExist(activity, task);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);

            }

            @Override
            public void failure(APIError error) {
                Log.e("--->>>", error != null ? error.getMessage() : "");
                // The changed entry is found with indexOf and replaced by the pre-change copy; if
                // it is no longer in the list, nothing is restored.
                int index = multiBarcodeList.indexOf(verified);
                if (index != -1)
                    multiBarcodeList.set(index, previous);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public View getItemView() {
        return view;
    }

    /**
     * Searches the top-level fields that have child items for one whose label matches this field's
     * parent label, ignoring case, and then for a child whose value matches this field's child
     * label. It records the parent and child indexes in fields and returns this field's index
     * within that child's items, or -1. The loops never stop early, so the last match wins. A
     * parent match with no child match still updates parentItemPosition.
     */
    private int getConditionalItemPosition() {
        int templatePosition = -1;
        for (int i = 0; i < task.getFields().getCustom_field().size(); i++) {
            CustomField templateField = task.getFields().getCustom_field().get(i);
            if (Utils.hasData(templateField.getChildItemList())) {
                if (customField.getParentLabel() != null && templateField.getLabel().equalsIgnoreCase(customField.getParentLabel())) {
                    parentItemPosition = i;
                    for (int j = 0; j < templateField.getChildItemList().size(); j++) {
                        if (!Utils.isEmpty(customField.getChildLabel()) && templateField.getChildItemList().get(j).getValue().equalsIgnoreCase(customField.getChildLabel())) {
                            childItemposition = j;
                            templatePosition = templateField.getChildItemList().get(j).getItems().indexOf(customField);
                        }
                    }
                }
            }
        }
        return templatePosition;
    }
}
