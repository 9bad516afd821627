/*
 * Lists what must still be filled in, inside a non-cancelable alert. The message comes first, then
 * a scrollable list built in code from the groups added to Builder. Each group becomes a bulleted
 * title line, which may be clickable, followed by its items as indented sub-bullets. Builder
 * collects the groups in order, and the private constructor turns them into views once. OK closes
 * the dialog and calls the optional listener with a null bundle.
 */
package obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;

/**
 * Tells which fields must still be filled before a status change: a message, then each added group
 * as a bulleted line with its items as sub-bullets. OK closes it and tells the listener.
 */
public class TaskMandatoryFieldsDialog {

    private final android.app.AlertDialog dialog;

    private TaskMandatoryFieldsDialog(final Builder builder) {
        Activity activity = builder.activity;
        // Sets the base padding to 16 dp in pixels. At a density of 2.0 this is 32 px, used for
        // the list's sides and for the sub-item indent.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Half padding on top and none at the bottom. At a density of 2.0 this gives 32 px on the
        // sides and 16 px on top.
        list.setPadding(pad, pad / 2, pad, 0);
        for (Group group : builder.groups) {
            TextView tvTitle = new TextView(activity);
            // Each title line is the bullet, a space, then the title. With the default bullet, a
            // group titled "Photos" reads "* Photos".
            tvTitle.setText(builder.itemBullet + " " + group.title);
            // Only title lines get the group's click listener; item lines get none.
            tvTitle.setOnClickListener(group.onClickListener);
            list.addView(tvTitle);
            for (String item : group.items) {
                TextView tvItem = new TextView(activity);
                // Each item line is the sub-bullet, a space, then the item. With the defaults,
                // "Front view" reads "- Front view".
                tvItem.setText(builder.subItemBullet + " " + item);
                // Left padding of one pad indents each item under its title.
                tvItem.setPadding(pad, 0, 0, 0);
                list.addView(tvItem);
            }
        }
        // A ScrollView may hold only one child, so the vertical LinearLayout wraps all the lines.
        // A long list then scrolls instead of pushing the OK button off screen.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(list);
        dialog = new android.app.AlertDialog.Builder(activity)
                .setMessage(builder.message)
                .setView(scrollView)
                .setCancelable(false)
                .setPositiveButton(Restring.getString(activity, R.string.ok_text), (d, which) -> {
                    // The listener is optional. OK always closes the dialog, because AlertDialog
                    // dismisses itself after a button click.
                    if (builder.listener != null) {
                        builder.listener.performPostAlertAction(null);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface Listener {
        void performPostAlertAction(Bundle backpack);
    }

    /**
     * One title line plus its sub-items and the optional click handler for the title.
     */
    private static class Group {
        private final String title;
        private final String[] items;
        private final View.OnClickListener onClickListener;

        private Group(String title, String[] items, View.OnClickListener onClickListener) {
            this.title = title;
            // A null items array becomes an empty one, so the constructor's item loop needs no
            // null check. A title-only group shows just its title line.
            this.items = items == null ? new String[0] : items;
            this.onClickListener = onClickListener;
        }
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Groups are shown in the order add() was called. Duplicate titles are kept as separate
         * groups.
         */
        private final List<Group> groups = new ArrayList<>();
        private String message = "";
        /**
         * Default bullets are '*' for titles and '-' for items. Both can be changed before
         * build().
         */
        private char itemBullet = '*';
        private char subItemBullet = '-';
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Title-only overload: no sub-items and no click handler.
         */
        public Builder add(String title) {
            return add(title, null, null);
        }

        /**
         * Overload with sub-items but no click handler on the title.
         */
        public Builder add(String title, String[] items) {
            return add(title, items, null);
        }

        public Builder add(String title, String[] items, View.OnClickListener onClickListener) {
            groups.add(new Group(title, items, onClickListener));
            return this;
        }

        public Builder itemBullet(char itemBullet) {
            this.itemBullet = itemBullet;
            return this;
        }

        public Builder subItemBullet(char subItemBullet) {
            this.subItemBullet = subItemBullet;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public TaskMandatoryFieldsDialog build() {
            return new TaskMandatoryFieldsDialog(this);
        }
    }
}
