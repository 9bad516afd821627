/*
 * Holds a task's invoice HTML and parcels it as one string; hasInvoice asks Utils.hasData whether
 * there is HTML to show, and setInvoice lets code replace it after the object is built.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.utility.Utils;

/**
 * Extra data of a task's fields; the invoice page (HTML) once the task is done.
 */
public class Extras implements Parcelable {

    private String invoice_html;

    protected Extras(Parcel in) {
        invoice_html = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invoice_html);
    }

    public String getInvoice_html() {
        return invoice_html;
    }

    /**
     * Replaces the HTML that hasInvoice and getInvoice_html later see; the change is parcelled
     * only when writeToParcel runs again.
     */
    public void setInvoice(String invoice) {
        this.invoice_html = invoice;
    }

    public boolean hasInvoice() {
        return Utils.hasData(invoice_html);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Extras> CREATOR = new Creator<Extras>() {
        @Override
        public Extras createFromParcel(Parcel source) {
            return new Extras(source);
        }

        @Override
        public Extras[] newArray(int size) {
            return new Extras[size];
        }
    };
}
