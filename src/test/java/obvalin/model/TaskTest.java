/*
 * Builds tasks from JSON with Gson and checks Task's status rules: the next positive and negative
 * status, whether the negative button shows, editability and required state, and completion. Every
 * task built here carries the same single custom field, "seal", marked required, app-side and
 * before-start. The field rules therefore change only with status and options.
 */
package obvalin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import obvalin.appdata.Constants.TaskStatus;

/** The rules that pick a task's next status (its positive and negative buttons) from its status and template options. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TaskTest {

    /** A task as the server sends it: status, taxi flag and the template's app options ("label=value"). */
    private static Task task(TaskStatus status, boolean taxi, String... options) {
        // Each "label=value" option becomes one object in app_optional_fields, joined by commas
        // after the first. For example, ("accept=1", "arrived=1") gives two objects, both with
        // value "1".
        StringBuilder fields = new StringBuilder();
        for (String option : options) {
            String[] kv = option.split("=");
            fields.append(fields.length() == 0 ? "" : ",")
                    .append("{\"label\":\"").append(kv[0]).append("\",\"value\":\"").append(kv[1]).append("\"}");
        }
        // The status goes in as its wire value and the taxi flag as vertical "1" or "0", both as
        // JSON strings.
        return new Gson().fromJson("{\"job_id\":1,\"job_status\":\"" + status.value + "\",\"vertical\":\"" + (taxi ? 1 : 0)
                + "\",\"fields\":{\"app_optional_fields\":[" + fields + "],\"custom_field\":["
                + "{\"label\":\"seal\",\"data_type\":\"Text\",\"required\":\"1\",\"app_side\":\"1\",\"before_start\":\"1\"}]}}", Task.class);
    }

    @Test
    public void taskPositiveFlowFollowsTheAcceptOptionAndTheArriveStep() {
        // With no options an assigned task moves to acknowledged. accept=1 makes it accepted, and
        // accept=2 jumps straight to started.
        assertEquals(TaskStatus.ACKNOWLEDGED, task(TaskStatus.ASSIGNED, false).getNextPositiveStatus());
        assertEquals(TaskStatus.ACCEPTED, task(TaskStatus.ASSIGNED, false, "accept=1").getNextPositiveStatus());
        assertEquals(TaskStatus.STARTED, task(TaskStatus.ASSIGNED, false, "accept=2").getNextPositiveStatus());
        assertEquals(TaskStatus.STARTED, task(TaskStatus.ACKNOWLEDGED, false).getNextPositiveStatus());
        assertEquals(TaskStatus.SUCCESSFUL, task(TaskStatus.STARTED, false).getNextPositiveStatus());
        // arrived=1 adds an arrived step between started and successful. A successful task has no
        // next step, so NONE is returned.
        assertEquals(TaskStatus.ARRIVED, task(TaskStatus.STARTED, false, "arrived=1").getNextPositiveStatus());
        assertEquals(TaskStatus.SUCCESSFUL, task(TaskStatus.ARRIVED, false, "arrived=1").getNextPositiveStatus());
        assertEquals(TaskStatus.NONE, task(TaskStatus.SUCCESSFUL, false).getNextPositiveStatus());
    }

    @Test
    public void taxiArrivesBeforeStartingFromEveryAcceptMode() {
        // A taxi still acknowledges first with no options. With accept=2, and from accepted or
        // acknowledged, it goes to arrived, and from arrived to started.
        assertEquals(TaskStatus.ACKNOWLEDGED, task(TaskStatus.ASSIGNED, true).getNextPositiveStatus());
        assertEquals(TaskStatus.ARRIVED, task(TaskStatus.ASSIGNED, true, "accept=2").getNextPositiveStatus());
        assertEquals(TaskStatus.ARRIVED, task(TaskStatus.ACCEPTED, true).getNextPositiveStatus());
        assertEquals(TaskStatus.ARRIVED, task(TaskStatus.ACKNOWLEDGED, true).getNextPositiveStatus());
        assertEquals(TaskStatus.STARTED, task(TaskStatus.ARRIVED, true).getNextPositiveStatus());
        assertEquals(TaskStatus.SUCCESSFUL, task(TaskStatus.STARTED, true).getNextPositiveStatus());
    }

    @Test
    public void negativeButtonDeclinesCancelsOrFailsUnlessTheTemplateHidesIt() {
        // accept=1 lets the agent decline and accept=2 lets them cancel. The button is hidden when
        // cancel_btn=1 is set or when no accept option is given.
        assertEquals(TaskStatus.DECLINED, task(TaskStatus.ASSIGNED, false, "accept=1").getNextNegativeStatus());
        assertEquals(TaskStatus.CANCELED, task(TaskStatus.ASSIGNED, false, "accept=2").getNextNegativeStatus());
        assertFalse(task(TaskStatus.ASSIGNED, false, "accept=2", "cancel_btn=1").isNegativeButtonEnable());
        assertFalse(task(TaskStatus.ASSIGNED, false).isNegativeButtonEnable());
        assertEquals(TaskStatus.CANCELED, task(TaskStatus.ACCEPTED, false).getNextNegativeStatus());
        // Started fails by default but cancels while an arrived step is still ahead, and
        // failed_btn=1 leaves no negative status. An arrived taxi cancels while an arrived
        // non-taxi fails.
        assertEquals(TaskStatus.FAILED, task(TaskStatus.STARTED, false).getNextNegativeStatus());
        assertEquals(TaskStatus.CANCELED, task(TaskStatus.STARTED, false, "arrived=1").getNextNegativeStatus());
        assertEquals(TaskStatus.NONE, task(TaskStatus.STARTED, false, "failed_btn=1").getNextNegativeStatus());
        assertEquals(TaskStatus.FAILED, task(TaskStatus.ARRIVED, false).getNextNegativeStatus());
        assertEquals(TaskStatus.CANCELED, task(TaskStatus.ARRIVED, true).getNextNegativeStatus());
        assertEquals(TaskStatus.FAILED, task(TaskStatus.STARTED, true).getNextNegativeStatus());
    }

    @Test
    public void fieldsAreEditableOnlyInTheirStepAndRequiredOnlyThere() {
        // Whole-task editability follows the step. Started is editable unless arrived=1 adds a
        // later step, in which case arrived is editable instead. An arrived taxi is not editable.
        assertTrue(task(TaskStatus.STARTED, false).isEditable());
        assertFalse(task(TaskStatus.STARTED, false, "arrived=1").isEditable());
        assertTrue(task(TaskStatus.ARRIVED, false, "arrived=1").isEditable());
        assertFalse(task(TaskStatus.ARRIVED, true).isEditable());

        // the template's before-start field: open (and required while empty) until the task starts
        Task assigned = task(TaskStatus.ASSIGNED, false, "accept=2");
        CustomField seal = assigned.getFields().getCustom_field().get(0);
        // The before-start field is open and shown as required on an assigned task. It is closed
        // once the task has started and stays closed after success.
        assertTrue(assigned.isEditable(seal, false));
        assertTrue(assigned.isShowRequired(seal, false));
        Task started = task(TaskStatus.STARTED, false);
        assertFalse(started.isEditable(started.getFields().getCustom_field().get(0), false));
        assertFalse(started.isShowRequired(started.getFields().getCustom_field().get(0), false));
        Task done = task(TaskStatus.SUCCESSFUL, false);
        assertTrue(done.isCompleted());
        assertFalse(done.isEditable(done.getFields().getCustom_field().get(0), false));
    }
}
