package obvalin.listener;

import obvalin.model.NewTask;

/**
 * A freelancer task row's answer: accept or decline the task at that position.
 */
public interface OnJobStatusChangedListener {
    void changeJobStatus(boolean isAccept, NewTask task, int position);
}
