/*
 * Shows a checklist custom field on the sign-up template as a header that expands and collapses a
 * RecyclerView of items. render builds the label and parses the item list from fleet data, or from
 * data when fleet data is null or empty. It then writes the parsed list back to fleet data as JSON
 * and hands the list and the field to the adapter. Tapping the header slides the list in or out
 * and turns the arrow icon half a circle. Animation listeners set the final visibility and
 * rotation.
 */
package obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.adapter.SignupTemplateChecklistAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldCheckListItem;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class SignupTemplateChecklist implements View.OnClickListener, CustomField.Listener {

    private View view;
    private RelativeLayout rlCheckList;
    private ImageView ivCheckList;
    private TextView tvCustomFieldLabel;
    private RecyclerView rvCheckList;
    private Animation animationUp, animationDown;
    private RotateAnimation rotateAnimation;
    /**
     * Cast from the constructor argument, so the host must be a VerificationActivity.
     */
    private VerificationActivity activity;
    private CustomField customField;
    /**
     * Parsed checklist items shared with the adapter; null when parsing produced no list.
     */
    private ArrayList<CustomFieldCheckListItem> checkListItems;


    public SignupTemplateChecklist(Activity activity) {
        this.activity = (VerificationActivity) activity;
        view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_signup_template_checklist, null);
        rlCheckList = view.findViewById(R.id.rlCheckList);
        ivCheckList = view.findViewById(R.id.ivChecklist);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        rvCheckList = view.findViewById(R.id.rvCheckList);
        setAnimations();
        Utils.setOnClickListener(this, rlCheckList);
    }

    /**
     * It is used to initialize all the animations used on this class.
     */
    private void setAnimations() {
        // Slide animations are loaded from resources. Only the slide-up animation has a listener,
        // which hides the list once it finishes, so the collapse can play before the view
        // disappears.
        animationUp = AnimationUtils.loadAnimation(activity, R.anim.tkn_slide_up);
        animationDown = AnimationUtils.loadAnimation(activity, R.anim.tkn_slide_down);

        animationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rvCheckList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // A half turn about the icon's center over 250 ms. The animation's transform is not kept
        // after it ends, so its listener sets the view's rotation directly: 0 becomes 180 and 180
        // becomes 0. The next run starts from that rotation; from 180, for example, it draws 180
        // to 360 and ends at 0.
        rotateAnimation = new RotateAnimation(
                0.0f, 180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(250);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (ivCheckList.getRotation() == 180.0f) {
                    ivCheckList.setRotation(0);
                } else {
                    ivCheckList.setRotation(180);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public View render(CustomField instance) {
        customField = instance;
        customField.setListener(this);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(instance.getLabelName(activity));
        if (customField.isMandatory()) {
            String red = "*";
            int start = builder.length();
            builder.append(red);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvCustomFieldLabel.setText(builder);
        rvCheckList.setLayoutManager(new LinearLayoutManager(activity));
        setAdapter();

        return view;
    }



    @Override
    public View getItemView() {
        return view;
    }

    /**
     * <p>Set the data to the adapter and attach the adapter to the listview.</p>
     */
    private void setAdapter() {

        // Any parsing error is caught here and shown in a snackbar anchored to the header, and the
        // list is then left without an adapter.
        try {
            checkListItems = getChecklist(customField);
            if (checkListItems != null) {
                // Saving before the adapter is attached means fleet data holds the parsed list
                // from the first render onward, so later renders read fleet data instead of data
                // even if nothing was changed.
                performSaveAction();
                SignupTemplateChecklistAdapter signupTemplateChecklistAdapter = new SignupTemplateChecklistAdapter(activity, checkListItems,customField);
                rvCheckList.setAdapter(signupTemplateChecklistAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(activity, Restring.getString(activity, R.string.parse_problem), rlCheckList, 0);
        }
    }

    /**
     * <p>Perform save to the data field of custom fields array.</p>
     */
    private void performSaveAction() {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType();
        // Serialized with the explicit list type, so each element is written as a
        // CustomFieldCheckListItem.
        String json = gson.toJson(checkListItems, type);
        customField.setFleet_data(json);
    }

    @SuppressWarnings("SameParameterValue")
    private ArrayList<CustomFieldCheckListItem> getChecklist(CustomField customField) throws Exception {
        Gson gson;
        Type type;
        Log.e("ContentValues", "CustomField: "+customField.toString());
        Log.e("ContentValues","CustomField Data: "+customField.getData());
        // Fleet data wins whenever it has text; null and empty fleet data both fall back to data.
        // Gson returns null for null or empty input, and setAdapter treats that as no checklist.
        if (customField.getFleet_data() == null) {
            gson = new Gson();
            type = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType();
            return gson.fromJson(customField.getData(), type);
        } else if (customField.getFleet_data().equalsIgnoreCase("")) {
            gson = new Gson();
            type = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType();
            return gson.fromJson(customField.getData(), type);
        } else {
            gson = new Gson();
            type = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType();
            return gson.fromJson(customField.getFleet_data(), type);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlCheckList) {

            if (!Utils.isClickable())
                return;
            // isShown is true only while the list and all its ancestors are visible. A shown list
            // slides up and is hidden by the slide-up listener; a hidden list is made visible
            // first so the slide-down can be seen.
            if (rvCheckList.isShown()) {
                rvCheckList.startAnimation(animationUp);
            } else {
                rvCheckList.setVisibility(View.VISIBLE);
                rvCheckList.startAnimation(animationDown);
            }
            // The arrow turns on each accepted tap, both when expanding and when collapsing.
            ivCheckList.startAnimation(rotateAnimation);

        }
    }

    /**
     * Returns this wrapper rather than the inflated layout, which getItemView returns.
     */
    @Override
    public Object getView() {
        return this;
    }

    /**
     * Reports no ActionEvent; callers receive null for this field.
     */
    @Override
    public Constants.ActionEvent getStatus() {
        return null;
    }

    /**
     * Does nothing, so a field passed here is neither stored nor shown.
     */
    @Override
    public void reflect(CustomField customField) {

    }
}
