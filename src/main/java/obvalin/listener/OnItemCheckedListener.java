package obvalin.listener;

/**
 * A list-with-choice dialog's answer: the picked position and its text, or cancel.
 */
public interface OnItemCheckedListener {
    void onCancel();

    void onItemChecked(int position, String text);
}
