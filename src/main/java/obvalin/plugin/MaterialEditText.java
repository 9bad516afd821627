package obvalin.plugin;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a floating label (shown as its hint) and a character limit, as used by the
 * sign-up template, Stripe and table fields.
 */
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatingLabelText(CharSequence label) {
        setHint(label);
    }

    public void setMaxCharacters(int maxCharacters) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCharacters)});
    }
}
