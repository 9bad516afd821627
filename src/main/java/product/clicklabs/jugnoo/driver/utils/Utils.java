package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.driver.R;

/** Small helpers the screens share. */
public class Utils {

	private static Toast toast;

	public static void showToast(Context context, String message) {
		cancelToast();
		toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	public static int dpToPx(Context context, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	/** Colours the status bar with the given colour resource. */
	public static void setStatusBarColor(int colorRes, Activity activity) {
		activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
	}

	public static void hideSoftKeyboard(Activity activity, View view) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View target = view != null ? view : activity.getCurrentFocus();
		if (manager != null && target != null) {
			manager.hideSoftInputFromWindow(target.getWindowToken(), 0);
		}
	}

	public static void showSoftKeyboard(Activity activity, View view) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null && view != null) {
			view.requestFocus();
			manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** The dialling code the driver last used, else the app's default one. */
	public static String getCountryCode(Context context) {
		return Prefs.with(context).getString("country_code", context.getString(R.string.default_country_code));
	}

	/** A phone number is 6 to 15 digits, the first not a zero. */
	public static boolean validPhoneNumber(String phoneNo) {
		return phoneNo != null && phoneNo.matches("[1-9][0-9]{5,14}");
	}

	/** The number without its country code and anything that is not a digit, at most its last ten digits. */
	public static String retrievePhoneNumberTenChars(String countryCode, String phoneNo) {
		String digits = phoneNo == null ? "" : phoneNo.replaceAll("[^0-9+]", "");
		if (countryCode != null && !countryCode.isEmpty() && digits.startsWith(countryCode)) {
			digits = digits.substring(countryCode.length());
		}
		digits = digits.replace("+", "");
		return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
	}

	public static DecimalFormat getDecimalFormat() {
		return new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
	}

	public static DecimalFormat getDecimalFormat1Decimal() {
		return new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.ENGLISH));
	}

	public static DecimalFormat getDecimalFormatForMoney() {
		return new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.ENGLISH));
	}

	public static String getCurrencySymbol(String currencyCode) {
		try {
			return Currency.getInstance(currencyCode).getSymbol();
		} catch (Exception e) {
			return currencyCode == null ? "" : currencyCode;
		}
	}

	public static String formatCurrencyValue(String currency, double amount, boolean withoutDecimalWhenWhole) {
		DecimalFormat format = withoutDecimalWhenWhole && amount == Math.rint(amount)
				? new DecimalFormat("#0", new DecimalFormatSymbols(Locale.ENGLISH)) : getDecimalFormatForMoney();
		return getCurrencySymbol(currency) + format.format(amount);
	}

	public static String formatCurrencyValue(String currency, double amount) {
		return formatCurrencyValue(currency, amount, true);
	}

	public static String formatCurrencyValue(String currency, String amount) {
		try {
			return formatCurrencyValue(currency, Double.parseDouble(amount));
		} catch (Exception e) {
			return getCurrencySymbol(currency) + amount;
		}
	}

	public static void startForegroundService(Context context, Class<?> serviceClass) {
		Intent intent = new Intent(context, serviceClass);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	public static Spanned fromHtml(String html, Html.TagHandler tagHandler) {
		return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY, null, tagHandler);
	}

	/** The label shown after a distance in the given unit ("km" unless told otherwise), with a leading space. */
	public static String getDistanceUnit(String unit) {
		return " " + (unit == null || unit.isEmpty() ? "km" : unit);
	}

	/** The settings every in-app web page needs: scripts, storage, zoom and fitting to the screen. */
	public static void allWebViewSettings(android.webkit.WebView webView) {
		android.webkit.WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
	}

	/** Opens turn-by-turn navigation to the place in the maps app. */
	public static void openNavigationIntent(Context context, LatLng latLng) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("google.navigation:q=" + latLng.latitude + "," + latLng.longitude));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("Utils", "no app navigates to " + latLng);
		}
	}

	/** A location a mock-location app supplied. */
	public static boolean mockLocationEnabled(android.location.Location location) {
		return location != null && location.isFromMockProvider();
	}

	/** Opens the dialler with the number filled in. */
	public static void openCallIntent(Activity activity, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, android.net.Uri.fromParts("tel", phoneNumber, null));
		try {
			activity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			Log.e("Utils", "no dialler");
		}
	}

	/** The video id of a YouTube link (watch?v=, youtu.be/, embed/), or null when it holds none. */
	public static String getYoutubeId(String url) {
		if (url == null) {
			return null;
		}
		java.util.regex.Matcher matcher = java.util.regex.Pattern
				.compile("(?:youtu\\.be/|[?&]v=|/embed/|/v/|/shorts/)([A-Za-z0-9_-]{11})").matcher(url);
		return matcher.find() ? matcher.group(1) : null;
	}

	/** Opens the link in the app that handles it (the store or video app, else a browser). */
	public static void openAppToPlaystore(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
		} catch (android.content.ActivityNotFoundException e) {
			Log.e("Utils", "no app opens " + url);
		}
	}

	/** Shows this activity over the lock screen and wakes the screen (an incoming request). */
	public static void turnScreenOnAndKeyguardOff(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			activity.setShowWhenLocked(true);
			activity.setTurnScreenOn(true);
		}
		activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	/** Undoes turnScreenOnAndKeyguardOff once the request screen goes. */
	public static void turnScreenOffAndKeyguardOn(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
				activity.setShowWhenLocked(false);
				activity.setTurnScreenOn(false);
			}
			activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
	}

	/** Records an app event (kept in the log; no analytics service here). */
	public static void logFbEvent(String event) {
		Log.i("event", event);
	}

	/** The amount rounded to the money precision (two decimals). */
	public static double currencyPrecision(double amount) {
		return Math.round(amount * 100d) / 100d;
	}

	/** A distance with its unit and no space between, e.g. "3.5km". */
	public static String getKilometersWithOutSpace(double distance, String unit) {
		return getDecimalFormat().format(distance) + (unit == null || unit.isEmpty() ? "km" : unit);
	}
}
