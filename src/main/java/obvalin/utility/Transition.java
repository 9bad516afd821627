/*
 * Starts the SDK's screens with explicit intents, optionally carrying extras, and closes them. The
 * four-argument transit holds the shared logic, and the two shorter overloads delegate to it. With
 * clearStack, an existing instance of the target is reused from the back stack and the calling
 * screen finishes after the start.
 */
package obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import obvalin.agent.sdk.R;

/**
 * Moves between the SDK's screens.
 */
public final class Transition {

    private Transition() {
    }

    public static void startActivity(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }

    public static void transit(Activity activity, Class<?> target, Bundle extras) {
        transit(activity, target, false, extras);
    }

    public static void transit(Activity activity, Class<?> target, boolean clearStack) {
        transit(activity, target, clearStack, null);
    }

    /** With clearStack the target comes back to the top and the current screen closes. */
    public static void transit(Activity activity, Class<?> target, boolean clearStack, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (clearStack) {
            // CLEAR_TOP drops every screen above an existing target, and SINGLE_TOP keeps that
            // instance and hands it the intent through onNewIntent instead of recreating it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
        // Finishing only after startActivity keeps the task from emptying before the target
        // starts.
        if (clearStack) {
            activity.finish();
        }
    }

    public static void transitForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void exit(Activity activity) {
        exit(activity, true);
    }

    /** Closes the screen, sliding it out when animate is set. */
    public static void exit(Activity activity, boolean animate) {
        activity.finish();
        if (animate) {
            // Called right after finish so the slide applies to this closing transition.
            activity.overridePendingTransition(R.anim.tkn_left_in, R.anim.tkn_right_out);
        }
    }
}
