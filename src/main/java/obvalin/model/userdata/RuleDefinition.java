package obvalin.model.userdata;

/**
 * One of the fleet's permission rules (fleet_actions): an action type and whether it is allowed.
 */
public class RuleDefinition {

    private int action_type;
    private int is_allowed = 1;

    public int getActionType() {
        return action_type;
    }

    public boolean isAllowed() {
        return is_allowed == 1;
    }
}
