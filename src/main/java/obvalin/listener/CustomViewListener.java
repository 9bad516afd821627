package obvalin.listener;

import android.view.View;

import obvalin.model.Task;

/**
 * What a custom-field view asks of the screen that hosts it (the task screen or the edit-task
 * screen): the task, where picker and scanner results go back, and in-flight uploads.
 */
public interface CustomViewListener {

    void increaseHitCount(String message, String uniqueId, int fieldType);

    void decreaseHitCount(String uniqueId);

    void setCustomFieldPosition(int position);

    void setConditionalItemPosition(int parentPosition, int childPosition, int itemPosition);

    void stopPlayer();

    void onTaskDeleted(String message);

    Task getCurrentTask();

    void setBarcodeRequestCode(int requestCode);

    void setBarcodeView(View view);

    void scanBarcodePopup(String message);

    void openAddCaptionsActivity(String image, int requestCode);

    void deleteCustomFieldImage(int position);

    void deleteCustomFieldDocument(int position);

    void deleteConditionalCustomFieldDocument(int parentPosition, int childPosition, int itemPosition, int position);

    void deleteConditionalCustomFieldImage(int parentPosition, int childPosition, int itemPosition, int position);
}
