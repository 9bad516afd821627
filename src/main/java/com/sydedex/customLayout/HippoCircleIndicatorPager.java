package com.sydedex.customLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The promotion pager's page indicator, as a plain view that layouts can hold.
 */
public class HippoCircleIndicatorPager extends View {

    public HippoCircleIndicatorPager(Context context) {
        super(context);
    }

    public HippoCircleIndicatorPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
