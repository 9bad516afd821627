package product.clicklabs.jugnoo.driver.utils;

import android.os.CountDownTimer;

import java.util.Locale;

/**
 * A count-down that tells its operation the time left (whole seconds, or mm:ss) with the share of
 * the span that has passed, and switches the layout when the time is up.
 */
public class CustomCountDownTimer extends CountDownTimer {

	public interface DownTimerOperation {
		void updateCounterView(String text, double progress);

		void swictchLayout();
	}

	private final long millisInFuture;
	private final boolean inSeconds;
	private final DownTimerOperation operation;

	public CustomCountDownTimer(long millisInFuture, long countDownInterval, boolean inSeconds,
								DownTimerOperation operation) {
		super(millisInFuture, countDownInterval);
		this.millisInFuture = millisInFuture;
		this.inSeconds = inSeconds;
		this.operation = operation;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		long seconds = (millisUntilFinished + 999) / 1000;
		String text = inSeconds ? String.valueOf(seconds)
				: String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
		operation.updateCounterView(text, 100.0 * (millisInFuture - millisUntilFinished) / millisInFuture);
	}

	@Override
	public void onFinish() {
		operation.swictchLayout();
	}
}
