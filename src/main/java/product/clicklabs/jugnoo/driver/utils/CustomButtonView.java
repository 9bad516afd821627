/*
 * A button that always draws in the app's regular face, whichever constructor builds it.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's button, in its regular font. */
public class CustomButtonView extends AppCompatButton {

	public CustomButtonView(Context context) {
		this(context, null);
	}

	public CustomButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The face is set after super, so it replaces any typeface the attributes gave.
		setTypeface(Fonts.mavenRegular(context));
	}
}
