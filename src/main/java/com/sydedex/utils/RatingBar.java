package com.sydedex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The feedback dialog's rating bar, as a plain view that layouts can hold.
 */
public class RatingBar extends View {

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
