/*
 * Holds the totals and formula fields of a finished task and parcels them. The totals are kept as
 * server strings. The two formula lists are not exposed; hasFormulaFields and
 * hasCustomerFormulaFields only report whether each one has content.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What a finished task earned: its totals, and the formula fields that make up the agent's
 * earning (formula_fields) and the customer's price (customer_formula_fields).
 */
public class JobEarningsReport implements Parcelable {

    private String total_distance;
    private String total_duration;
    private String total_fields;
    private ArrayList<String> formula_fields;
    private ArrayList<String> customer_formula_fields;

    protected JobEarningsReport(Parcel in) {
        total_distance = in.readString();
        total_duration = in.readString();
        total_fields = in.readString();
        // Both lists are read with createStringArrayList in the order writeStringList wrote them;
        // a list written as null reads back as null, which the has-methods handle.
        formula_fields = in.createStringArrayList();
        customer_formula_fields = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(total_distance);
        dest.writeString(total_duration);
        dest.writeString(total_fields);
        dest.writeStringList(formula_fields);
        dest.writeStringList(customer_formula_fields);
    }

    public String getTotal_distance() {
        return total_distance;
    }

    public String getTotal_duration() {
        return total_duration;
    }

    public String getTotal_fields() {
        return total_fields;
    }

    /**
     * False for both a missing list and an empty one, so a report with formula_fields [] behaves
     * like one without it; hasCustomerFormulaFields applies the same test.
     */
    public boolean hasFormulaFields() {
        return formula_fields != null && !formula_fields.isEmpty();
    }

    public boolean hasCustomerFormulaFields() {
        return customer_formula_fields != null && !customer_formula_fields.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JobEarningsReport> CREATOR = new Creator<JobEarningsReport>() {
        @Override
        public JobEarningsReport createFromParcel(Parcel source) {
            return new JobEarningsReport(source);
        }

        @Override
        public JobEarningsReport[] newArray(int size) {
            return new JobEarningsReport[size];
        }
    };
}
