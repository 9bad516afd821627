package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;

/**
 * Picks a template from "templates_array", narrowed by the typed text; the pick returns
 * RESULT_OK with "selected_template". Back returns RESULT_CANCELED.
 */
public final class SearchTemplateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] templates = getIntent().getStringArrayExtra("templates_array");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new java.util.ArrayList<>(java.util.Arrays.asList(templates == null ? new String[0] : templates)));
        EditText etSearch = new EditText(this);
        etSearch.setHint(Restring.getString(this, R.string.template));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ListView lvTemplates = new ListView(this);
        lvTemplates.setAdapter(adapter);
        lvTemplates.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("selected_template", adapter.getItem(position)));
            Transition.exit(this);
        });
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(etSearch);
        content.addView(lvTemplates);
        setContentView(content);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        Transition.exit(this);
    }
}
