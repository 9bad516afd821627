package obvalin.appdata;

import android.content.Context;

import obvalin.model.userdata.RuleDefinition;

/**
 * What the fleet lets the agent do, read from the permission rules saved at login
 * (Dependencies.saveActionType). An action with no rule is allowed.
 */
public final class AccessControl {

    static final int CREATE_TASK = 1;
    static final int CREATE_UNASSIGNED_TASK = 2;
    static final int UPDATE_TASK = 3;
    static final int CHANGE_JOB_STATUS = 4;
    static final int UPDATE_CUSTOM_FIELD = 5;
    static final int READ_SCHEDULE = 6;
    static final int UPDATE_SCHEDULE = 7;

    private AccessControl() {
    }

    private static boolean isAllowed(Context context, int actionType) {
        RuleDefinition rule = Dependencies.getActionType(context).getMapActionType().get(actionType);
        return rule == null || rule.isAllowed();
    }

    public static boolean isCreateTask(Context context) {
        return isAllowed(context, CREATE_TASK);
    }

    public static boolean isCreateUnassignedTask(Context context) {
        return isAllowed(context, CREATE_UNASSIGNED_TASK);
    }

    public static boolean isUpdateTask(Context context) {
        return isAllowed(context, UPDATE_TASK);
    }

    public static boolean isChangeJobStatus(Context context) {
        return isAllowed(context, CHANGE_JOB_STATUS);
    }

    public static boolean isUpdateCustomField(Context context) {
        return isAllowed(context, UPDATE_CUSTOM_FIELD);
    }

    public static boolean isReadSchedule(Context context) {
        return isAllowed(context, READ_SCHEDULE);
    }

    /** Only a schedule that is open for editing can be changed. */
    public static boolean isUpdateSchedule(Context context, boolean isEditable) {
        return isEditable && isAllowed(context, UPDATE_SCHEDULE);
    }
}
