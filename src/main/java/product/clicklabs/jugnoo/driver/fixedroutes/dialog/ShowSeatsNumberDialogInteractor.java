/*
 * Builds and shows a full-screen modal dialog that lists booked seat numbers in a three-column
 * grid. The seat list given to the constructor is replaced by the one passed to each
 * showSeatNumberDialog call. The close button dismisses the dialog and then reports onCancelled to
 * the callback, while dismissDialog lets the owner close it from outside.
 */
package product.clicklabs.jugnoo.driver.fixedroutes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.fixedroutes.adapter.ShowSeatsDialogAdapter;
import product.clicklabs.jugnoo.driver.utils.Fonts;

public class ShowSeatsNumberDialogInteractor {
    private Activity activity;
    private Callback callback;
    /**
     * Stays null until the first show call; each show builds a new Dialog and overwrites this
     * reference, so dismissDialog reaches only the most recent one.
     */
    private Dialog showticketsDetailDialog;
    private RecyclerView rvShowSeats;
    private ArrayList<Integer> bookedSeats=new ArrayList<Integer>();
    private TextView tvtext;

    public ShowSeatsNumberDialogInteractor(Activity context, ArrayList<Integer> bookedSeats, Callback callback) {
        this.activity = context;
        this.callback = callback;
        this.bookedSeats=bookedSeats;
    }



    /**
     * The list passed here, not the constructor's, is what the adapter receives.
     */
    public void showSeatNumberDialog(ArrayList<Integer>bookedSeats) {
        this.bookedSeats=bookedSeats;
        showticketsDetailDialog = new Dialog(activity, R.style.CustomDialogTheme);
        showticketsDetailDialog.setContentView(R.layout.dialog_show_tickets_number);
        tvtext = (TextView) showticketsDetailDialog.findViewById(R.id.tvText);
        tvtext.setTypeface(Fonts.mavenMedium(activity), Typeface.BOLD);
        rvShowSeats=(RecyclerView)showticketsDetailDialog.findViewById(R.id.rvShowSeats);

        ShowSeatsDialogAdapter adapter=new ShowSeatsDialogAdapter(this.bookedSeats,activity);
        // Three columns per row, so 7 seats fill rows of 3, 3 and 1.
        GridLayoutManager layoutManager=new GridLayoutManager(activity,3);
        rvShowSeats.setLayoutManager(layoutManager);
        rvShowSeats.setAdapter(adapter);
        showticketsDetailDialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onCancelled runs, so the callback always finds it
                // already closed.
                showticketsDetailDialog.dismiss();
                callback.onCancelled();
            }
        });
        // This dim level only takes effect together with FLAG_DIM_BEHIND, which the next line
        // adds.
        showticketsDetailDialog.getWindow().getAttributes().dimAmount = 0.6f;
        showticketsDetailDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        showticketsDetailDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With back-press and outside taps disabled, the close button is the only in-dialog way to
        // close it and fire onCancelled.
        showticketsDetailDialog.setCancelable(false);
        showticketsDetailDialog.setCanceledOnTouchOutside(false);
        showticketsDetailDialog.show();
    }

    public void dismissDialog(){
        // Guards calls made before any dialog was ever shown.
        if(showticketsDetailDialog!=null){
            showticketsDetailDialog.dismiss();
        }
    }

    public interface Callback {
        void onConfirmed();

        void onCancelled();
    }


}
