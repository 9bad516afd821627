/*
 * A plain View subclass that adds no behavior; its four constructors forward to the matching View
 * constructors so it can be created in code or inflated from XML layouts.
 */
package obvalin.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class CustomLinearView extends View {
    public CustomLinearView(final Context context) {
        super(context);
    }

    public CustomLinearView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomLinearView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * The four-argument View constructor exists only from API level 21.
     */
    public CustomLinearView(final Context context, final AttributeSet attributeSet, final int defStyle, final int defRes) {
        super(context, attributeSet, defStyle, defRes);
    }
}
