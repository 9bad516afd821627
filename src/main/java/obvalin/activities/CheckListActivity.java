/*
 * Shows a custom field's checklist in a list and hands the edited field back to the caller as the
 * activity result. onCreate runs init, which restores the field, task and edit flag from saved
 * state or intent extras. setAdapter then parses the items through getChecklist and binds them to
 * a CheckListAdapter. On back, performBackAction serializes that same item list into the field's
 * data and returns the field with RESULT_OK. onSaveInstanceState writes the same three keys that
 * init reads, so a recreated activity rebuilds from them.
 */
package obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import obvalin.adapter.CheckListAdapter;
import obvalin.agent.sdk.R;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldCheckListItem;
import obvalin.model.Task;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class CheckListActivity extends BaseActivity implements View.OnClickListener {

    private final int iBack = R.id.llBack;
    private ArrayList<CustomFieldCheckListItem> checkListItems;
    private CustomField customField;
    private Task currentTask;
    private boolean isEditTask;
    private RecyclerView rvCheckList;
    private CheckListAdapter checkListAdapter;
    private final String TAG = CheckListActivity.class.getName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_check_list);
        init(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == iBack) {
            performBackAction();
        }
    }

    /**
     * This method initialize views, onClick, adapters and other methods.
     */
    private void init(Bundle savedInstanceState) {
        Log.e(TAG, "init");
        Bundle bundle;
        // Saved state wins over the intent, so a recreated activity uses the values stored by
        // onSaveInstanceState rather than the original launch extras.
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = savedInstanceState;
        }
        if (bundle != null) {
            customField = bundle.getParcelable(CustomField.class.getName());
            currentTask = bundle.getParcelable(Task.class.getName());
            isEditTask = bundle.getBoolean("is_edit_task");
        }

        TextView tvTitle = findViewById(R.id.tvTitle);

        findViewById(iBack).setOnClickListener(this);

        rvCheckList = findViewById(R.id.rvCheckList);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));
        setAdapter();

        // customField must have come from one of the bundles by this point; the title is its
        // label, resolved with this activity as context.
        tvTitle.setText(customField.getLabelName(this));
    }

    public void performBackAction() {
        // While the adapter reports getStatus() as true, leaving is refused with a short snack bar
        // and the activity stays open.
        if (checkListAdapter != null && checkListAdapter.getStatus()) {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
        } else {
            // The items are written back into the field's data as a JSON array; if none were
            // parsed, the field's data is left as it was.
            String list = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
            if (checkListItems != null) {
                customField.setData(list);
            }
            // The result carries the field under its class name, the same key this activity reads
            // on start.
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CustomField.class.getName(), customField);
            Log.e(TAG, "CustomField Sent: " + customField.toString());
            returnIntent.putExtras(bundle);
            setResult(Activity.RESULT_OK, returnIntent);
            Transition.exit(this);
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void setAdapter() {
        // A parse failure from getChecklist lands in the catch, so no adapter is attached and
        // checkListItems keeps its earlier value; if that is null, performBackAction will not
        // overwrite the field's data.
        try {
            checkListItems = getChecklist(customField);
            // Gson returns null for a null input string, so a field with no stored JSON shows an
            // empty list area rather than failing.
            if (checkListItems != null) {
                checkListAdapter = new CheckListAdapter(this, checkListItems, isEditTask, customField);
                rvCheckList.setAdapter(checkListAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, getString(R.string.parse_problem), findViewById(R.id.rlParent), 0);
        }
    }

    private ArrayList<CustomFieldCheckListItem> getChecklist(CustomField customField) {
        Log.e(TAG, "CustomField: " + customField.toString());
        Log.e(TAG, "CustomField Data: " + customField.getData());
        ArrayList<CustomFieldCheckListItem> itemArrayList;
        // Non-empty fleet_data takes precedence over data as the JSON source; for example,
        // fleet_data "[]" yields an empty list even if data holds items. Whichever is read,
        // performBackAction writes the result back into data.
        if (customField.getFleet_data() == null) {
            itemArrayList = new Gson().fromJson(customField.getData(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        } else if (customField.getFleet_data().equalsIgnoreCase("")) {
            itemArrayList = new Gson().fromJson(customField.getData(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        } else {
            itemArrayList = new Gson().fromJson(customField.getFleet_data(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        }
        return itemArrayList;
    }

    /**
     * Returns the same CustomField instance that performBackAction later updates and returns.
     */
    public CustomField getCurrentTaskCustomField() {
        return customField;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys and types here must match those read in init.
        outState.putParcelable(Task.class.getName(), currentTask);
        outState.putParcelable(CustomField.class.getName(), customField);
        outState.putBoolean("is_edit_task", isEditTask);
        super.onSaveInstanceState(outState);
    }
}
