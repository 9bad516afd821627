/*
 * Static helpers shared by the SDK's screens: null-tolerant string and number conversion, input
 * validation, file naming, coloured snackbars, keyboard and view wiring, and launching other apps.
 * Most value helpers go through isEmpty, which treats null, blank text and empty collections
 * alike, so callers get "" or a fallback instead of null. Every intent helper sends its intent
 * through start, which turns a missing handler app into an error snackbar. The only mutable state
 * is the click time that isClickable shares across all callers.
 */
package obvalin.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import obvalin.agent.sdk.R;
import com.google.android.gms.maps.model.LatLng;

import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.services.GeanieView;

/**
 * Static helpers the SDK's screens share: values, validation, snackbars, keyboard, views and intents.
 */
public final class Utils {

    /**
     * Minimum gap in milliseconds between clicks that isClickable accepts.
     */
    private static final long CLICK_INTERVAL = 1000;
    /**
     * Shared by every caller of isClickable, so a click on one view blocks clicks on any other for
     * the interval; it starts at 0.
     */
    private static long lastClickTime;

    private Utils() {
    }

    /* ---- values ---- */

    /** Null, a blank string, an empty collection or an empty text view. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof TextView) {
            return get((TextView) value).isEmpty();
        }
        // Any other type, including arrays and maps, counts as having data.
        return false;
    }

    public static boolean hasData(Object value) {
        return !isEmpty(value);
    }

    public static String assign(String value) {
        return value == null ? "" : value;
    }

    /** The value if it has data, else the fallback. */
    public static String assign(String value, String fallback) {
        // Blank counts as empty: assign("  ", "x") gives "x", and a null fallback gives "".
        return hasData(value) ? value : assign(fallback);
    }

    /** The value unless it is empty or equals the marker, else the fallback. */
    public static String assign(String value, String marker, String fallback) {
        // Example: assign("N/A", "N/A", "-") gives "-"; a null marker never matches, so any
        // non-empty value is kept.
        return hasData(value) && !value.equals(marker) ? value : assign(fallback);
    }

    public static int toInt(String value) {
        return toInt(value, 0);
    }

