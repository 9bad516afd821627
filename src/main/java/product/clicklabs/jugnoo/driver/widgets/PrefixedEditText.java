/*
 * The prefix is drawn in onDraw at the original left padding and never enters the text. The
 * padding grows by the prefix's measured width so typing starts after it.
 */
package product.clicklabs.jugnoo.driver.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An edit field that shows a fixed prefix (a currency symbol) before what is typed. */
public class PrefixedEditText extends AppCompatEditText {

	private String prefix = "";
	private int basePaddingLeft = -1;

	public PrefixedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix == null ? "" : prefix;
		// The padding is captured once so a new prefix replaces the extra width: 16px padding with
		// a 20px prefix gives 36, and a later 30px prefix gives 46, not 66.
		if (basePaddingLeft < 0) {
			basePaddingLeft = getPaddingLeft();
		}
		setPadding(basePaddingLeft + (int) getPaint().measureText(this.prefix), getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!prefix.isEmpty()) {
			canvas.drawText(prefix, getScrollX() + Math.max(basePaddingLeft, 0), getLineBounds(0, null), getPaint());
		}
	}
}
