package obvalin.customview;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.listener.OnStripListener;
import obvalin.model.kycdetails.StripeCustomField;
import obvalin.plugin.MaterialEditText;
import obvalin.utility.Utils;

/**
 * One editable address sub-field. It reports every completed text change to the hosting activity
 * under the field's key.
 */
public class StripeCustomFieldAddressField implements TextWatcher, StripeCustomField.StripeCustomFieldListener {

    private Activity activity;
    private View view;
    private MaterialEditText metAddressField;
    private OnStripListener listener;
    private StripeCustomField stripeField;


    public StripeCustomFieldAddressField(Activity activity) {
        this.activity = activity;
        // The activity must implement OnStripListener, or this cast throws ClassCastException at
        // construction.
        this.listener = (OnStripListener) activity;
        view = LayoutInflater.from(activity).inflate(R.layout.custom_tkn_field_stripe_address_field, null);
        metAddressField = view.findViewById(R.id.metAddressField);
        // The watcher is attached before render, so the setText in render already fires
        // afterTextChanged. The default value is therefore reported once on every render.
        metAddressField.addTextChangedListener(this);
    }


    public View render(StripeCustomField stripeFields) {
        this.stripeField = stripeFields;
        if (stripeFields.isRequired()) {
            // The asterisk is HTML markup, hence fromHtml. The floating label is set without it.
            metAddressField.setHint(Html.fromHtml(activity.getString(stripeFields.getLabelRes()) + Utils.getAsterisk()));
            metAddressField.setFloatingLabelText(activity.getString(stripeFields.getLabelRes()));
        } else {
            metAddressField.setHint(activity.getString(stripeFields.getLabelRes()));
            metAddressField.setFloatingLabelText(activity.getString(stripeFields.getLabelRes()));
        }
        if(stripeFields.getKey().equals(Constants.StripeField.SSN_LAST_4.id)){
            metAddressField.setMaxCharacters(4);
            metAddressField.setInputType(InputType.TYPE_CLASS_NUMBER);
            // setFilters replaces any filters already on the field. The LengthFilter drops input
            // past four characters, including pasted text.
            metAddressField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
        }
        if(stripeFields.getKey().equals(Constants.StripeField.PERSONAL_ID_NUMBER.id)){
            metAddressField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        metAddressField.setText(Utils.assign(stripeFields.getDefaultValue()));
        return view;
    }


    /**
     * @return this field instance
     */
    @Override
    public Object getView() {
        return this;
    }


    /**
     * Called before the text in the edit text changes.
     *
     * @param s     the text as it was before the change
     * @param start the start position of the text that will be modified
     * @param count the number of characters that will be replaced
     * @param after the number of new characters replacing them
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Called while the text in the edit text is changing.
     *
     * @param s      the text as it is at the time of the change
     * @param start  the start position of the modified text
     * @param before the number of characters that were replaced
     * @param count  the number of new characters
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reports the entered text to the listener once the change is complete.
     *
     * @param s the text the field contains when the change is complete
     */
    @Override
    public void afterTextChanged(Editable s) {
        // render must run before any text change reaches here, because stripeField is only
        // assigned there.
        listener.onCustomFieldUpdated(stripeField.getKey(),s.toString());
    }
}
