package product.clicklabs.jugnoo.driver.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Watches a screen's root for the soft keyboard: when the visible part of the window shrinks by
 * more than a quarter of the root's height the keyboard is open. The spacer text view can take the
 * keyboard's height, so the content above it can scroll clear of the keyboard.
 */
public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface KeyBoardStateHandler {
		void keyboardOpened();

		void keyBoardClosed();
	}

	private final View root;
	private final TextView textViewScroll;
	private final KeyBoardStateHandler handler;
	private boolean resizeTextView = true;
	private boolean keyboardOpen;

	public KeyboardLayoutListener(View root, TextView textViewScroll, KeyBoardStateHandler handler) {
		this.root = root;
		this.textViewScroll = textViewScroll;
		this.handler = handler;
	}

	public void setResizeTextView(boolean resizeTextView) {
		this.resizeTextView = resizeTextView;
	}

	@Override
	public void onGlobalLayout() {
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		int hidden = root.getRootView().getHeight() - visible.height();
		boolean open = hidden > root.getRootView().getHeight() / 4;
		if (open == keyboardOpen) {
			return;
		}
		keyboardOpen = open;
		if (resizeTextView && textViewScroll != null) {
			textViewScroll.setHeight(open ? hidden : 0);
		}
		if (open) {
			handler.keyboardOpened();
		} else {
			handler.keyBoardClosed();
		}
	}
}
