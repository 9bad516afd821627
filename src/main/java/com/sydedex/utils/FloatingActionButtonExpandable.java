package com.sydedex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The channel list's new-conversation button, as a plain view that layouts can hold.
 */
public class FloatingActionButtonExpandable extends View {

    public FloatingActionButtonExpandable(Context context) {
        super(context);
    }

    public FloatingActionButtonExpandable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
