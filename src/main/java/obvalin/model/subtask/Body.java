package obvalin.model.subtask;

import com.google.gson.Gson;

/**
 * A cell of a table custom field. val is kept as Gson read it: text, a number, or an object
 * (a location is {add, lat, lng}); getVal(type) gives it as text.
 */
public class Body {

    private String id;
    private String head;
    private Object val;
    private String loc;
    private String editable;
    private transient int position;
    private transient String updatedValue;

    public String getId() {
        return id;
    }

    public String getHead() {
        return head;
    }

    public Object getVal() {
        return val;
    }

    /**
     * The value as text: "" when empty, whole numbers without a fraction ("1.0" as "1"), and
     * objects (a location) as their JSON.
     */
    public String getVal(String type) {
        if (val == null) {
            return "";
        }
        if (val instanceof Number) {
            double number = ((Number) val).doubleValue();
            return number == Math.floor(number) ? String.valueOf((long) number) : String.valueOf(number);
        }
        if (val instanceof String) {
            return (String) val;
        }
        return new Gson().toJson(val);
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getLoc() {
        return loc;
    }

    /**
     * A cell is editable unless the server marks it with editable 0.
     */
    public boolean isEditable() {
        return !"0".equals(editable);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }
}
