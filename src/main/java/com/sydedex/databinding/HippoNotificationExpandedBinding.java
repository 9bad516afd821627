/*
 * Binds the hippo_notification_expanded layout, rooted at a LinearLayout, to an expanded title and
 * info TextView, an ImageView, a txtClear TextView, and the root itself as llExpanded. The inflate
 * overloads inflate the layout and call bind on its root. bind finds each child in a fixed order
 * and throws NullPointerException for the first one not found; otherwise it returns a binding
 * whose fields are all non-null.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoNotificationExpandedBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView expandedNotificationInfo;

    @NonNull
    public final TextView expandedNotificationTitle;

    @NonNull
    public final ImageView imageViewExpanded;

    @NonNull
    public final LinearLayout llExpanded;

    @NonNull
    public final TextView txtClear;

    private HippoNotificationExpandedBinding(@NonNull LinearLayout rootView,
            @NonNull TextView expandedNotificationInfo, @NonNull TextView expandedNotificationTitle,
            @NonNull ImageView imageViewExpanded, @NonNull LinearLayout llExpanded,
            @NonNull TextView txtClear) {
        this.rootView = rootView;
        this.expandedNotificationInfo = expandedNotificationInfo;
        this.expandedNotificationTitle = expandedNotificationTitle;
        this.imageViewExpanded = imageViewExpanded;
        this.llExpanded = llExpanded;
        this.txtClear = txtClear;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HippoNotificationExpandedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HippoNotificationExpandedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater returns the layout root rather than the parent because attachment is false;
        // the parent only supplies layout parameters. Passing attachToParent true with a null
        // parent throws in addView.
        View root = inflater.inflate(R.layout.hippo_notification_expanded, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HippoNotificationExpandedBinding bind(@NonNull View rootView) {

        int id;
        // Every break exits with id holding the ID just searched. For example, if
        // image_view_expanded is missing, both TextViews were found, and neither the root cast nor
        // the txtClear lookup runs.
        missingId: {
            id = R.id.expanded_notification_info;
            TextView expandedNotificationInfo = rootView.findViewById(id);
            if (expandedNotificationInfo == null) {
                break missingId;
            }

            id = R.id.expanded_notification_title;
            TextView expandedNotificationTitle = rootView.findViewById(id);
            if (expandedNotificationTitle == null) {
                break missingId;
            }

            id = R.id.image_view_expanded;
            ImageView imageViewExpanded = rootView.findViewById(id);
            if (imageViewExpanded == null) {
                break missingId;
            }

            // The root is reused as llExpanded, so it and getRoot() are one object. A
            // non-LinearLayout root throws ClassCastException here, ahead of the txtClear lookup.
            LinearLayout llExpanded = (LinearLayout) rootView;

            id = R.id.txtClear;
            TextView txtClear = rootView.findViewById(id);
            if (txtClear == null) {
                break missingId;
            }

            return new HippoNotificationExpandedBinding((LinearLayout) rootView, expandedNotificationInfo,
                    expandedNotificationTitle, imageViewExpanded, llExpanded, txtClear);
        }
        // The exception message uses the resource name of the ID left in id by the break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
