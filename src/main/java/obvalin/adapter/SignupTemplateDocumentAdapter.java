/*
 * Each document attached to one sign-up document field gets a row inflated from
 * tkn_horizontal_scroll_document_item. The row's name and icon both come from one path, built from
 * the item's image URL and server URL. A spinner shows while the item uploads. Deleting asks first
 * through an OptionsDialog and then calls deleteImage on the field listener's view, cast to
 * SignupTemplateDocumentView. The adapter never removes items from its own list.
 */
package obvalin.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.customview.SignupTemplateDocumentView;
import obvalin.dialog.OptionsDialog;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.utility.Utils;

/**
 * The documents of one sign-up document field: name, upload spinner and a delete control
 * (hidden for read-only fields) that asks the field's view to delete the entry.
 */
public final class SignupTemplateDocumentAdapter extends RecyclerView.Adapter<SignupTemplateDocumentAdapter.ViewHolder> {

    private final VerificationActivity activity;
    private final ArrayList<ImageListItem> documents;
    private final CustomField customField;

    public SignupTemplateDocumentAdapter(VerificationActivity activity, ArrayList<ImageListItem> documents, CustomField customField) {
        this.activity = activity;
        this.documents = documents;
        this.customField = customField;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.tkn_horizontal_scroll_document_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageListItem item = documents.get(position);
        // The path comes from Utils.assign given the image URL and the server URL; the shown name
        // and the icon below both depend on this one string.
        String path = Utils.assign(item.getImageUrl(), item.getServerUrl());
        // File.getName keeps only what follows the last separator, so a path ending in
        // /docs/id.pdf shows id.pdf.
        holder.tvName.setText(new File(path).getName());
        // Lower-casing makes the test ignore case, so ID.PDF also gets the PDF icon; every other
        // ending gets the text icon.
        holder.imgSnapshot.setImageResource(path.toLowerCase().endsWith(".pdf") ? R.drawable.ic_doc_pdf : R.drawable.ic_doc_txt);
        // Only UPLOADING shows the spinner; UPDATING and DELETING count as processing in
        // ActionEvent but still hide it here.
        holder.rlProgress.setVisibility(item.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        // Visibility is set both ways on every bind, because a recycled row may come from a field
        // whose read-only state differs.
        holder.llDeleteImage.setVisibility(customField.isReadOnly() ? View.GONE : View.VISIBLE);
        holder.llDeleteImage.setOnClickListener(v -> new OptionsDialog.Builder(activity)
                .message(R.string.delete_this_document_text)
                .listener(new OptionsDialog.Listener() {
                    // The position is read when the user confirms, not when the row was bound, so
                    // it matches the list as it is then. The cast throws ClassCastException if the
                    // listener's view is any other type.
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        ((SignupTemplateDocumentView) customField.getListener().getView()).deleteImage(holder.getAdapterPosition());
                    }

                    // Cancelling does nothing, so the document stays.
                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                    }
                })
                .build().show());
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgSnapshot;
        final TextView tvName;
        final LinearLayout llDeleteImage;
        final RelativeLayout rlProgress;

        ViewHolder(View itemView) {
            super(itemView);
            imgSnapshot = itemView.findViewById(R.id.imgSnapshot);
            tvName = itemView.findViewById(R.id.tvName);
            llDeleteImage = itemView.findViewById(R.id.llDeleteImage);
            rlProgress = itemView.findViewById(R.id.rlProgress);
        }
    }
}
