package obvalin.model.subtask;

import java.util.ArrayList;

import obvalin.model.BodyList;

/**
 * The value of a table custom field: its columns (head) and rows of cells (body), each row in
 * column order.
 */
public class TableData {

    private ArrayList<Head> head;
    private ArrayList<BodyList> body;

    public ArrayList<Head> getHead() {
        return head;
    }

    public ArrayList<BodyList> getBody() {
        return body;
    }
}
