/*
 * Renders one dropdown field of the signup template: a label, and a Spinner filled from the
 * field's dropdown options, sitting behind a text view that shows the current value. render builds
 * the option list with a placeholder in front and preselects the stored value. onItemSelected then
 * writes each choice back to the CustomField as fleet_data and updatedValue. A tap on the row
 * opens the spinner only while the field is not read-only.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldDropDownItem;
import obvalin.utility.Utils;

public class SignupTemplateDropDown implements CustomField.Listener, AdapterView.OnItemSelectedListener {

    private VerificationActivity activity;
    private CustomField customField;
    private View view;
    private Spinner spnCustomFieldValues;
    /**
     * The Spinner position of the stored value, where 0 is the placeholder and option i sits at i
     * + 1. It is kept across renders and stays unchanged when no option matches.
     */
    private int lastPosition = 0;
    private SpannableStringBuilder builder;
    private RelativeLayout rlDropDownParent;
    private TextView tvDropDownValue;
    private ImageView vDownArrow;
    private TextView tvLabel;

    public SignupTemplateDropDown(Activity context) {
        this.activity = (VerificationActivity) context;
        view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_signup_template_dropdown, null);
        rlDropDownParent = view.findViewById(R.id.rlDropDownParent);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
        tvDropDownValue = view.findViewById(R.id.tvDropDownValue);
        vDownArrow = view.findViewById(R.id.vDownArrow);
        tvLabel = view.findViewById(R.id.tvLabel);
    }


    @Override
    public View render(CustomField customField) {
        this.customField = customField;

        customField.setListener(this);

        // A missing data type counts as "text". Only "Dropdown" switches the arrow icon.
        String dataType = Utils.assign(this.customField.getData_type(), "text");
        String data = Utils.assign(this.customField.getFleet_data());
        builder = new SpannableStringBuilder();
        builder.append(customField.getLabelName(activity));
        if (this.customField.isMandatory()) {
            String requiredMartk = "*";
            int i = builder.length();
            builder.append(requiredMartk);
            int j = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), i, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }


        tvLabel.setText(builder);
        tvDropDownValue.setText(Restring.getString(activity, R.string.select_text));
        switch (dataType) {
            case "Dropdown":
                vDownArrow.setImageResource(R.drawable.custom_field_dropdown);
                break;
        }

        ArrayList<CustomFieldDropDownItem> dropDownItemsArr = this.customField.getDropdown();
        if (dropDownItemsArr != null) {
            int size = dropDownItemsArr.size();
            // The array has one extra slot for the placeholder at index 0. For example, options
            // [A, B] become [select, A, B], and stored data "b" matches B case-insensitively after
            // trimming, giving lastPosition 2. With duplicate values, the last match wins.
            String[] dropDownItems = new String[size + 1];
            dropDownItems[0] = Restring.getString(activity, R.string.select_text);
            for (int i = 0; i < size; i++) {
                String value = dropDownItemsArr.get(i).getValue().trim();
                dropDownItems[i + 1] = value;
                if (data.trim().equalsIgnoreCase(value.trim())) {
                    lastPosition = i + 1;
                }
            }
            // A mandatory field with nothing stored is marked as needing an update, with an empty
            // updated value.
            if (data.equalsIgnoreCase("") && this.customField.isMandatory()) {
                this.customField.setNeedsUpdate(true);
                this.customField.setUpdatedValue("");
            }
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(activity, R.layout.layout_tkn_custom_field_drop_down_list_item, dropDownItems);
            spnCustomFieldValues.setAdapter(itemsAdapter);
            spnCustomFieldValues.setOnItemSelectedListener(this);
            spnCustomFieldValues.setSelection(lastPosition);
            tvDropDownValue.setHint(Restring.getString(activity, R.string.select_text));
            rlDropDownParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!SignupTemplateDropDown.this.customField.isReadOnly())
                        spnCustomFieldValues.performClick();
                }
            });
        }


        // Replaces the placeholder text set above with a value that Utils.assign picks from
        // fleet_data, data and updatedValue.
        tvDropDownValue.setText(Utils.assign(Utils.assign(this.customField.getFleet_data(), this.customField.getData()), this.customField.getUpdatedValue()));
        // A read-only field disables the spinner and shows a lock icon in place of the arrow. The
        // row's click handler also ignores taps on such a field.
        if (this.customField.isReadOnly()) {
            tvDropDownValue.setFocusableInTouchMode(false);
            tvDropDownValue.setOnClickListener(null);
            spnCustomFieldValues.setEnabled(false);
            vDownArrow.setImageResource(R.drawable.ic_icon_lock_field);
            tvDropDownValue.setText(Utils.assign(Utils.assign(this.customField.getFleet_data(), this.customField.getData()), "", this.customField.getUpdatedValue()));
            tvDropDownValue.setHint(Utils.assign(Utils.assign(this.customField.getFleet_data(), this.customField.getData()), "", this.customField.getUpdatedValue()));
        }
        return view;
    }

    @Override
    public View getItemView() {
        return view;

    }

    @Override
    public Object getView() {
        return this;

    }

    @Override
    public Constants.ActionEvent getStatus() {
        return null;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            lastPosition = position;
            customField.setFleet_data("");
            customField.setUpdatedValue("");
            tvDropDownValue.setText(Restring.getString(activity, R.string.select_text));
            customField.setNeedsUpdate(true);
        } else {
            customField.setNeedsUpdate(false);
            tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue().trim());
            customField.setFleet_data(customField.getDropdown().get(position - 1).getValue());
            customField.setUpdatedValue(customField.getDropdown().get(position - 1).getValue());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
