/*
 * Binds the hippo_message_bottom_sheet layout, whose root must be a LinearLayout, to eight typed
 * fields: four LinearLayout rows (copy, delete, download, edit) and four TextViews. The inflate
 * overloads inflate the layout and hand the root to bind. bind looks each view up with
 * findViewById and constructs the binding only once every one is found. The fields are final and
 * set once, so a binding stays tied to the view tree it was built from.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoMessageBottomSheetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout copy;

    @NonNull
    public final TextView copyTxt;

    @NonNull
    public final LinearLayout delete;

    @NonNull
    public final LinearLayout download;

    @NonNull
    public final TextView downloadText;

    @NonNull
    public final LinearLayout edit;

    @NonNull
    public final TextView ivEditTxt;

    @NonNull
    public final TextView tvDelete;

    private HippoMessageBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout copy,
            @NonNull TextView copyTxt, @NonNull LinearLayout delete, @NonNull LinearLayout download,
            @NonNull TextView downloadText, @NonNull LinearLayout edit, @NonNull TextView ivEditTxt,
            @NonNull TextView tvDelete) {
        this.rootView = rootView;
        this.copy = copy;
        this.copyTxt = copyTxt;
        this.delete = delete;
        this.download = download;
        this.downloadText = downloadText;
        this.edit = edit;
        this.ivEditTxt = ivEditTxt;
        this.tvDelete = tvDelete;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HippoMessageBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HippoMessageBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned View as the sheet's own root, so bind searches the
        // right tree. A true attachToParent with a null parent makes addView throw.
        View root = inflater.inflate(R.layout.hippo_message_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HippoMessageBottomSheetBinding bind(@NonNull View rootView) {

        int id;
        // The lookups run in a fixed order and stop at the first miss. For example, if copy is
        // found but copyTxt is not, the break leaves id equal to R.id.copyTxt, and the views after
        // it are never searched.
        missingId: {
            id = R.id.copy;
            LinearLayout copy = rootView.findViewById(id);
            if (copy == null) {
                break missingId;
            }

            id = R.id.copyTxt;
            TextView copyTxt = rootView.findViewById(id);
            if (copyTxt == null) {
                break missingId;
            }

            id = R.id.delete;
            LinearLayout delete = rootView.findViewById(id);
            if (delete == null) {
                break missingId;
            }

            id = R.id.download;
            LinearLayout download = rootView.findViewById(id);
            if (download == null) {
                break missingId;
            }

            id = R.id.downloadText;
            TextView downloadText = rootView.findViewById(id);
            if (downloadText == null) {
                break missingId;
            }

            id = R.id.edit;
            LinearLayout edit = rootView.findViewById(id);
            if (edit == null) {
                break missingId;
            }

            id = R.id.ivEditTxt;
            TextView ivEditTxt = rootView.findViewById(id);
            if (ivEditTxt == null) {
                break missingId;
            }

            id = R.id.tvDelete;
            TextView tvDelete = rootView.findViewById(id);
            if (tvDelete == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the root is not a LinearLayout; it runs only
            // after all eight lookups succeed.
            return new HippoMessageBottomSheetBinding((LinearLayout) rootView, copy, copyTxt, delete, download,
                    downloadText, edit, ivEditTxt, tvDelete);
        }
        // getResourceName turns the failing integer ID into its resource name, so the exception
        // message names the view rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
