/*
 * Builds a search box over a recycler view in code. The adapter is bound to the shown list, which
 * the text watcher rebuilds in place from the full list on every keystroke before notifying the
 * adapter. The full list is never changed, so deleting text widens the results again.
 */
package obvalin.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import obvalin.adapter.TemplatesAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;

/**
 * Picks a template from "templates_array", narrowed by the typed text; the pick (TemplatesAdapter)
 * returns RESULT_OK with "selected_template". Back returns RESULT_CANCELED.
 */
public final class SearchTemplateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] templates = getIntent().getStringArrayExtra("templates_array");
        // A missing extra becomes an empty list, leaving nothing to show or match.
        final ArrayList<String> all = new ArrayList<>(Arrays.asList(templates == null ? new String[0] : templates));
        // shown is a separate copy, so filtering can clear it without losing templates; it starts
        // with every template.
        final ArrayList<String> shown = new ArrayList<>(all);
        final TemplatesAdapter adapter = new TemplatesAdapter(this, shown);
        EditText etSearch = new EditText(this);
        etSearch.setHint(Restring.getString(this, R.string.template));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is a case-insensitive substring match that keeps the original order.
                // For example, typing "Del" keeps "Delivery" and "Pickup/Delivery" and drops
                // "Pickup". An empty query matches every template.
                shown.clear();
                String query = s.toString().toLowerCase();
                for (String template : all) {
                    if (template.toLowerCase().contains(query)) shown.add(template);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        RecyclerView rvTemplates = new RecyclerView(this);
        rvTemplates.setLayoutManager(new LinearLayoutManager(this));
        rvTemplates.setAdapter(adapter);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(etSearch);
        content.addView(rvTemplates);
        setContentView(content);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        Transition.exit(this);
    }
}
