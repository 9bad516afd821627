package obvalin.model;

import java.util.ArrayList;

import obvalin.model.subtask.Body;

/**
 * One row of a Table custom field: its cells, in column order.
 */
public class BodyList extends ArrayList<Body> {
}
