/*
 * Pages through a list of image paths, inflating one zoomable page per position with an optional
 * caption and a status text. Each image is loaded with Picasso from either a web URL or a local
 * file. Captions are read at the same index as images, so when a caption list is given it must be
 * at least as long as the image list. Pages are added to and removed from the container directly.
 * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page instead
 * of keeping existing ones.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.plugin.TouchImageView;

/**
 * display selected images
 */
public final class ViewAddedImagesAdapter extends PagerAdapter {

    private final ArrayList<String> caption;
    private final LayoutInflater layoutInflater;
    private Activity activity;
    private ArrayList<String> imagesList;

    /**
     * Instantiates a new View added images adapter.
     *
     * @param activity    the activity
     * @param imagesList  the images list
     * @param addCaptions the captions of the images
     */
    public ViewAddedImagesAdapter(Activity activity, ArrayList<String> imagesList, ArrayList<String> addCaptions) {
        this.activity = activity;
        this.imagesList = imagesList;
        this.caption = addCaptions;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View customFieldImageView = layoutInflater.inflate(R.layout.list_item_tkn_custom_field_image, container, false);
        final String imagePath = imagesList.get(position);
        final TouchImageView imgSnapshot = (TouchImageView) customFieldImageView.findViewById(R.id.imgSnapshot);
        final TextView tvInformation = (TextView) customFieldImageView.findViewById(R.id.tvInformation);
        final TextView tvCaptions = (TextView) customFieldImageView.findViewById(R.id.tvCaptions);
        // A caption is shown only when the caption list exists and its entry at this position is
        // non-empty. Only then is a click listener set, so tapping the image switches the caption
        // between visible and gone.
        if (caption != null && !caption.get(position).isEmpty()) {
            tvCaptions.setVisibility(View.VISIBLE);
            tvCaptions.setText(caption.get(position));
            imgSnapshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvCaptions.setVisibility(tvCaptions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        }
        // The status text starts as the loading message and is replaced only for a null path or a
        // load error. A successful load leaves it unchanged, because onSuccess does nothing.
        tvInformation.setText(Restring.getString(activity, R.string.loading_text));
        Callback callback;

        if (imagePath == null) {
            tvInformation.setText(Restring.getString(activity, R.string.could_not_load_image));
        } else {
            callback = new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    tvInformation.setText(Restring.getString(activity, R.string.internet_connectivity_issue_text));
                }
            };
            if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                Picasso.get().load(imagePath).into(imgSnapshot, callback);
            } else {
                Picasso.get().load(new File(imagePath)).into(imgSnapshot, callback);
            }
        }

        container.addView(customFieldImageView);
        return customFieldImageView;
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison is enough here and in destroyItem's cast.
        return object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
