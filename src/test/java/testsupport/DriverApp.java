/*
 * Runs the app from a console, step by step, under Robolectric. main passes the port from its
 * first argument (0 if none) through a system property, runs walk through JUnit so the Robolectric
 * runner sets up Android, prints any failure trace and exits with 0 or 1. walk starts the server
 * and points the app at it. It then loops on the operator screen and on the login screen until
 * each one finishes. Each pass prints the visible texts, reads input from stdin, clicks, waits for
 * the result and prints any alert or toast. It ends by printing the driver home.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.EnterOperatorActivity;
import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import product.clicklabs.jugnoo.driver.utils.Prefs;

/**
 * The start command (README): starts the backend stand-in, runs the app from its launcher under
 * Robolectric and prints each screen, asking on the console for what the driver types.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DriverApp {

    /**
     * One reader on stdin is shared by every question.
     */
    private static final BufferedReader IN = new BufferedReader(new InputStreamReader(System.in));

    public static void main(String[] args) throws Exception {
        // walk reads this property; 0 asks for a free port.
        System.setProperty("driver.port", args.length > 0 ? args[0] : "0");
        Result result = JUnitCore.runClasses(DriverApp.class);
        result.getFailures().forEach(f -> System.out.println("Stopped: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Gives the fallback when input has ended (null) or the line is blank; other answers come back
     * trimmed.
     */
    private static String ask(String question, String fallback) throws Exception {
        System.out.print(question + " [" + fallback + "]: ");
        String line = IN.readLine();
        System.out.println();
        return line == null || line.trim().isEmpty() ? fallback : line.trim();
    }

    private static void print(String title, View root) {
        System.out.println("---- " + title + " ----");
        printViews(root);
    }

    private static void printViews(View view) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView, including buttons and edit fields, prints its text; an empty edit field
        // prints its hint in brackets.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + text
                    + (view instanceof EditText && text.length() == 0 && hint != null ? "(" + hint + ")" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * ProgressDialog extends AlertDialog, so it is excluded to keep a loading spinner from
     * counting as an alert.
     */
    private static boolean alertShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.AlertDialog && !(dialog instanceof android.app.ProgressDialog)
                && dialog.isShowing();
    }

    /**
     * The alert is dismissed after printing, so the next alertShowing check does not see it again.
     */
    private static void printAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (alertShowing()) {
            System.out.println("  (alert) " + shadowOf((android.app.AlertDialog) dialog).getMessage());
            dialog.dismiss();
        }
    }

    /**
     * Takes the next intent started by the activity and builds the activity it names.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void walk() throws Exception {
        BackendServer server = BackendServer.create(new File("stubs/server/data"))
                .start(Integer.parseInt(System.getProperty("driver.port")));
        System.out.println("Backend stand-in on " + server.url());
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Prefs.with(app).save("customServer", server.url());
        app.initializeServerURLAndRestClient(app);

        EnterOperatorActivity operator = Robolectric.buildActivity(EnterOperatorActivity.class).setup().get();
        // Repeats until a code is accepted and the operator screen finishes.
        while (!operator.isFinishing()) {
            print("Operator code (launcher)", operator.getWindow().getDecorView());
            ((EditText) operator.findViewById(R.id.etOperatorCode)).setText(ask("Operator code", "TOLEKA"));
            operator.findViewById(product.driver.toleka.R.id.bSubmit).performClick();
            Backend.await(() -> operator.isFinishing() || alertShowing());
            printAlert();
        }

        DriverSplashActivity splash = next(operator, DriverSplashActivity.class);
        // Either the splash finishes on its own or it shows the login fragment.
        Backend.await(() -> splash.isFinishing()
                || splash.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null);
        while (!splash.isFinishing()) {
            // The condition already holds, so this only idles the main looper once before
            // printing.
            Backend.await(() -> true);
            print("Login", splash.getWindow().getDecorView());
            ((EditText) splash.findViewById(R.id.edtPhoneNo)).setText(ask("Phone number", "5551234567"));
            splash.findViewById(R.id.btnLogin).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            // The confirm dialog is pressed only if the latest dialog is showing and has that
            // button; otherwise the loop goes on to print any alert or toast.
            if (confirm != null && confirm.isShowing() && confirm.findViewById(R.id.btnDialogFirst) != null) {
                print("Confirm", confirm.getWindow().getDecorView());
                confirm.findViewById(R.id.btnDialogFirst).performClick();
                Backend.await(() -> splash.isFinishing() || alertShowing());
            }
            printAlert();
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
                // Reset so the same toast is not printed again on the next pass.
                ShadowToast.reset();
            }
        }

        // The splash has finished, so the home activity is built from the intent it started.
        Activity home = next(splash, product.clicklabs.jugnoo.driver.HomeActivity.class);
        print("Driver home", home.getWindow().getDecorView());
        server.stop();
    }
}
