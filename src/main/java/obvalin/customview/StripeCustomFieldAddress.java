/*
 * Builds a labeled group of address inputs. The constructor inflates the group layout once. render
 * sets the label, fills the container with one StripeCustomFieldAddressField row per entry and
 * returns the same root view each time.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.kycdetails.StripeCustomField;

public class StripeCustomFieldAddress {

    private Activity activity;
    private View view;
    private LinearLayout llStripeAddressFields;
    private TextView tvCustomFieldLabel;
    private ArrayList<StripeCustomField> stripeFields;


    public StripeCustomFieldAddress(Activity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.custom_tkn_field_stripe_address, null);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        llStripeAddressFields = view.findViewById(R.id.llStripeAddressFields);
    }


    public View render(String label, ArrayList<StripeCustomField> stripeFields) {
        // Clearing first lets render be called again on the same instance without appending a
        // second set of rows.
        llStripeAddressFields.removeAllViews();
        this.tvCustomFieldLabel.setText(label);
        this.stripeFields = stripeFields;
        for (StripeCustomField stripeField : stripeFields) {
            // Each row gets its own field object, which reports its edits to the activity.
            StripeCustomFieldAddressField customFieldTextView = new StripeCustomFieldAddressField(activity);
            View customFieldTextViewView = customFieldTextView.render(stripeField);
            llStripeAddressFields.addView(customFieldTextViewView);
        }
        return view;
    }
}
