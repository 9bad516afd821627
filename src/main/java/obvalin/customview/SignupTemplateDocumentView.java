/*
 * Builds one document-upload row of the verification signup template: a label, an add area, a
 * horizontal list of attached documents and, for fields of type DocumentWithExpiry, an expiry
 * date. render loads the URLs already stored on the CustomField into imagesList.
 * uploadCustomFieldImage appends a picked file, posts it as a multipart request and, on success,
 * stores the server URL that comes back. imagesList is the shared state: each change is written
 * back to the field as a JSON array of server URLs through updateCustomField, and getStatus
 * reports whether any entry is still in progress. render has to run before the other methods,
 * because they use the customField it sets.
 */
package obvalin.customview;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import obvalin.activities.VerificationActivity;
import obvalin.adapter.SignupTemplateDocumentAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.UniversalPojo;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class SignupTemplateDocumentView implements CustomField.Listener, DatePickerDialog.OnDateSetListener {

    public static final int PERM_CAMERA = 201;
    public static final int PERM_READ_FILE = 202;
    public static final int PERM_OPEN_GALLERY = 203;
    public static final int PERM_SAVE_BITMAP = 204;
    private final String TAG = SignupTemplateDocumentView.class.getSimpleName();

    private VerificationActivity activity;
    private View view;
    private TextView tvCustomFieldLabel;
    private RelativeLayout rlAddImages;
    private LinearLayout llImages;
    private RecyclerView rvAddedImages;
    private LinearLayout llexpiryDate;
    private MaterialEditText etExpiryDate;
    /**
     * Entries in display order. Its size limits the add area to 6, and the server URLs of its
     * entries are what gets saved to the field.
     */
    private ArrayList<ImageListItem> imagesList;
    /**
     * Counts failed upload attempts for the current pick. It is reset to 0 each time the add area
     * opens the picker.
     */
    private int retryUploadDoc;
    private CustomField customField;
    private SignupTemplateDocumentAdapter signupTemplateDocumentAdapter;
    /**
     * The last expiry date chosen in the picker, with 0 meaning none yet. month keeps the picker's
     * 0-based value.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private Locale mLocale;
    private ImageUtils imageUtils;
    private View vDocumentDeparator;

    public SignupTemplateDocumentView(Context context) {
        // The cast requires a VerificationActivity, because the click handler reads the signup
        // template and starts the picker through it. A null context leaves the view uninflated.
        activity = (VerificationActivity) context;
        if (activity == null) return;
        view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_signup_template_document, null);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        rlAddImages = view.findViewById(R.id.rlAddImages);
        llImages = view.findViewById(R.id.llImages);
        rvAddedImages = view.findViewById(R.id.rvImages);
        llexpiryDate = view.findViewById(R.id.llExpiryDate);
        etExpiryDate = view.findViewById(R.id.etExpiryDate);
        vDocumentDeparator = view.findViewById(R.id.vDocumentSeparator);
        mLocale = Dependencies.getLocale(activity);
        rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        imagesList = new ArrayList<>();
        imageUtils = new ImageUtils(activity);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                int viewId = clickedView.getId();
                if (viewId == R.id.rlAddImages) {
                    Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
                    // The picker opens only when checkPermission returns true for the storage
                    // permissions.
                    if (checkPermission()) {
                        retryUploadDoc = 0;
                        // Records which template field opened the picker before the chooser
                        // starts. The result comes back to the activity under request code
                        // OPEN_DOCUMENT_PICKER.
                        activity.setCustomFieldPosition(activity.getSignupTemplate().indexOf(customField));
                        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        // Any MIME type is accepted, and only a single item can be selected.
                        getIntent.setType("*/*");
                        getIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        activity.startActivityForResult(getIntent, Codes.Request.OPEN_DOCUMENT_PICKER);
                    }
                } else if (viewId == R.id.etExpiryDate || viewId == R.id.llExpiryDate) {
                    openDatePicker();
                }

            }
        };

        // Both the expiry row and its text field open the date picker, so either one can be
        // tapped.
        Utils.setOnClickListener(onClickListener,rlAddImages, llexpiryDate, etExpiryDate);
    }

    /**
     * Shows the date picker with past days disabled. An earlier choice is preselected once year
     * and day are set (month is 0-based, so January is 0).
     */
    private void openDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setListener(this);
        datePickerFragment.setMinDate(System.currentTimeMillis());
        if (year > 0 && month >= 0 && day > 0) {
            datePickerFragment.setDay(day);
            datePickerFragment.setMonth(month);
            datePickerFragment.setYear(year);
        }
        datePickerFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Asks AppManager about read and write access to external storage and returns its answer. The
     * add area's click handler opens the picker only on true.
     */
    private boolean checkPermission() {
        String[] permissionsRequired = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return AppManager.getInstance().askUserToGrantPermission(activity, permissionsRequired, null, 9);
    }

    @Override
    public View render(CustomField customField) {
        this.customField = customField;
        customField.setListener(this);
        // fleet_data is used unless it is null, empty or the literal empty array "[]". In those
        // cases the data value is used instead.
        String images = customField.getFleet_data() != null && !customField.getFleet_data().isEmpty() && !customField.getFleet_data().equalsIgnoreCase("[]") ? customField.getFleet_data() : customField.getData();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(customField.getLabelName(activity));
        if (customField.isMandatory()) {
            String requiredMartk = "*";
            int i = builder.length();
            builder.append(requiredMartk);
            int j = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), i, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvCustomFieldLabel.setText(builder);
        ArrayList<String> imagesArrayList = null;
        // The chosen string is parsed as a JSON array of URLs, so ["u1","u2"] gives two entries. A
        // string that is not a JSON array, such as a single bare URL, lands in the catch and
        // becomes a one-item list. A null string makes Gson return null, which leaves the list
        // empty.
        try {
            Gson gson = new Gson();
            imagesArrayList = gson.fromJson(images, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            imagesArrayList = new ArrayList<String>();
            imagesArrayList.add(images);
        }
        Log.e(TAG, "fleet_data: " + images);
        // Each loaded entry starts in the LOADING state. The stored URL serves both as the image
        // source and as the server URL that updateCustomField writes back later.
        imagesList = new ArrayList<>();
        if (imagesArrayList != null) {
            for (String imageUrl : imagesArrayList) {
                ImageListItem customFieldImage = new ImageListItem(imageUrl);
                customFieldImage.setServerUrl(imageUrl);
                customFieldImage.setEvent(Constants.ActionEvent.LOADING);
                imagesList.add(customFieldImage);
            }
        }
        // The adapter is created here only when there are entries to show. If the field starts
        // empty, uploadCustomFieldImage creates the adapter on the first pick.
        if (imagesList.size() > 0) {
            llImages.setVisibility(View.VISIBLE);
            signupTemplateDocumentAdapter = new SignupTemplateDocumentAdapter(activity, imagesList, this.customField);
            rvAddedImages.setAdapter(signupTemplateDocumentAdapter);
        }
        checkForImageUpload();

        // A read-only field hides the add area and locks the expiry inputs. An editable field
        // re-enables them, in case an earlier render disabled them.
        if (customField.isReadOnly()) {
            rlAddImages.setVisibility(View.GONE);
            vDocumentDeparator.setVisibility(View.VISIBLE);
            etExpiryDate.setEnabled(false);
            llexpiryDate.setEnabled(false);
        } else {
            etExpiryDate.setEnabled(true);
            llexpiryDate.setEnabled(true);
        }
        checkExpiryVisibility();
        return view;
    }

    @Override
    public View getItemView() {
        return view;
    }


    /**
     * Adds the picked path as an UPLOADING entry and shows it at once. It then posts the file as
     * multipart part ref_doc together with the access token, with no progress dialog shown.
     */
    public void uploadCustomFieldImage(String uri) {
        ImageListItem customFieldImage = new ImageListItem(uri);
        customFieldImage.setEvent(Constants.ActionEvent.UPLOADING);
        imagesList.add(customFieldImage);
        llImages.setVisibility(View.VISIBLE);
        final String icUri = customFieldImage.getImageUrl();
        File mImageFile = null;

        mImageFile = new File(icUri);

        if (signupTemplateDocumentAdapter != null) {
            signupTemplateDocumentAdapter.notifyDataSetChanged();
            checkForImageUpload();
        } else {
            signupTemplateDocumentAdapter = new SignupTemplateDocumentAdapter(activity, imagesList, this.customField);
            rvAddedImages.setAdapter(signupTemplateDocumentAdapter);
        }
        // The field is written before the request goes out, so it already counts the new entry.
        // The entry's server URL is filled in on success and the field is written again.
        updateCustomField();
        Boolean showProgress = false;
        MultipartParams params = new MultipartParams.Builder()
                .addFile("ref_doc", mImageFile)
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();


        RestClient.getApiInterface(activity).getDocumentUrl(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, showProgress, showProgress) {
            @Override
            public void success(final CommonResponse commonResponse) {
                final UniversalPojo pojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);

                customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                signupTemplateDocumentAdapter.notifyDataSetChanged();
                checkForImageUpload();
                SignupTemplateDocumentView.this.customField.setNeedsUpdate(false);
                // The server URL comes from ref_doc in the response. It replaces this entry's
                // value in the JSON that the next line saves to the field.
                customFieldImage.setServerUrl(pojo.getRef_doc());
                updateCustomField();
            }

            @Override
            public void failure(APIError error) {
                // retryUploadDoc starts at 0 from the add-area click. A failure at counts 0 to 3
                // removes the entry and calls this method again with the same uri, which adds a
                // fresh entry. A failure at count 4 gives up, so at most five attempts are made.
                // On giving up, the entry is dropped, list visibility and the add area are
                // recomputed, the field is rewritten without the entry and the error message is
                // shown.
                if (retryUploadDoc > 3) {
                    SignupTemplateDocumentView.this.imagesList.remove(customFieldImage);
                    signupTemplateDocumentAdapter.notifyDataSetChanged();
                    if (imagesList.size() > 0) {
                        llImages.setVisibility(View.VISIBLE);
                    } else {
                        llImages.setVisibility(View.GONE);
                    }
                    checkForImageUpload();
                    updateCustomField();

                    Utils.snackBar(activity, error.getMessage());
                } else {
                    retryUploadDoc++;
                    SignupTemplateDocumentView.this.imagesList.remove(customFieldImage);
                    uploadCustomFieldImage(uri);
                }
            }
        });

    }


    /**
     * Counts every entry, including those still uploading, so a sixth pending upload already hides
     * the add area. A deletion or an abandoned upload brings the add area back.
     */
    private void checkForImageUpload() {
        // At most 6 documents can be added
        rlAddImages.setVisibility(imagesList.size() >= 6 ? View.GONE : View.VISIBLE);

    }

    @Override
    public Object getView() {
        return this;

    }

    @Override
    public Constants.ActionEvent getStatus() {
        ArrayList<ImageListItem> images = imagesList;
        if (images == null) return Constants.ActionEvent.NONE;
        if (images.isEmpty()) return Constants.ActionEvent.NONE;
        Constants.ActionEvent event = null;
        for (ImageListItem image : images) {
            event = image.getEvent();
            if (event.isProcessing()) {
                break;
            }
        }
        if (event != null && event.isProcessing()) return event;
        return Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    /**
     * position indexes imagesList in adapter order. Removing the last entry clears fleet_data,
     * data and the expiry date to empty strings rather than writing "[]". Otherwise the remaining
     * URLs are written back to the field.
     */
    public void deleteImage(int position) {
        imagesList.remove(position);
        signupTemplateDocumentAdapter.notifyDataSetChanged();
        checkForImageUpload();
        if (imagesList.size() <= 0) {
            llImages.setVisibility(View.GONE);
            customField.setFleet_data("");
            customField.setData("");
            etExpiryDate.setText("");
            customField.setExpiry_date("");
            checkExpiryVisibility();
        } else {
            updateCustomField();
        }

    }

    /**
     * Serialises the server URL of each entry, in list order, into one JSON array string and
     * stores it in both fleet_data and data. It then rechecks the expiry row, since that row
     * depends on there being entries.
     */
    private void updateCustomField() {
        ArrayList<String> images = new ArrayList<>();
        for (ImageListItem cFImage : imagesList) {
            images.add(cFImage.getServerUrl());
        }

        Gson gson = new Gson();
        String imageList = gson.toJson(images, new TypeToken<ArrayList<String>>() {
        }.getType());

        customField.setFleet_data(imageList);
        customField.setData(imageList);
        checkExpiryVisibility();
    }

    private void checkExpiryVisibility() {
        // The expiry row applies only to the DocumentWithExpiry data type when at least one entry
        // exists. A stored expiry_date is copied into the text field first.
        if (customField.getData_type().equalsIgnoreCase("DocumentWithExpiry") && Utils.hasData(imagesList)) {
            if (!Utils.isEmpty(customField.getExpiry_date())) {
                etExpiryDate.setText(customField.getExpiry_date());
            }
            // The row stays visible unless it is both empty and read-only. An editable field
            // therefore always offers the date, while a locked field shows a date only if one
            // exists.
            llexpiryDate.setVisibility(Utils.isEmpty(etExpiryDate) && customField.isReadOnly() ? View.GONE : View.VISIBLE);
            // The separator and the expiry row take turns: the separator shows only when the row
            // does not.
            vDocumentDeparator.setVisibility(View.GONE);
        } else {
            llexpiryDate.setVisibility(View.GONE);
            vDocumentDeparator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the chosen values so the next picker can preselect them, then formats the date as
     * yyyy/MM/dd for both the text field and the field's expiry_date. Calendar.set uses the same
     * 0-based month as the picker, so a month of 0 is written as 01.
     */
    private void setDateVariables(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        Calendar calenderDate = Calendar.getInstance();
        Log.i("Year", "==" + this.year + "===" + calenderDate.get(Calendar.YEAR));
        Log.i("month", "==" + this.month + "===" + calenderDate.get(Calendar.MONTH));
        Log.i("day", "==" + this.day + "===" + calenderDate.get(Calendar.DAY_OF_MONTH));
        calenderDate.set(this.year, this.month, this.day);
        String date = DateUtils.getInstance().getFormattedDate(calenderDate.getTime(), "yyyy/MM/dd");
        etExpiryDate.setText(date);
        customField.setExpiry_date(date);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        setDateVariables(year, month, day);
    }
}
