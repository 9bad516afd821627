/*
 * Reads the custom field, task and edit flag from the saved state if there is one, else from the
 * intent, and parses the field's table JSON into tableData, which the getters expose. Each body
 * row is copied into a BodyList for SubTaskAdapter. Leaving through the back view or the system
 * back button, and saving state, both serialize tableData back into the field's fleet_data. That
 * way edits made on the shared TableData survive recreation and return to the caller as the
 * RESULT_OK extra.
 */
package obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import obvalin.adapter.SubTaskAdapter;
import obvalin.agent.sdk.R;
import obvalin.model.BodyList;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.TableData;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Shows a Table custom field, one row per sub-task, and hands the edited field back to the
 * caller on leaving (the table travels as JSON in the field's fleet_data).
 */
public class SubTaskActivity extends BaseActivity {

    private CustomField customField;
    private Task currentTask;
    private boolean isEditTask;
    private TableData tableData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_sub_task);
        // Saved state wins over the intent, so a recreated screen resumes with the table as it was
        // serialized in onSaveInstanceState rather than the one first passed in; both bundles use
        // the same keys.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        customField = bundle.getParcelable(CustomField.class.getName());
        currentTask = bundle.getParcelable(Task.class.getName());
        isEditTask = bundle.getBoolean("is_edit_task");
        // The JSON to parse is chosen by Utils.assign from fleet_data and data. When Gson yields
        // null, no adapter is set and nothing is written back on leaving.
        tableData = new Gson().fromJson(Utils.assign(customField.getFleet_data(), customField.getData()), TableData.class);
        ((TextView) findViewById(R.id.tvTitle)).setText(customField.getLabelName(this));
        findViewById(R.id.llBack).setOnClickListener(v -> performBackAction());
        List<BodyList> rows = new ArrayList<>();
        if (tableData != null && tableData.getBody() != null) {
            for (List<Body> row : tableData.getBody()) {
                BodyList bodyList = new BodyList();
                bodyList.addAll(row);
                rows.add(bodyList);
            }
        }
        RecyclerView rvSubTasks = findViewById(R.id.rvSubTasks);
        rvSubTasks.setLayoutManager(new LinearLayoutManager(this));
        // Without a parsed table the list gets no adapter and stays empty.
        if (tableData != null)
            rvSubTasks.setAdapter(new SubTaskAdapter(this, rows, tableData.getHead(), isEditTask));
    }

    public CustomField getCurrentTaskCustomField() {
        return customField;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    public TableData getSubTasks() {
        return tableData;
    }

    public void performBackAction() {
        // The JSON is rewritten only when a table was parsed; otherwise fleet_data goes back
        // unchanged.
        if (tableData != null)
            customField.setFleet_data(new Gson().toJson(tableData));
        Intent returnIntent = new Intent();
        returnIntent.putExtra(CustomField.class.getName(), customField);
        setResult(Activity.RESULT_OK, returnIntent);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The same three keys the intent uses are written here, so onCreate can read either source
        // the same way.
        outState.putParcelable(Task.class.getName(), currentTask);
        if (tableData != null)
            customField.setFleet_data(new Gson().toJson(tableData));
        outState.putParcelable(CustomField.class.getName(), customField);
        outState.putBoolean("is_edit_task", isEditTask);
        super.onSaveInstanceState(outState);
    }
}
