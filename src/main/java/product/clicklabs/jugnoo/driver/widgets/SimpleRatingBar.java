package product.clicklabs.jugnoo.driver.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/** The rating stars of the rating dialogs. */
public class SimpleRatingBar extends AppCompatRatingBar {

	public SimpleRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
