/*
 * Binds the hippo_payment_item layout, a LinearLayout root holding an AppCompatImageView, an
 * AppCompatTextView and a LinearLayout with ID item. The inflate overloads inflate the layout and
 * hand the root to bind. bind finds the three children and throws NullPointerException naming the
 * first one absent, so a returned binding has all fields set.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;

public final class HippoPaymentItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView image;

    @NonNull
    public final LinearLayout item;

    @NonNull
    public final AppCompatTextView name;

    private HippoPaymentItemBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView image,
            @NonNull LinearLayout item, @NonNull AppCompatTextView name) {
        this.rootView = rootView;
        this.image = image;
        this.item = item;
        this.name = name;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HippoPaymentItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HippoPaymentItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachment false the inflater returns the item root itself for bind; the parent
        // only shapes layout parameters. A true attachToParent with a null parent throws in
        // addView.
        View root = inflater.inflate(R.layout.hippo_payment_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HippoPaymentItemBinding bind(@NonNull View rootView) {

        int id;
        // Order is image, item, name. A break exits with id at the view just searched, so if image
        // is missing, neither item nor name is looked up.
        missingId: {
            id = R.id.image;
            AppCompatImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            // item is found by ID rather than taken from the root. findViewById also matches the
            // root itself if it carries that ID.
            id = R.id.item;
            LinearLayout item = rootView.findViewById(id);
            if (item == null) {
                break missingId;
            }

            id = R.id.name;
            AppCompatTextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            // The root cast runs last; a root that is not a LinearLayout throws ClassCastException
            // even when all three children were found.
            return new HippoPaymentItemBinding((LinearLayout) rootView, image, item, name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
