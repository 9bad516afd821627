package obvalin.listener;

import obvalin.model.Task;

/**
 * Told whether the OTP asked before a task status change was verified.
 */
public interface OtpListener {
    void onOtpSuccess(Task task);

    void onOtpFailure();
}
