/*
 * Renders a custom field as a row of up to six images in a horizontal list, with an add button
 * that opens the camera or gallery through ImageUtils. render reads the field's stored value as a
 * JSON array of URLs, or as one raw string when it fails to parse, and turns each entry into an
 * ImageListItem. compressAndSaveImageBitmap takes a picked image, and uploadCustomFieldImage
 * appends it in the UPLOADING state and posts it as a multipart file. Each add, upload result or
 * delete rewrites the field's value as a JSON array of server URLs through updateCustomField.
 * getStatus reports whether any image is still processing.
 */
package obvalin.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.adapter.SignupTemplateImageAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class SignupTemplateImageView implements CustomField.Listener {
    private final String TAG = SignupTemplateImageView.class.getSimpleName();

    /**
     * Cast from the constructor's Context; the click handler relies on it for the signup template
     * and the current field position.
     */
    private VerificationActivity activity;


    /**
     * Permission request codes checked in onRequestPermissionsResult; PERM_READ_FILE and
     * PERM_SAVE_BITMAP both lead to compressAndSaveImageBitmap.
     */
    private static final int PERM_CAMERA = 201;
    private static final int PERM_READ_FILE = 202;
    private static final int PERM_OPEN_GALLERY = 203;
    private static final int PERM_SAVE_BITMAP = 204;

    private View view;

    private TextView tvCustomFieldLabel;
    private RelativeLayout rlAddImages;
    private LinearLayout llImages;
    private RecyclerView rvAddedImages;
    /**
     * Shared with the adapter by reference, so uploadCustomFieldImage and deleteImage change it in
     * place and then notify the adapter; render swaps in a new list.
     */
    private ArrayList<ImageListItem> imagesList;
    public ImageUtils imageUtils;
    private SignupTemplateImageAdapter customFieldImageAdapter;

    /**
     * Set by render and replaced by reflect; the click handler looks up its index in the
     * activity's signup template.
     */
    private CustomField customField;

    public SignupTemplateImageView(Context context) {
        super();

        // Any other Context type throws ClassCastException here; a null context passes the cast
        // and returns below, leaving every view field null.
        activity = (VerificationActivity) context;

        //==================================================================================
        //    Return if there is no activity
        //==================================================================================
        if (activity == null) {
            return;
        }

        //==================================================================================
        //    Initializing View
        //==================================================================================
        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; render hands this view back for the caller to attach.
        view = layoutInflater.inflate(R.layout.layout_signup_template_image, null);
        tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
        rlAddImages = (RelativeLayout) view.findViewById(R.id.rlAddImages);
        llImages = (LinearLayout) view.findViewById(R.id.llImages);
        rvAddedImages = (RecyclerView) view.findViewById(R.id.rvImages);
        rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        imagesList = new ArrayList<>();
        imageUtils = new ImageUtils(activity);

        //==================================================================================
        //    On Click Listener
        //==================================================================================
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Set value to decide where to open camera screen
                activity.setCustomFieldPosition(activity.getSignupTemplate().indexOf(customField));
                Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
                // OPEN_CAMERA_CUSTOM_FIELD_IMAGE: camera request code,
                // OPEN_GALLERY_CUSTOM_FIELD_IMAGE: gallery request code
                imageUtils.pickImage(Codes.Request.OPEN_CAMERA_CUSTOM_FIELD_IMAGE,
                        Codes.Request.OPEN_GALLERY_CUSTOM_FIELD_IMAGE, customField.getAttribute());
            }
        };

        Utils.setOnClickListener(onClickListener, rlAddImages);

    }

    @Override
    public View render(CustomField instance) {

        // Keeps the instance and registers this object as its listener, so getView, getStatus and
        // reflect can be reached through the field.
        customField = instance;
        instance.setListener(this);
        //==================================================================================
        //    Check for data
        //==================================================================================
        String fleet_data;
        // Empty, null or "[]" fleet data falls back to getData, so an empty list saved in fleet
        // data does not hide the older value.
        if (customField.getFleet_data() != null &&
                !customField.getFleet_data().isEmpty() &&
                !customField.getFleet_data().equalsIgnoreCase("[]")) {
            fleet_data = customField.getFleet_data();
        } else {
            fleet_data = customField.getData();
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(instance.getLabelName(activity));
        // A label "Photo" becomes "Photo*", with the red span covering index 5 to 6.
        if (customField.isMandatory()) {
            String mandatoryText = "*";
            int start = builder.length();
            builder.append(mandatoryText);
            int end = builder.length();

            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvCustomFieldLabel.setText(builder);
        ArrayList<String> imagesUrlList;
        try {
            // A value that is not a JSON array, such as one bare URL, throws and is caught below,
            // giving a one-item list; a null string makes Gson return null, which the null check
            // further down handles.
            imagesUrlList = new Gson().fromJson(fleet_data, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            imagesUrlList = new ArrayList<>();
            imagesUrlList.add(fleet_data);
        }

        Log.e(TAG, "fleet_data: " + fleet_data);

        imagesList = new ArrayList<>();
        if (imagesUrlList != null) {
            for (String imageUrl : imagesUrlList) {
                // Loaded images keep their URL as server URL, so updateCustomField writes the same
                // URLs back.
                ImageListItem customFieldImage = new ImageListItem(imageUrl);
                customFieldImage.setServerUrl(imageUrl);
                customFieldImage.setEvent(Constants.ActionEvent.LOADING);
                imagesList.add(customFieldImage);
            }
        }

        //Add Uri preview of the Images.
        int size = imagesList.size();
        // The adapter is built only when there are images; with none, llImages keeps its current
        // visibility.
        if (size > 0) {
            llImages.setVisibility(View.VISIBLE);
            rvAddedImages.setAdapter(customFieldImageAdapter = new SignupTemplateImageAdapter(activity, imagesList, customField));
        }

        checkForImageUpload();

        // Runs after checkForImageUpload, so read-only fields hide the add button even with fewer
        // than six images.
        if (instance.isReadOnly()) {
            rlAddImages.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public View getItemView() {
        return view;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {

        // Only the first result is checked; 0 is PackageManager.PERMISSION_GRANTED, and an empty
        // array (a cancelled request) goes to the snackbar branch.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            switch (requestCode) {
                case PERM_CAMERA:
                    // The request code is set before starting, so the result carries the
                    // custom-field image code.
                    imageUtils.setCameraRequestCode(Codes.Request.OPEN_CAMERA_CUSTOM_FIELD_IMAGE);
                    imageUtils.startCamera();
                    break;

                case PERM_OPEN_GALLERY:
                    imageUtils.setGalleryRequestCode(Codes.Request.OPEN_GALLERY_CUSTOM_FIELD_IMAGE);
                    imageUtils.openGallery();
                    break;

                case PERM_READ_FILE:
                    compressAndSaveImageBitmap();
                    break;

                case PERM_SAVE_BITMAP:
                    compressAndSaveImageBitmap();
                    break;
            }

        } else {
            Utils.snackBar(activity,
                    Restring.getString(activity, R.string.permission_was_not_granted_text),
                    rlAddImages,
                    0);
        }


    }

    private void uploadCustomFieldImage(String image) {
        final ImageListItem customFieldImage = new ImageListItem(image);
        customFieldImage.setEvent(Constants.ActionEvent.UPLOADING);
        // Added before the request so it shows at once as UPLOADING and counts toward the
        // six-image limit.
        imagesList.add(customFieldImage);
        llImages.setVisibility(View.VISIBLE);
        // The first image builds the adapter; later ones only notify the existing one.
        if (customFieldImageAdapter != null) {
            customFieldImageAdapter.notifyDataSetChanged();
            checkForImageUpload();
        } else {
            rvAddedImages.setAdapter(customFieldImageAdapter = new SignupTemplateImageAdapter(activity, imagesList, customField));
        }

        updateCustomField();

        String imageUrl = customFieldImage.getImageUrl();


        // The local file is sent under the part name "ref_image".
        MultipartParams params = new MultipartParams.Builder().addFile("ref_image", new File(imageUrl)).build();

        RestClient.getApiInterface(this.activity).getImageUrl(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // needsUpdate is cleared once the upload succeeds.
                        UniversalPojo object = commonResponse.toResponseModel(UniversalPojo.class);
                        // On success the item is marked uploaded and its server URL is taken from
                        // the response, then the stored JSON is rewritten with that URL.
                        customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                        customFieldImageAdapter.notifyDataSetChanged();
                        checkForImageUpload();
                        customField.setNeedsUpdate(false);
                        customFieldImage.setServerUrl(object.getImageUrl());
                        updateCustomField();
                    }

                    @Override
                    public void failure(APIError error) {
                        // On failure the item is dropped, the add button is rechecked and the
                        // stored JSON is rewritten without it.
                        imagesList.remove(customFieldImage);
                        customFieldImageAdapter.notifyDataSetChanged();
                        checkForImageUpload();
                        updateCustomField();
                    }
                });

    }

    /**
     * Example: at 6 images the add button is gone; deleting one leaves 5 and shows it again.
     */
    private void checkForImageUpload() {
        int size = imagesList.size();
        // At most 6 images can be added
        rlAddImages.setVisibility(size >= 6 ? View.GONE : View.VISIBLE);
    }

    /**
     * A null path from compressImage is reported with a snackbar and nothing is uploaded.
     */
    public void compressAndSaveImageBitmap() {
        String image = imageUtils.compressImage();
        Log.e(TAG, "Image Path: " + image);
        if (image == null) {
            Utils.snackBar(activity,
                    Restring.getString(activity, R.string.could_not_read_from_source_text),
                    rlAddImages,
                    0);
        } else {
            uploadCustomFieldImage(image);
        }

    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        // Example: events [SUCCESSFULLY_UPLOADED, UPLOADING, LOADING] stop the loop at UPLOADING
        // and return it; when no item is processing, the result is SUCCESSFULLY_UPLOADED.
        if (imagesList == null) {
            return Constants.ActionEvent.NONE;
        }
        if (imagesList.isEmpty()) {
            return Constants.ActionEvent.NONE;
        }
        Constants.ActionEvent status = null;
        for (ImageListItem imageListItem : imagesList) {
            status = imageListItem.getEvent();
            if (status.isProcessing()) {
                break;
            }
        }
        if (status != null && status.isProcessing()) {
            return status;
        }

        return Constants.ActionEvent.SUCCESSFULLY_UPLOADED;

    }

    @Override
    public void reflect(CustomField customField) {
        // Swaps the backing field without re-rendering the images.
        this.customField = customField;
    }

    // Delete image from list
    public void deleteImage(int position) {

        // An index outside imagesList throws IndexOutOfBoundsException.
        imagesList.remove(position);
        customFieldImageAdapter.notifyDataSetChanged();
        checkForImageUpload();
        // When the last image goes, the row is hidden and both values become "", which render
        // treats as empty and falls back from.
        if (imagesList.size() <= 0) {
            llImages.setVisibility(View.GONE);
            customField.setFleet_data("");
            customField.setData("");
        } else
            updateCustomField();
    }

    /**
     * Example: items with server URLs a and b give ["a","b"], stored in both fleet_data and data.
     */
    private void updateCustomField() {
        ArrayList<String> images = new ArrayList<>();
        for (ImageListItem cFImage : imagesList) {
            images.add(cFImage.getServerUrl());
        }
        String fleet_data = new Gson().toJson(images, new TypeToken<ArrayList<String>>() {
        }.getType());
        customField.setFleet_data(fleet_data);
        customField.setData(fleet_data);
    }
}
