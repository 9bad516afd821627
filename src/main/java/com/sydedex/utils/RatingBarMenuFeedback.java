package com.sydedex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The feedback menu's rating bar, as a plain view that layouts can hold.
 */
public class RatingBarMenuFeedback extends View {

    public RatingBarMenuFeedback(Context context) {
        super(context);
    }

    public RatingBarMenuFeedback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
