/*
 * A TextView with only the two constructors, including the one XML inflation needs.
 */
package com.sydedex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The chat's message text view.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
