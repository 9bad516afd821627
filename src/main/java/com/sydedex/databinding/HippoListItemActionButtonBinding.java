package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

/**
 * A view binding class for the hippo_list_item_action_button.xml layout file.
 * It provides references to the views in the layout file.
 */
public final class HippoListItemActionButtonBinding implements ViewBinding {

    // The root view of the layout file, which is a RelativeLayout in this case.
    @NonNull
    private final RelativeLayout rootView;

    // A reference to the AppCompatButton with the ID "btnAction" in the layout.
    @NonNull
    public final AppCompatButton btnAction;

    // A reference to the RelativeLayout "rlButton", which is the root view itself.
    @NonNull
    public final RelativeLayout rlButton;

    /**
     * The private constructor of this class, which is called internally by the
     * `bind()` method. It takes references to the root view and
     * the views defined in the layout file and assigns them to their respective
     * fields.
     */
    private HippoListItemActionButtonBinding(@NonNull RelativeLayout rootView,
                                             @NonNull AppCompatButton btnAction,
                                             @NonNull RelativeLayout rlButton) {
        // When built by bind(), rlButton is the same object as rootView. Both are kept so callers
        // can use either name.
        this.rootView = rootView;
        this.btnAction = btnAction;
        this.rlButton = rlButton;
    }

    /**
     * The `getRoot()` method is part of the ViewBinding interface, and it simply
     * returns the root view of the layout file.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout with the given LayoutInflater, without a parent ViewGroup,
     * and binds its views.
     */
    @NonNull
    public static HippoListItemActionButtonBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no parent to build LayoutParams from, so the layout_
        // attributes on the root are ignored.
        return inflate(inflater, null, false);
    }

    /**
     * The `inflate()` method with three parameters creates an instance of this class
     * based on the given LayoutInflater, parent ViewGroup, and a boolean flag indicating
     * whether to attach the inflated view to the parent ViewGroup. If the `attachToParent`
     * flag is `true`, the inflated view will be added to the parent view's children.
     */
    @NonNull
    public static HippoListItemActionButtonBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached. This way the return value is the layout root,
        // not the parent, while a given parent still supplies matching LayoutParams. Attaching
        // happens separately below.
        View root = inflater.inflate(R.layout.hippo_list_item_action_button, parent, false);
        if (attachToParent) {
            // The parent must be non-null when attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The `bind()` method is a static factory method that creates an instance of this
     * class based on the given root view. It assumes that the root view is an instance
     * of the RelativeLayout class, uses it as "rlButton", and finds the view with ID
     * "btnAction" in the root view.
     */
    @NonNull
    public static HippoListItemActionButtonBinding bind(@NonNull View rootView) {
        // The ID of a required view that could not be found.
        int missingId;

        // Find the view with ID "btnAction" in the root view.
        AppCompatButton btnAction = rootView.findViewById(R.id.btnAction);
        // A layout without btnAction fails here. The message carries the resource name of the
        // missing ID rather than the bare integer.
        if (btnAction == null) {
            missingId = R.id.btnAction;
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(missingId));
        }

        // The root doubles as rlButton. If the layout root is not a RelativeLayout, this throws
        // ClassCastException.
        RelativeLayout rlButton = (RelativeLayout) rootView;

        // If all required views are found, return a new instance of this binding class
        // with references to the views.
        return new HippoListItemActionButtonBinding((RelativeLayout) rootView, btnAction, rlButton);
    }
}
