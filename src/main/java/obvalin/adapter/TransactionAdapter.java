/*
 * Shows wallet transactions as rows: order reference, optional description and remarks, a debit or
 * credit label with the amount, and the creation time converted to the configured timezone and
 * formatted from app settings. The list given to the constructor is used directly, and
 * refreshAdapterDataSet refills it in place before redrawing all rows.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.Transaction;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {
    /**
     * Held by reference; no copy is made in the constructor.
     */
    private ArrayList<Transaction> transactionList;
    private Context mContext;
    /**
     * Scratch text shared by all binds; it is reassigned before each use, first for the order line
     * and then for the amount line.
     */
    private String mString ;

    public TransactionAdapter(Context context, ArrayList<Transaction> transactionList) {
        this.transactionList = transactionList;
        mContext = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvWalletValue, tvOrderId,tvDate,tvDescriptionValue,tvRemarksValue;

        ViewHolder(View itemView) {
            super(itemView);
            tvWalletValue = (TextView) itemView.findViewById(R.id.tvWalletValue);
            tvOrderId = (TextView) itemView.findViewById(R.id.tvOrderId);
            tvDate =(TextView) itemView.findViewById(R.id.tvDate);
            tvDescriptionValue = (TextView) itemView.findViewById(R.id.tvDescriptionValue);
            tvRemarksValue = (TextView) itemView.findViewById(R.id.tvRemarksValue);
        }
    }

    @Override
    public TransactionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate the custom layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tkn_transaction, parent, false);

        // Return a new holder instance
        TransactionAdapter.ViewHolder viewHolder = new TransactionAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final TransactionAdapter.ViewHolder holder, final int position) {

        // Get the data model based on position
        final Transaction mTransaction = transactionList.get(position);

        // A null or empty reference id shows the n_a string after "Order id - ", so the line is
        // never blank.
        if (mTransaction.getReferenceId() != null && !mTransaction.getReferenceId().isEmpty()) {
            mString = Restring.getString(mContext, R.string.order_id) + " - " + mTransaction.getReferenceId();
        } else {
            mString = Restring.getString(mContext, R.string.order_id) + " - " + mContext.getString(R.string.n_a);
        }

        holder.tvOrderId.setText(mString);

        // Visibility is set in both branches because recycled holders may carry the previous row's
        // state; a null or empty description hides the line.
        if (mTransaction.getDescription() != null && !mTransaction.getDescription().isEmpty()) {
            holder.tvDescriptionValue.setVisibility(View.VISIBLE);
            holder.tvDescriptionValue.setText(mContext.getString(R.string.description) + ": " + mTransaction.getDescription());
        } else {
            holder.tvDescriptionValue.setVisibility(View.GONE);
        }

        // Remarks follow the same rule: null or empty hides the line.
        if (mTransaction.getRemarks() != null && !mTransaction.getRemarks().isEmpty()) {
            holder.tvRemarksValue.setText(mContext.getString(R.string.remark)+ ": " + mTransaction.getRemarks());
            holder.tvRemarksValue.setVisibility(View.VISIBLE);
        } else {
            holder.tvRemarksValue.setVisibility(View.GONE);

        }

        // A transaction type of 1 is labelled debit; any other value is labelled credit. The label
        // is upper-cased in the app locale.
        if (mTransaction.getTransactionType() == 1) {
            mString = Restring.getString(mContext, R.string.debit).toUpperCase(Dependencies.getLocale(mContext));
        } else {
            mString = Restring.getString(mContext, R.string.credit).toUpperCase(Dependencies.getLocale(mContext));
        }
        // The amount is appended after " - ", formatted by Utils.convertToTwoDecimal in the app
        // locale.
        mString = mString + " - " + Utils.convertToTwoDecimal(mTransaction.getAmount(), Dependencies.getLocale(mContext));

        holder.tvWalletValue.setText(mString);
        // The creation time is shifted by the configured timezone offset in minutes, then
        // formatted with the app's date-and-time pattern and locale.
        Date date = DateUtils.getInstance().convertTimeIntoTimezone(mTransaction.getCreationDatetime(), Long.valueOf(Dependencies.getTimeZoneInMinutes()), mContext);
        holder.tvDate.setText(DateUtils.getInstance().getFormattedDate(date, Dependencies.getDateAndTimeFormat(mContext), Dependencies.getLocale(mContext)));


    }


    @Override
    public int getItemCount() {
        return transactionList.size();
    }


    public void refreshAdapterDataSet(ArrayList<Transaction> transactionsList) {
        // The list given to the constructor is kept by reference, so this also empties and refills
        // the caller's list. Passing that same list here keeps its contents as they are.
        if (transactionsList != transactionList) {
            transactionList.clear();
            transactionList.addAll(transactionsList);
        }
        // Notifies even when the same list was passed, so changes the caller made to that list are
        // redrawn.
        notifyDataSetChanged();
    }


}
