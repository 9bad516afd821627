/*
 * Shows a list of barcode entries, each with its display name, a verified or not-verified label, a
 * matching tick or cross icon, and a separator under every row except the last. The caller's list
 * is held by reference and read again on each bind. The context is used only to resolve the two
 * status strings.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.verifybarcode.Datum;

public class VerifyBarcodeAdapter extends RecyclerView.Adapter<VerifyBarcodeAdapter.ViewHolder> {

    private ArrayList<Datum> mArrayList;
    private Context context;

    /**
     * Instantiates a new Verify barcode adapter.
     *
     * @param languages the array list
     * @param context   the context
     */
    public VerifyBarcodeAdapter(Context context , ArrayList<Datum> languages) {
        this.mArrayList = languages;
        this.context = context ;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_tkn_verify_barcode, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int postion) {
        viewHolder.tvCustomFieldValue.setText(mArrayList.get(postion).getDisplayName());
        // Any isVerified value above zero counts as verified, while zero or a negative value shows
        // the not-verified text. The icon on the next line uses the same test, so label and icon
        // always agree.
        viewHolder.verifyTV.setText( mArrayList.get(postion).getIsVerified()>0 ? context.getString(R.string.verified) : context.getString(R.string.not_verified) );
        viewHolder.verifyIV.setImageResource(mArrayList.get(postion).getIsVerified()>0 ? R.drawable.ic_barcode_tick : R.drawable.ic_barcode_cross);
        // Hides the separator only on the final row: with 3 items, position 2 gets GONE and
        // positions 0 and 1 get VISIBLE. Visibility is set both ways on every bind, so a recycled
        // holder that last showed the final row gets its separator back.
        viewHolder.vSeparator.setVisibility( mArrayList.size()-1==postion?View.GONE:View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    /**
     * ViewHolder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvCustomFieldValue;
        private ImageView verifyIV;
        private TextView verifyTV ;
        private View vSeparator ;

        /**
         * Instantiates a new View holder.
         *
         * @param view the view
         */
        ViewHolder(View view) {
            super(view);
            verifyIV = (ImageView)  view.findViewById(R.id.verifyIV);
            verifyTV = (TextView)  view.findViewById(R.id.verifyTV);
            tvCustomFieldValue = (TextView) view.findViewById(R.id.tvCustomFieldValue);
            vSeparator = view.findViewById(R.id.vSeparator);

        }
    }


}
