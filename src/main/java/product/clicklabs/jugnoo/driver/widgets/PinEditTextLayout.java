/*
 * The boxes are gathered once in the constructor. Each box gets a TextWatcher that trims input and
 * advances focus, and a key listener that steps back. Both paths report getOtp, the concatenation
 * of every box.
 */
package product.clicklabs.jugnoo.driver.widgets;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the one-character EditText boxes inside a LinearLayout into one PIN field: typing moves to
 * the next box, delete on an empty box moves back, and every change reports the whole PIN.
 */
public class PinEditTextLayout {

	public interface Callback {
		void onOtpChanged(String otp, EditText editText);
	}

	private final List<EditText> boxes = new ArrayList<>();
	private final Callback callback;

	public PinEditTextLayout(LinearLayout container, Callback callback) {
		this.callback = callback;
		// Only direct EditText children count, so index is a position in boxes, not in the
		// container.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof EditText) {
				boxes.add((EditText) container.getChildAt(i));
			}
		}
		for (int i = 0; i < boxes.size(); i++) {
			final int index = i;
			final EditText box = boxes.get(i);
			box.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// A second character typed into a filled box keeps only the newest one. The
					// delete re-enters this method with length 1, which then moves focus on and
					// reports, so returning here avoids a double report.
					if (s.length() > 1) {
						s.delete(0, s.length() - 1);
						return;
					}
					if (s.length() == 1 && index + 1 < boxes.size()) {
						boxes.get(index + 1).requestFocus();
					}
					// This also fires when a box is cleared, so the OTP reported may be shorter
					// than the number of boxes.
					PinEditTextLayout.this.callback.onOtpChanged(getOtp(), box);
				}
			});
			box.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only an already empty box steps back; otherwise the EditText deletes its own
					// character.
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
							&& box.getText().length() == 0 && index > 0) {
						boxes.get(index - 1).requestFocus();
						boxes.get(index - 1).setText("");
						return true;
					}
					return false;
				}
			});
		}
	}

	private String getOtp() {
		StringBuilder otp = new StringBuilder();
		for (EditText box : boxes) {
			otp.append(box.getText());
		}
		return otp.toString();
	}

	public void setTypeface(Typeface typeface) {
		for (EditText box : boxes) {
			box.setTypeface(typeface);
		}
	}

	public void requestFocus() {
		for (EditText box : boxes) {
			if (box.getText().length() == 0) {
				box.requestFocus();
				return;
			}
		}
		if (!boxes.isEmpty()) {
			boxes.get(boxes.size() - 1).requestFocus();
		}
	}
}
