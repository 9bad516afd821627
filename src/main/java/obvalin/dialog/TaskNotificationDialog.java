package obvalin.dialog;

import android.os.Bundle;

/**
 * Screens that react when a push changes a task's status (AppManager and the messaging service
 * call them).
 */
public class TaskNotificationDialog {

    public interface Listener {
        /** purpose: the push's flag; backpack: its details. */
        void onTaskStatusChanged(int purpose, Bundle backpack);
    }
}
