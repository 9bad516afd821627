package obvalin.model.subtask;

import obvalin.utility.Utils;

/**
 * A column of a table custom field: its label, type ("text", "number", "location", "status",
 * ...), and whether the agent may or must fill it.
 */
public class Head {

    private String id;
    private String label;
    private String display_name;
    private String type;
    private String arth;
    private String show;
    private String app_side;
    private String required;
    private String editable;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getType() {
        return type;
    }

    public String getArth() {
        return arth;
    }

    public String getShow() {
        return show;
    }

    public int getApp_side() {
        return Utils.toInt(app_side);
    }

    public String getRequired() {
        return required;
    }

    public boolean isMandatory() {
        return Utils.toInt(required) == 1;
    }

    /**
     * Columns filled on the agent's side (app_side 1) are editable unless the column says
     * otherwise.
     */
    public boolean isEditable() {
        return editable == null ? getApp_side() == 1 : Utils.toInt(editable) == 1;
    }
}
