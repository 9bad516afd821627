/*
 * Adds only constructors, so it acts as a plain AutoCompleteTextView, suggesting after two typed
 * characters by default.
 */
package com.sydedex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An auto-complete text field.
 */
public class InstantAutoComplete extends AutoCompleteTextView {

    public InstantAutoComplete(Context context) {
        super(context);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
