package com.sydedex.utils.loadingBox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The SDK's loading spinner, as a plain view that layouts can hold.
 */
public class ProgressWheel extends View {

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
