/*
 * Lists wallets by name and balance, each row bound from the list held by the adapter.
 * refreshAdapterDataSet replaces that list's contents in place and redraws all rows.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.Wallet;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.ViewHolder> {

    private ArrayList<Wallet> walletList;
    private Context mContext;
    private String mString ;

    /**
     * Instantiates a new Wallet adapter.
     *
     * @param walletList the array list
     * @param context    the context
     */
    public WalletAdapter(Context context, ArrayList<Wallet> walletList) {
        this.walletList = walletList;
        this.mContext = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tkn_wallet, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Wallet wallet = walletList.get(position);
        holder.tvWalletBalanceLabel.setText(wallet.getWalletName());
        // String.valueOf prints the raw balance with no currency symbol, grouping or rounding.
        holder.tvWalletBalanceValue.setText(String.valueOf(wallet.getWalletBalance()));
    }

    @Override
    public int getItemCount() {
        return walletList.size();
    }

    /**
     * Clears and refills the list the adapter was built with rather than swapping the reference,
     * so the caller's original list object changes too. If the argument is that same list object,
     * clear() empties it first and addAll then adds nothing, which leaves the adapter with no
     * rows.
     */
    public void refreshAdapterDataSet(ArrayList<Wallet> walletList){
        this.walletList.clear();
        this.walletList.addAll(walletList);
        notifyDataSetChanged();
    }

    /**
     * ViewHolder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvWalletBalanceLabel;
        private TextView tvWalletBalanceValue ;

        /**
         * Instantiates a new View holder.
         *
         * @param view the view
         */
        ViewHolder(View view) {
            super(view);
            tvWalletBalanceLabel = (TextView) view.findViewById(R.id.tvWalletBalanceLabel);
            tvWalletBalanceValue = (TextView) view.findViewById(R.id.tvWalletBalanceValue);
        }
    }

}
