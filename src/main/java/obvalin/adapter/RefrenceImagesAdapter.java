/*
 * Each reference image string is loaded with Picasso into the thumbnail of a row inflated from
 * layout_tkn_reference_image. A null list gives zero rows.
 */
package obvalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import obvalin.agent.sdk.R;

/**
 * The task's reference images (from its description), shown as a row of thumbnails.
 */
public final class RefrenceImagesAdapter extends RecyclerView.Adapter<RefrenceImagesAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<String> refImages;

    public RefrenceImagesAdapter(Activity activity, ArrayList<String> refImages) {
        this.activity = activity;
        this.refImages = refImages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the layout's own size parameters apply.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_tkn_reference_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The placeholder shows until the load finishes. Picasso replaces an earlier request aimed
        // at the same ImageView, so a recycled row does not end up with the previous item's image.
        Picasso.get().load(refImages.get(position)).placeholder(R.mipmap.tkn_image_placeholder).into(holder.imgSnapshot);
    }

    @Override
    public int getItemCount() {
        return refImages == null ? 0 : refImages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgSnapshot;

        ViewHolder(View itemView) {
            super(itemView);
            imgSnapshot = itemView.findViewById(R.id.imgSnapshot);
        }
    }
}