    public static int toInt(String value, int fallback) {
        try {
            // Tries an integer first, then a decimal cut toward zero: "42" gives 42, " 12.9 "
            // gives 12, "-3.7" gives -3, and "1e20" saturates at Integer.MAX_VALUE. Null or "abc"
            // fails both parses and gives the fallback.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (Exception ignored) {
                return fallback;
            }
        }
    }

    public static double toDouble(String value) {
        try {
            // Null, blank and non-numeric text all give 0, so a real 0 can't be told apart from a
            // failed parse; use isNumeric first when that matters.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int compareDouble(double first, double second) {
        // Orders NaN above every number and -0.0 below 0.0, unlike the == and < operators.
        return Double.compare(first, second);
    }

    /** True when the value equals any of the options. */
    public static boolean isOrEqualTo(String value, String... options) {
        for (String option : options) {
            if (option.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static String toCamelCase(String text) {
        if (isEmpty(text)) {
            return assign(text);
        }
        StringBuilder builder = new StringBuilder();
        // Runs of whitespace split words and collapse to one space: "  hELLO   wORLD " becomes
        // "Hello World".
        for (String word : text.trim().split("\\s+")) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(word.substring(0, 1).toUpperCase()).append(word.substring(1).toLowerCase());
        }
        return builder.toString();
    }

    public static String convertToTwoDecimal(double value, Locale locale) {
        // The locale sets the decimal separator: 3.14159 with Locale.GERMANY gives "3,14".
        // DecimalFormat rounds half-even, so 0.125 gives "0.12".
        return new DecimalFormat("0.00", new DecimalFormatSymbols(locale)).format(value);
    }

    public static String getConvertedDate(Locale locale, Date date, String pattern) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state and must not be
        // shared across threads; an invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    public static String getUniqueId() {
        return UUID.randomUUID().toString();
    }

    /* ---- validation ---- */

    public static boolean isEmailValid(String email) {
        return hasData(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isUrlValid(String url) {
        return hasData(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /** An optional leading + and 7 to 15 digits, spaces and dashes aside. */
    public static boolean isValidPhoneNumber(String phone) {
        // Example: "+1 555-123-4567" strips to "+15551234567", a plus and 11 digits, so it passes;
        // parentheses or dots make it fail.
        return hasData(phone) && phone.replaceAll("[\\s-]", "").matches("\\+?\\d{7,15}");
    }

    public static boolean isNumeric(String value) {
        try {
            // Accepts anything Double.parseDouble does, including "1e3", "NaN" and "Infinity";
            // null falls into the catch.
            Double.parseDouble(value.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isJSONValid(String text) {
        if (isEmpty(text)) {
            return false;
        }
        try {
            // An object is tried first, then an array: "[1,2]" fails the first parse and passes
            // the second.
            new JSONObject(text);
        } catch (JSONException e) {
            try {
                new JSONArray(text);
            } catch (JSONException e1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isContainHtml(String text) {
        // (?s) lets the dots cross newlines, and a tag needs a letter after '<' and a closing '>',
        // so "<b>hi</b>" counts but "3 < 5 > 2" does not.
        return hasData(text) && text.matches("(?s).*<\\s*[a-zA-Z][^>]*>.*");
    }

    public static Spanned fromHtml(String text) {
        return Html.fromHtml(assign(text), Html.FROM_HTML_MODE_LEGACY);
    }

    /** Text with its HTML markup taken out. */
    public static String parseText(String text) {
        // Only text that looks like markup is rendered and stripped, so plain text keeps its own
        // spacing, and entities such as "&amp;" stay as typed.
        return isContainHtml(text) ? fromHtml(text).toString().trim() : assign(text);
    }

    /** A red asterisk for a mandatory field's hint. */
    public static String getAsterisk() {
        return " <font color='#E53935'>*</font>";
    }

    /* ---- files ---- */

    public static String fileExt(String path) {
        if (isEmpty(path)) {
            return "";
        }
        // The query is cut first, and a dot before the last slash is ignored: "/a/photo.JPG?v=2"
        // gives "jpg", while "/dir.v1/file" gives "".
        String name = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    public static String getMimeType(String path) {
        // Null when the extension is unknown or empty.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(path));
    }

    public static long getFileSizeinKB(File file) {
        // Whole kilobytes by integer division: 1023 bytes give 0, 2048 give 2.
        return file == null ? 0 : file.length() / 1024;
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /* ---- device ---- */

    /** Battery charge in percent, -1 when unknown. */
    public static int getBatteryLevel(Context context) {
        // Registering a null receiver for the sticky battery broadcast just returns its last
        // intent, without listening for more.
        Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scaled to percent with integer maths: level 45 of scale 50 gives 90.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /** False when called again within a second of the last accepted click. */
    public static boolean isClickable() {
        long now = SystemClock.elapsedRealtime();
        // A rejected click does not move lastClickTime: after a click accepted at 5000 ms, one at
        // 5600 is refused and one at 6000 is accepted.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /* ---- snackbars ---- */

    public static void snackBar(Activity activity, String message) {
        snackBar(activity, message, Codes.SnackBarType.ERROR);
    }

    public static void snackBar(Activity activity, int resId) {
        // Looks the text up through Restring and shows it as an error snackbar.
        snackBar(activity, obvalin.appdata.Restring.getString(activity, resId));
    }

    public static void snackBar(Activity activity, String message, int type) {
        if (activity == null) {
            return;
        }
        // Anchors to android.R.id.content, the root of the activity's own layout.
        snackBar(activity, message, activity.findViewById(android.R.id.content), type);
    }

    /** type: Codes.SnackBarType (error red, success green, message dark). */
    public static void snackBar(Activity activity, String message, View anchor, int type) {
        if (activity == null || anchor == null || isEmpty(message)) {
            return;
        }
        Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_LONG);
        // Any type other than SUCCESS or MESSAGE falls back to the error colour.
        int color = type == Codes.SnackBarType.SUCCESS ? R.color.snackbar_bg_color_success
                : type == Codes.SnackBarType.MESSAGE ? R.color.snackbar_bg_color_message
                : R.color.snackbar_bg_color_error;
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(activity, color));
        // Material's snackbar_text id reaches the message view, so its colour can be set and it
        // can show up to three lines.
        TextView text = view.findViewById(com.google.android.material.R.id.snackbar_text);
        text.setTextColor(ContextCompat.getColor(activity, R.color.white));
        text.setMaxLines(3);
        snackbar.show();
    }

    /* ---- views ---- */

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        // The float overload does the work; without this cast the call would pick the int overload
        // again and recurse into itself.
        return dpToPx(context, (float) dp);
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            // Null entries are skipped, so optional views can be passed as they are.
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /** The view's text, trimmed; "" for none. */
    public static String get(TextView view) {
        return view == null || view.getText() == null ? "" : view.getText().toString().trim();
    }

    public static void setErrorOn(EditText editText, String error) {
        editText.setError(error);
        editText.requestFocus();
    }

    public static void adjustCursor(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /** Keeps emoji and other symbols outside the basic planes out of the field. */
    public static void blockCharacter(EditText editText) {
        // Checks each char of the incoming chunk: a surrogate (half of a character beyond the
        // basic plane, as most emoji are) or an OTHER_SYMBOL rejects the whole chunk by returning
        // "", while null keeps the input unchanged.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        };
        // setFilters replaces any filters set before, such as a maximum length.
        editText.setFilters(new InputFilter[]{filter});
    }

    /** Puts the cursor at the end whenever the field gains focus. */
    public static void bindFocusChangeListener(final EditText editText) {
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                adjustCursor(editText);
            }
        });
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies the window token instead.
        hideSoftKeyboard(activity, view == null ? activity.getWindow().getDecorView() : view);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        showSoftKeyboard(activity, view == null ? activity.getWindow().getDecorView() : view);
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // showSoftInput acts only on a focused view, so focus is requested first.
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** The app's folder for files of the type, created when missing. */
    public static String getDirectory(Constants.FileType fileType) {
        // mkdirs also creates missing parent folders; the absolute path is returned in any case.
        File directory = new File(AppManager.getObvalinDataDir(), fileType.directory);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    /* ---- intents ---- */

    private static void start(Activity activity, Intent intent) {
        // Every intent helper ends here, so a device with no app for the scheme gets an error
        // snackbar instead of an ActivityNotFoundException.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            snackBar(activity, R.string.no_app_found_to_open_the_link);
        }
    }

    public static void openCallDialer(Activity activity, String phone) {
        // A null number gives a bare "tel:" URI. ACTION_DIAL only fills the number in; the user
        // still places the call.
        start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + assign(phone))));
    }

    public static void openMessagingApplication(Activity activity, String phone) {
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + assign(phone))));
    }

    public static void openEmailApp(Activity activity, String subject, String to, String body) {
        // SENDTO with a mailto URI offers only apps that handle email, and the subject and body go
        // along as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + assign(to)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(activity, intent);
    }

    /**
     * Turn-by-turn directions to the point in a navigation app, or the point on a map when none
     * takes navigation requests.
     */
    public static void openNavigationApp(Activity activity, LatLng latLng) {
        if (activity == null || latLng == null) {
            return;
        }
        // Latitude and longitude are joined as Java prints doubles, for example "28.6,77.2".
        String point = latLng.latitude + "," + latLng.longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + point));
        // resolveActivity gives null when no installed app takes google.navigation, so a geo URI
        // with the point as its query is used instead, which drops a pin in any map app.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
        }
        start(activity, intent);
        // the floating bubble over the navigation app brings the driver back (AppManager stops it then)
        if (Settings.canDrawOverlays(activity)) {
            activity.startService(new Intent(activity, GeanieView.class));
        }
    }

    public static void redirectUserToUrl(Activity activity, String url) {
        // A null activity or blank link is ignored. The link is parsed as it is, so one without a
        // scheme may find no app and end in the error snackbar.
        if (activity == null || isEmpty(url)) {
            return;
        }
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
