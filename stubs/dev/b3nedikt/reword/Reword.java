/*
 * Stand-in for dev.b3nedikt:reword (not served by Maven Central). The library sets each view's
 * text again from the (server-updated) resources; this stand-in has no resource interceptor to
 * learn which string each view was inflated with, so it only walks the tree and redraws it.
 */
package dev.b3nedikt.reword;

import android.view.View;
import android.view.ViewGroup;

public final class Reword {

    private Reword() {
    }

    public static void reword(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                reword(group.getChildAt(i));
            }
        }
        view.invalidate();
    }
}
