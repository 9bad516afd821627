package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

/**
 * The `HippoListItemDescriptionBinding` class holds references to
 * the `LinearLayout` and two `TextView` objects of the hippo_list_item_description layout.
 */
public final class HippoListItemDescriptionBinding implements ViewBinding {

    // The root view of the layout file, which is a RelativeLayout in this case.
    @NonNull
    private final RelativeLayout rootView;

    // A reference to the LinearLayout with the ID "llContent" in the layout.
    @NonNull
    public final LinearLayout llContent;

    // A reference to the TextView with the ID "tvContent" in the layout.
    @NonNull
    public final TextView tvContent;

    // A reference to the TextView with the ID "tvHeader" in the layout.
    @NonNull
    public final TextView tvHeader;

    /**
     * The private constructor of this class, which is called internally by the
     * `bind()` method. It takes references to the root view and
     * the views defined in the layout file and assigns them to their respective
     * fields.
     */
    private HippoListItemDescriptionBinding(@NonNull RelativeLayout rootView,
                                            @NonNull LinearLayout llContent,
                                            @NonNull TextView tvContent,
                                            @NonNull TextView tvHeader) {
        // Through bind(), every field is non-null because bind() throws before construction if any
        // view is missing.
        this.rootView = rootView;
        this.llContent = llContent;
        this.tvContent = tvContent;
        this.tvHeader = tvHeader;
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
    public static HippoListItemDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
        // There is no parent, so attachToParent must stay false. The root's layout_ attributes get
        // no parent LayoutParams.
        return inflate(inflater, null, false);
    }

    /**
     * The `inflate()` method with three parameters creates an instance of this class
     * based on the given LayoutInflater, parent ViewGroup, and a boolean flag indicating
     * whether to attach the inflated view to the parent ViewGroup. If the `attachToParent`
     * flag is `true`, the inflated view will be added to the parent view's children.
     */
    @NonNull
    public static HippoListItemDescriptionBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached so the method returns the layout root itself. A
        // non-null parent only supplies LayoutParams here.
        View root = inflater.inflate(R.layout.hippo_list_item_description, parent, false);
        if (attachToParent) {
            // This throws NullPointerException if attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The `bind()` method is a static factory method that creates an instance of this
     * class based on the given root view. It assumes that the root view is an instance of the
     * RelativeLayout class and finds the views with IDs "llContent", "tvContent", and
     * "tvHeader" in the root view.
     */
    @NonNull
    public static HippoListItemDescriptionBinding bind(@NonNull View rootView) {
        // The ID of a required view that could not be found.
        int missingId;

        // Find the View of ID "llContent" in the root view.
        LinearLayout llContent = rootView.findViewById(R.id.llContent);
        // Views are checked in a fixed order: llContent, then tvContent, then tvHeader. If several
        // are absent, only the first one in this order is named in the exception.
        if (llContent == null) {
            missingId = R.id.llContent;
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(missingId));
        }
        // Find the view with ID "tvContent" in the root view.
        TextView tvContent = rootView.findViewById(R.id.tvContent);
        // This is reached only when llContent was found.
        if (tvContent == null) {
            missingId = R.id.tvContent;
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(missingId));
        }

        // Find the view with ID "tvHeader" in the root view.
        TextView tvHeader = rootView.findViewById(R.id.tvHeader);
        // Only after this last check is the root cast to RelativeLayout on return. A root of
        // another type therefore surfaces as ClassCastException, and only once all three IDs are
        // present.
        if (tvHeader == null) {
            missingId = R.id.tvHeader;
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(missingId));
        }

        // If all required views are found, return a new instance of this binding class
        // with references to the views.
        return new HippoListItemDescriptionBinding((RelativeLayout) rootView, llContent, tvContent, tvHeader);
    }
}
