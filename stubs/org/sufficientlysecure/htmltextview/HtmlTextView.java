/*
 * Stand-in for org.sufficientlysecure:html-textview (HtmlTextView), which Maven Central doesn't
 * serve. A TextView that shows an HTML string through the framework's own Html parser.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(String html) {
        setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_COMPACT));
    }
}
