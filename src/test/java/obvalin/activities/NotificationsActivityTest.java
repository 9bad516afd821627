/*
 * Saves two pushes into the app's database, opens the notification inbox, and checks that they are
 * listed newest first. Clearing through the confirm dialog is then expected to empty the list and
 * show the no-notifications message. No server is involved.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import obvalin.agent.sdk.R;
import obvalin.model.AppNotification;

/** The notification inbox opened from the home screen (request 510). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NotificationsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void push(String message) {
        // The message is spliced into the JSON text unescaped, so it must contain no quote or
        // backslash.
        new Gson().fromJson("{\"flag\":2,\"job_id\":5001,\"message\":\"" + message + "\"}", AppNotification.class)
                .saveToDatabase(context);
    }

    @Test
    public void listsTheKeptPushesNewestFirstAndClearsThem() {
        push("New task assigned: City Bakery");
        push("Task updated: Meena Shah");
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvNotificationsList);
        // Measure and layout create the view holders, without which position 0 has no holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getAdapter().getItemCount());
        // The second push saved is the one shown at the top.
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString()
                .startsWith("Task updated"));

        activity.findViewById(R.id.tvClearNotifications).performClick();
        // The clear asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The list view is looked up again and its adapter must now be empty.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvNotificationsList)).getAdapter().getItemCount());
        assertEquals(context.getString(R.string.no_notifications_for_now),
                ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
    }
}
