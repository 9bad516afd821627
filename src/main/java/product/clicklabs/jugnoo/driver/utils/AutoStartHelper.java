/*
 * Asks the user to exempt the app from battery optimisation. getAutoStartPermission checks with
 * PowerManager whether the package is already exempt and reads a saved flag; only when neither
 * holds does it build a styled, step-by-step message and show it in a non-cancelable dialog. Both
 * of that dialog's buttons store the flag in Prefs, so the prompt appears once per install, and
 * Allow also opens a settings screen through PermissionCommon. A static dialog reference lets a
 * new call replace a dialog still on screen. showAlertPowerSettings is a shorter variant that
 * opens the system battery-optimisation list directly and records its own flag.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;

import product.clicklabs.jugnoo.driver.R;

public class AutoStartHelper {

    /**
     * Preference key set to true once the user presses either button of the app-details dialog;
     * getAutoStartPermission reads it with a default of false, so a missing entry means the user
     * has not been asked yet.
     */
    public static final String SP_APP_DETAILS_BATTERY_OPTIMISATIONS_ASKED = "SP_APP_DETAILS_BATTERY_OPTIMISATIONS_ASKED";
    /**
     * Preference key set to true when the user presses Allow in the power-settings dialog.
     */
    public static final String SP_SETTINGS_BATTERY_OPTIMISATIONS_ASKED = "SP_SETTINGS_BATTERY_OPTIMISATIONS_ASKED";
    private static final String TAG = AutoStartHelper.class.getSimpleName();
    /**
     * Dialog currently shown by showAlertAppDetails, or null; the dialog's dismiss listener clears
     * it, and a new call dismisses it before showing a fresh one.
     */
    private static AlertDialog alertDialog;


    /**
     * Returns at once when the OS already ignores battery optimisation for this package, so an
     * exempt app never sees the prompt. Otherwise the dialog appears only while the asked flag is
     * false.
     */
    public static void getAutoStartPermission(Context context) {

        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isIgnoringBatteryOptimizations(packageName)){
            return;
        }
        if (!Prefs.with(context).getBoolean(SP_APP_DETAILS_BATTERY_OPTIMISATIONS_ASKED, false)) {
            showAlertAppDetails(context);
        }
    }

    /**
     * Builds the message from resource strings in a fixed order: an intro with the bold words for
     * distance and fare calculation, then step 1 (app info route) and step 2 (the
     * battery-optimisation screen, listing all apps), then shows it.
     */
    private static void showAlertAppDetails(final Context context) {

        SpannableStringBuilder ssb1 = new SpannableStringBuilder(context.getString(R.string.home_screen_tv_run_in_background_so_disable_battery_opt));
        SpannableStringBuilder ssbBoldOnePlus1 = new SpannableStringBuilder(context.getString(R.string.home_screen_tv_app_info_battery));
        // Each bold piece is its own builder with a StyleSpan over its full length;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next to it later from taking on the bold
        // style.
        ssbBoldOnePlus1.setSpan(new StyleSpan(Typeface.BOLD), 0, ssbBoldOnePlus1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssbBoldOnePlus2 = new SpannableStringBuilder(context.getString(R.string.home_screen_tv_dont_optimize_battery));
        ssbBoldOnePlus2.setSpan(new StyleSpan(Typeface.BOLD), 0, ssbBoldOnePlus2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssbBoldOnePlus3 = new SpannableStringBuilder(context.getString(R.string.home_screen_tv_allow_background_activity));
        ssbBoldOnePlus3.setSpan(new StyleSpan(Typeface.BOLD), 0, ssbBoldOnePlus3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssbBoldOnePlus4 = new SpannableStringBuilder(context.getString(R.string.home_screen_dialog_tv_ignore_battery_optimization_title));
        ssbBoldOnePlus4.setSpan(new StyleSpan(Typeface.BOLD), 0, ssbBoldOnePlus4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssbBoldDistance = new SpannableStringBuilder(context.getString(R.string.home_screen_tv_distance_small));
        ssbBoldDistance.setSpan(new StyleSpan(Typeface.BOLD), 0, ssbBoldDistance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssbBoldFareCalculation = new SpannableStringBuilder(context.getString(R.string.home_screen_tv_fare_calculation_small));
        ssbBoldFareCalculation.setSpan(new StyleSpan(Typeface.BOLD), 0, ssbBoldFareCalculation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableStringBuilder spanAllApps = new SpannableStringBuilder(context.getString(R.string.home_screen_tv_all_apps));
        spanAllApps.setSpan(new StyleSpan(Typeface.BOLD), 0, spanAllApps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spanAppName = new SpannableStringBuilder(context.getString(R.string.app_name));
        spanAppName.setSpan(new StyleSpan(Typeface.BOLD), 0, spanAppName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The two labels are joined as "label / label" and then bolded as one piece, so the slash
        // in between is bold too.
        String boldTextBatteryOptimisations = context.getString(R.string.home_screen_tv_battery_optimizations)
                .concat(" / ").concat(context.getString(R.string.home_screen_tv_dont_optimize_battery));
        SpannableStringBuilder ssbBoldBatteryOptimisations = new SpannableStringBuilder(boldTextBatteryOptimisations);
        ssbBoldBatteryOptimisations.setSpan(new StyleSpan(Typeface.BOLD), 0, ssbBoldBatteryOptimisations.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Plain strings appended here carry no span and stay regular weight. The spaces are added
        // explicitly because each resource is joined without separators, and the "\n\n" and "\n"
        // breaks lay out the numbered steps and their dash sub-lines.
        ssb1.append(" ").append(ssbBoldDistance).append(" ").append(context.getString(R.string.home_screen_tv_and_small))
                .append(" ").append(ssbBoldFareCalculation).append(" ").append(context.getString(R.string.home_screen_tv_during_the_ride))
                .append(" ").append(context.getString(R.string.home_screen_tv_please_ignore_battery_optimizations))
                .append("\n\n")
                .append("1. ").append(context.getString(R.string.home_screen_tv_go_to)).append(" ").append(ssbBoldOnePlus1).append(" ")
                .append(context.getString(R.string.home_screen_tv_select)).append(" ").append(ssbBoldOnePlus2).append(" ").append(context.getString(R.string.home_screen_tv_and_small)).append(" ").append(ssbBoldOnePlus3)
                .append("\n\n")
                .append("2. ").append(ssbBoldOnePlus4)
                .append("\n").append("- ").append(context.getString(R.string.home_screen_tv_choose)).append(" ").append(spanAllApps).append(" ").append(context.getString(R.string.home_screen_tv_and_find_small)).append(" ").append(spanAppName).append(" ").append(context.getString(R.string.home_screen_tv_app_and_click_small))
                .append("\n").append("- ").append(context.getString(R.string.home_screen_tv_turn_off)).append(" ").append(ssbBoldBatteryOptimisations).append(" ").append(context.getString(R.string.home_screen_tv_for_the_app_small));

        // Dismisses a dialog left from an earlier call so that repeated calls do not stack two
        // copies on screen.
        if (alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
            alertDialog = null;
        }

        // ContextThemeWrapper applies CustomDialogTheme to the dialog without changing the
        // caller's context.
        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme))
                .setTitle(context.getString(R.string.home_screen_dialog_tv_ignore_battery_optimization_title))
                .setMessage(ssb1)
                .setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
                    // Cancel still stores the flag, so declining also stops getAutoStartPermission
                    // from showing the dialog again.
                    Prefs.with(context).save(SP_APP_DETAILS_BATTERY_OPTIMISATIONS_ASKED, true);
                    dialog.dismiss();
                }).setPositiveButton(context.getString(R.string.dialog_allow), (dialog, which) -> {
                    Prefs.with(context).save(SP_APP_DETAILS_BATTERY_OPTIMISATIONS_ASKED, true);
                    // Allow stores the same flag before leaving for settings, so returning to the
                    // app does not bring the prompt back.
                    PermissionCommon.openSettingsScreen(context); dialog.dismiss();
                })
                .setOnDismissListener(dialog -> alertDialog = null)
                .show();
        // Made non-cancelable after show(), so back presses and outside taps cannot close it; only
        // a button closes it, and either button records the flag.
        if (alertDialog != null) {
            alertDialog.setCancelable(false);
        }
    }

    /**
     * Variant with a flatter step list, the default dialog theme and only an Allow button. Because
     * it is non-cancelable, pressing Allow is the only way to close it. It is not stored in
     * alertDialog, so calling it twice shows two dialogs.
     */
    private static void showAlertPowerSettings(final Context context) {
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(context.getString(R.string.home_screen_tv_run_in_background_so_disable_battery_opt));

        SpannableStringBuilder ssbBoldDistance = new SpannableStringBuilder(context.getString(R.string.home_screen_tv_distance_small));
        ssbBoldDistance.setSpan(new StyleSpan(Typeface.BOLD), 0, ssbBoldDistance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssbBoldFareCalculation = new SpannableStringBuilder(context.getString(R.string.home_screen_tv_fare_calculation_small));
        ssbBoldFareCalculation.setSpan(new StyleSpan(Typeface.BOLD), 0, ssbBoldFareCalculation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableStringBuilder spanAllApps = new SpannableStringBuilder(context.getString(R.string.home_screen_tv_all_apps));
        spanAllApps.setSpan(new StyleSpan(Typeface.BOLD), 0, spanAllApps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spanAppName = new SpannableStringBuilder(context.getString(R.string.app_name));
        spanAppName.setSpan(new StyleSpan(Typeface.BOLD), 0, spanAppName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String boldTextBatteryOptimisations = context.getString(R.string.home_screen_tv_battery_optimizations)
                .concat(" / ").concat(context.getString(R.string.home_screen_tv_dont_optimize_battery));
        SpannableStringBuilder ssbBoldBatteryOptimisations = new SpannableStringBuilder(boldTextBatteryOptimisations);
        ssbBoldBatteryOptimisations.setSpan(new StyleSpan(Typeface.BOLD), 0, ssbBoldBatteryOptimisations.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        ssb1.append(" ").append(ssbBoldDistance).append(" ").append(context.getString(R.string.home_screen_tv_and_small))
                .append(" ").append(ssbBoldFareCalculation).append(" ").append(context.getString(R.string.home_screen_tv_during_the_ride))
                .append(" ").append(context.getString(R.string.home_screen_tv_please_ignore_battery_optimizations))
                .append("\n\n")
                .append("1. ").append(context.getString(R.string.home_screen_tv_choose)).append(" ").append(spanAllApps).append(" ").append(context.getString(R.string.home_screen_tv_next_screen_small))
                .append("\n").append("2. ").append(context.getString(R.string.home_screen_tv_and_find_small)).append(" ").append(spanAppName).append(" ").append(context.getString(R.string.home_screen_tv_app_and_click_small))
                .append("\n").append("- ").append(context.getString(R.string.home_screen_tv_turn_off)).append(" ").append(ssbBoldBatteryOptimisations).append(" ").append(context.getString(R.string.home_screen_tv_for_the_app_small));

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.home_screen_dialog_tv_ignore_battery_optimization_title))
                .setMessage(ssb1)
                .setPositiveButton(context.getString(R.string.dialog_allow), (dialog, which) -> {
                    // The flag is saved before the settings screen is launched, so it is recorded
                    // even if starting the activity throws.
                    Prefs.with(context).save(SP_SETTINGS_BATTERY_OPTIMISATIONS_ASKED, true);
                    openPowerSettings(context);
                    dialog.dismiss();
                }).show().setCancelable(false);
    }

    /**
     * Opens the system list of apps' battery-optimisation states rather than this app's own page.
     * The intent is started without FLAG_ACTIVITY_NEW_TASK, so the given context must be an
     * Activity for startActivity to succeed.
     */
    private static void openPowerSettings(Context activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        activity.startActivity(intent);
    }
}
