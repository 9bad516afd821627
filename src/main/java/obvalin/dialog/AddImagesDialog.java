/*
 * Builds a full-screen dialog whose only content is a ViewPager. The pager is filled by
 * ViewAddedImagesAdapter from parallel image and caption lists and opens on a chosen page. Callers
 * set the lists, title and start index through Builder, call build(), then show(). The constructor
 * does all the setup, so show() only displays the finished dialog.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import obvalin.adapter.ViewAddedImagesAdapter;

/**
 * Full-screen viewer of added images: a pager of the images with their captions, opened at the
 * tapped one.
 */
public class AddImagesDialog {

    private final Dialog dialog;
    private final ViewPager viewPager;

    AddImagesDialog(Activity activity, ArrayList<String> images, ArrayList<String> captions, String title, int position) {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setTitle(title);
        viewPager = new ViewPager(activity);
        // A view made in code has no id, and Android saves and restores a view's state only by its
        // id, so the pager gets one here.
        viewPager.setId(android.R.id.list);
        viewPager.setAdapter(new ViewAddedImagesAdapter(activity, images, captions));
        // This runs after setAdapter so the index refers to real pages. Builder leaves position at
        // 0 when it is not set, so the first image opens by default.
        viewPager.setCurrentItem(position);
        dialog.setContentView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        // getWindow() can return null, so the check avoids a crash. setLayout stretches the window
        // to fill the screen in both directions.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        /**
         * The empty default means the adapter never gets a null image list when images() is not
         * called. Captions and title stay null unless they are set.
         */
        private ArrayList<String> images = new ArrayList<>();
        private ArrayList<String> captions;
        private String title;
        private int position;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder images(ArrayList<String> images) {
            this.images = images;
            return this;
        }

        public Builder caption(ArrayList<String> captions) {
            this.captions = captions;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        public AddImagesDialog build() {
            return new AddImagesDialog(activity, images, captions, title, position);
        }
    }
}
