/*
 * Binds the hippo_payment_bottom_sheet layout, rooted at a LinearLayout, to a payment container, a
 * payment_method TextView, a ProgressWheel and a RecyclerView. The inflate overloads inflate the
 * layout and pass the root to bind. bind searches for all four children by ID and constructs the
 * binding only if none is missing; otherwise it throws NullPointerException naming the absent
 * view.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;
import com.sydedex.utils.loadingBox.ProgressWheel;

public final class HippoPaymentBottomSheetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout paymentLayout;

    @NonNull
    public final TextView paymentMethod;

    @NonNull
    public final ProgressWheel progress;

    @NonNull
    public final RecyclerView recyclerView;

    private HippoPaymentBottomSheetBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout paymentLayout, @NonNull TextView paymentMethod,
            @NonNull ProgressWheel progress, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.paymentLayout = paymentLayout;
        this.paymentMethod = paymentMethod;
        this.progress = progress;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HippoPaymentBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HippoPaymentBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps the returned View as the sheet root so bind searches the inflated tree. The
        // parent only provides layout parameters, and attachToParent true requires it to be
        // non-null.
        View root = inflater.inflate(R.layout.hippo_payment_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HippoPaymentBottomSheetBinding bind(@NonNull View rootView) {

        int id;
        // Lookups go paymentLayout, payment_method, progress, recyclerView. On the first null, the
        // break leaves id at that view's ID (R.id.progress when only the wheel is absent), and
        // later views are skipped.
        missingId: {
            id = R.id.paymentLayout;
            LinearLayout paymentLayout = rootView.findViewById(id);
            if (paymentLayout == null) {
                break missingId;
            }

            id = R.id.payment_method;
            TextView paymentMethod = rootView.findViewById(id);
            if (paymentMethod == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressWheel progress = rootView.findViewById(id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all four lookups pass; any other root
            // type throws ClassCastException here.
            return new HippoPaymentBottomSheetBinding((LinearLayout) rootView, paymentLayout, paymentMethod,
                    progress, recyclerView);
        }
        // getResourceName converts the failing ID into its name so the message identifies the
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
