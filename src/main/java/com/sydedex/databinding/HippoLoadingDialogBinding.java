/*
 * Wraps the hippo_loading_dialog layout, whose root is a RelativeLayout holding one ProgressWheel
 * with ID circle_progress. Callers either use the inflate overloads, which funnel into bind, or
 * pass an already inflated root straight to bind. bind looks up the wheel and throws if it is
 * absent, so a built instance always holds a non-null progress view.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;
import com.sydedex.utils.loadingBox.ProgressWheel;

public final class HippoLoadingDialogBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressWheel circleProgress;

    private HippoLoadingDialogBinding(@NonNull RelativeLayout rootView,
                                    @NonNull ProgressWheel circleProgress) {
        this.rootView = rootView;
        this.circleProgress = circleProgress;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HippoLoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HippoLoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is left false so the inflater returns the layout root, not the parent; the
        // parent only supplies layout parameters. If attachToParent is true, parent must be
        // non-null or addView throws.
        View root = inflater.inflate(R.layout.hippo_loading_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HippoLoadingDialogBinding bind(@NonNull View rootView) {

        int id;
        // Breaking out of this labeled block skips the return and lands on the exception below,
        // with id still holding the ID that was looked up last.
        missingId: {
            id = R.id.circle_progress;
            ProgressWheel circleProgress = rootView.findViewById(id);

            if (circleProgress == null) {
                break missingId; // It will throw a NullPointerException
            }
            return new HippoLoadingDialogBinding((RelativeLayout) rootView, circleProgress);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
