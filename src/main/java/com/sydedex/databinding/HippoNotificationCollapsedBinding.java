/*
 * Binds the hippo_notification_collapsed layout, whose root is a LinearLayout, to a title and an
 * info TextView, an ImageView, a txtClear TextView, and the root itself under the name
 * llCollapsed. The inflate overloads inflate the layout and hand its root to bind. bind checks the
 * children in order and throws NullPointerException naming the first one absent, so every field of
 * a built instance is non-null.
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

public final class HippoNotificationCollapsedBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView collapsedNotificationInfo;

    @NonNull
    public final TextView collapsedNotificationTitle;

    @NonNull
    public final ImageView imageViewCollapsed;

    @NonNull
    public final LinearLayout llCollapsed;

    @NonNull
    public final TextView txtClear;

    private HippoNotificationCollapsedBinding(@NonNull LinearLayout rootView,
            @NonNull TextView collapsedNotificationInfo, @NonNull TextView collapsedNotificationTitle,
            @NonNull ImageView imageViewCollapsed, @NonNull LinearLayout llCollapsed,
            @NonNull TextView txtClear) {
        this.rootView = rootView;
        this.collapsedNotificationInfo = collapsedNotificationInfo;
        this.collapsedNotificationTitle = collapsedNotificationTitle;
        this.imageViewCollapsed = imageViewCollapsed;
        this.llCollapsed = llCollapsed;
        this.txtClear = txtClear;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HippoNotificationCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HippoNotificationCollapsedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment stays false here so the returned View is the layout root for bind. The
        // parent, when given, only shapes layout parameters, and a true attachToParent needs it to
        // be non-null.
        View root = inflater.inflate(R.layout.hippo_notification_collapsed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HippoNotificationCollapsedBinding bind(@NonNull View rootView) {

        int id;
        // id is reassigned before every lookup, so after a break it names exactly the view that
        // was missing. The first three lookups run before the root is cast.
        missingId: {
            id = R.id.collapsed_notification_info;
            TextView collapsedNotificationInfo = rootView.findViewById(id);
            if (collapsedNotificationInfo == null) {
                break missingId;
            }

            id = R.id.collapsed_notification_title;
            TextView collapsedNotificationTitle = rootView.findViewById(id);
            if (collapsedNotificationTitle == null) {
                break missingId;
            }

            id = R.id.image_view_collapsed;
            ImageView imageViewCollapsed = rootView.findViewById(id);
            if (imageViewCollapsed == null) {
                break missingId;
            }

            // llCollapsed is the root cast to LinearLayout, the same object getRoot returns. A
            // root of another type throws ClassCastException here, before txtClear is searched.
            LinearLayout llCollapsed = (LinearLayout) rootView;

            id = R.id.txtClear;
            TextView txtClear = rootView.findViewById(id);
            if (txtClear == null) {
                break missingId;
            }

            return new HippoNotificationCollapsedBinding((LinearLayout) rootView,
                    collapsedNotificationInfo, collapsedNotificationTitle, imageViewCollapsed, llCollapsed,
                    txtClear);
        }
        // Resolves the missing integer ID to its resource name through the root's Resources for a
        // readable message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
