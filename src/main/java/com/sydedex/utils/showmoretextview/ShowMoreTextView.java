package com.sydedex.utils.showmoretextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for text that can be shown in full.
 */
public class ShowMoreTextView extends TextView {

    public ShowMoreTextView(Context context) {
        super(context);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
