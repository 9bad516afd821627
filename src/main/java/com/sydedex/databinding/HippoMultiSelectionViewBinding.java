/*
 * Binds the hippo_multi_selection_view layout, rooted at a LinearLayout, to nine fields: a message
 * row (user image, name, time, message text, background container), a RecyclerView, a select
 * Button and a RelativeLayout. The inflate overloads inflate the layout and pass its root to bind.
 * bind finds each child by ID and builds the binding only when all are present. mainRoot is not
 * looked up; it is the root itself, so mainRoot and getRoot() return the same object.
 */
package com.sydedex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydedex.R;
import com.sydedex.utils.MyTextView;

public final class HippoMultiSelectionViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout llMessageBgLeft;

    @NonNull
    public final LinearLayout mainRoot;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RelativeLayout rootRight;

    @NonNull
    public final Button selectBtn;

    @NonNull
    public final MyTextView tvMsg;

    @NonNull
    public final TextView tvTime;

    @NonNull
    public final TextView tvUserName;

    @NonNull
    public final ImageView userImage;

    private HippoMultiSelectionViewBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout llMessageBgLeft, @NonNull LinearLayout mainRoot,
            @NonNull RecyclerView recyclerView, @NonNull RelativeLayout rootRight, @NonNull Button selectBtn,
            @NonNull MyTextView tvMsg, @NonNull TextView tvTime, @NonNull TextView tvUserName,
            @NonNull ImageView userImage) {
        this.rootView = rootView;
        this.llMessageBgLeft = llMessageBgLeft;
        this.mainRoot = mainRoot;
        this.recyclerView = recyclerView;
        this.rootRight = rootRight;
        this.selectBtn = selectBtn;
        this.tvMsg = tvMsg;
        this.tvTime = tvTime;
        this.tvUserName = tvUserName;
        this.userImage = userImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HippoMultiSelectionViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HippoMultiSelectionViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets the parent only for layout parameters and returns the layout root
        // itself, which is added by hand below. With attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.hippo_multi_selection_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HippoMultiSelectionViewBinding bind(@NonNull View rootView) {

        int id;
        // Each miss breaks to the exception with id set to the missing view's ID. For example, a
        // layout lacking select_Btn fails after recyclerView and root_right were found, and tvMsg
        // onward are not searched.
        missingId: {
            id = R.id.llMessageBgLeft;
            LinearLayout llMessageBgLeft = rootView.findViewById(id);
            if (llMessageBgLeft == null) {
                break missingId;
            }

            // The root doubles as mainRoot. This cast sits between the lookups, so a root that is
            // not a LinearLayout raises ClassCastException right after llMessageBgLeft is found,
            // before recyclerView is searched and without the missing-view message.
            LinearLayout mainRoot = (LinearLayout) rootView;

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.root_right;
            RelativeLayout rootRight = rootView.findViewById(id);
            if (rootRight == null) {
                break missingId;
            }

            id = R.id.select_Btn;
            Button selectBtn = rootView.findViewById(id);
            if (selectBtn == null) {
                break missingId;
            }

            id = R.id.tvMsg;
            // findViewById is generic, so the cast to MyTextView happens on assignment. If the
            // view with ID tvMsg is of another class, this line throws ClassCastException instead
            // of reaching the null check.
            MyTextView tvMsg = rootView.findViewById(id);
            if (tvMsg == null) {
                break missingId;
            }

            id = R.id.tvTime;
            TextView tvTime = rootView.findViewById(id);
            if (tvTime == null) {
                break missingId;
            }

            id = R.id.tvUserName;
            TextView tvUserName = rootView.findViewById(id);
            if (tvUserName == null) {
                break missingId;
            }

            id = R.id.user_image;
            ImageView userImage = rootView.findViewById(id);
            if (userImage == null) {
                break missingId;
            }

            return new HippoMultiSelectionViewBinding((LinearLayout) rootView, llMessageBgLeft,
                    mainRoot, recyclerView, rootRight, selectBtn, tvMsg, tvTime, tvUserName, userImage);
        }
        // The message carries the resource name of whichever ID was last assigned before the
        // break, resolved through the root view's Resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
