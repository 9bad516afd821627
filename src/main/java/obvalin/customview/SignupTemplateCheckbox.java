/*
 * Renders a sign-up template field of type Checkbox as a tappable row whose icon and text color
 * show the ticked state. Each tap writes "true" or "false" into both the field's data and its
 * fleet data. render builds the label, with a red asterisk for mandatory fields, and sets the
 * initial state; onClick toggles the state using the drawable id stored as the icon's tag. A
 * Dropdown type is handled through the spinner callbacks, where the first position means no
 * selection.
 */
package obvalin.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldDropDownItem;
import obvalin.utility.Utils;

/**
 * <h1>SignupTemplateCheckbox.java</h1>
 * <p>
 * It contains template wise functionality to handle custom fields checkbox type action.
 *
 */
public class SignupTemplateCheckbox implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private final String TAG = SignupTemplateCheckbox.class.getSimpleName();
    /**
     * The constructor casts the context to VerificationActivity, so the host must be that
     * activity; localized strings are read through it.
     */
    private final VerificationActivity activity;
    private Context context;
    private View view;
    private CustomField customField;
    private Spinner spnCustomFieldValues;
    private ImageView vCustomFieldIcon;
    private TextView tvPlaceHolder;
    private String dataType;
    private int lastPosition = 0;


    public SignupTemplateCheckbox(Context context) {
        this.context = context;
        this.activity = (VerificationActivity) context;
        if (this.activity == null)
            return;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.layout_signup_template_checkbox, null);
        tvPlaceHolder = view.findViewById(R.id.tvPlaceHolder);
        vCustomFieldIcon = view.findViewById(R.id.vCustomFieldIcon);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
    }

    public View render(CustomField customField) {

        this.customField = customField;

        // The data type picks the branch in render and in onClick, and it is matched
        // case-sensitively against "Checkbox" and "Dropdown".
        dataType = Utils.assign(customField.getData_type(), "", "text");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(customField.getLabel());
        // Mandatory fields get a red asterisk appended, and the span covers only that one
        // character.
        if (customField.isMandatory()) {
            String red = "*";
            int start = builder.length();
            builder.append(red);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        switch (dataType) {

            case "Checkbox":

                // "true" in any casing counts as ticked; every other value starts unticked.
                boolean available = customField.getData().equalsIgnoreCase("true");

                // The drawable id is kept as the tag so onClick can read the current state back
                // from the view.
                vCustomFieldIcon.setTag(available ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                vCustomFieldIcon.setBackgroundResource(available ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                tvPlaceHolder.setTextColor(ContextCompat.getColor(context, available ? R.color.black : R.color.black_30));
                tvPlaceHolder.setText(builder);
                break;

            default:
                break;
        }

        // Read-only fields get no click listener, so their row never toggles.
        if (!customField.isReadOnly()) {
            Utils.setOnClickListener(this, view.findViewById(R.id.rlParent));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlParent) {
                switch (dataType) {
                    case "Checkbox":

                        // Compares the stored tag with the ticked id and flips the state; the text
                        // dims to black_30 while the box is unticked.
                        if (vCustomFieldIcon.getTag().equals(R.drawable.ic_icon_checkbox_ticked)) {
                            vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_unticked);
                            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_unticked);
                            tvPlaceHolder.setTextColor(ContextCompat.getColor(context, R.color.black_30));
                            // Both data and fleet data are written, so each copy holds the new
                            // state.
                            customField.setData("false");
                            customField.setFleet_data("false");

                            Log.e("onClick: ", customField.getData() + "");
                        } else {
                            vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_ticked);
                            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_ticked);
                            tvPlaceHolder.setTextColor(ContextCompat.getColor(context, R.color.black));
                            customField.setData("true");
                            customField.setFleet_data("true");
                            Log.e("onClick: ", customField.getData() + "");
                        }

                        break;

                    case "Dropdown":
                        spnCustomFieldValues.performClick();
                        break;
                }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the placeholder entry and clears the value. Other positions are offset by
        // one into the dropdown list, so position 3 reads dropdown item 2.
        customField.setData(position == 0 ? "" : customField.getDropdown().get(position - 1).getValue());
        // An empty value shows the localized select prompt instead.
        tvPlaceHolder.setText(customField.getData().toString().isEmpty() ? Restring.getString(activity, R.string.select_text) : customField.getData().toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
