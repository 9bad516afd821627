/*
 * Looks up typed text with the platform Geocoder and returns the chosen place to the caller.
 * Pressing the keyboard action starts search, which queries off the main thread and then, on the
 * UI thread, refills two parallel lists: results holds the Address objects and the adapter holds
 * their labels, at the same positions. A tap reads both at that position, puts the label and a
 * Location built from it into the result intent, and finishes.
 */
package obvalin.utility.placeapi;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import obvalin.agent.sdk.R;
import obvalin.model.subtask.Location;

/**
 * Place search for the address picker: the typed text is looked up with the platform geocoder,
 * and the tapped result goes back as "address" and a subtask.Location parcel.
 */
public class PlaceSearchActivity extends AppCompatActivity {

    /**
     * Kept index-for-index with the adapter's labels, so a tapped position finds its Address here;
     * the two are only ever cleared and filled together.
     */
    private final List<Address> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tkn_activity_place_search);
        final EditText etSearch = findViewById(R.id.etSearch);
        ListView lvPlaces = findViewById(R.id.lvPlaces);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvPlaces.setAdapter(adapter);
        // Any editor action runs a lookup, not only the search key; returning true consumes the
        // event.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(etSearch.getText().toString().trim());
                return true;
            }
        });
        lvPlaces.setOnItemClickListener((parent, view, position, id) -> {
            Address address = results.get(position);
            Intent data = new Intent();
            data.putExtra("address", adapter.getItem(position));
            data.putExtra(Location.class.getName(),
                    new Location(adapter.getItem(position), address.getLatitude(), address.getLongitude()));
            setResult(RESULT_OK, data);
            finish();
        });
    }

    private void search(final String query) {
        if (query.isEmpty()) {
            return;
        }
        // Geocoder lookups block, so they run on a new thread; an exception or a null result
        // leaves an empty list, and the screen then shows no places.
        new Thread(() -> {
            List<Address> found = new ArrayList<>();
            try {
                found = new Geocoder(this, Locale.getDefault()).getFromLocationName(query, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final List<Address> places = found;
            runOnUiThread(() -> {
                results.clear();
                adapter.clear();
                if (places != null) for (Address address : places) {
                    // Places without coordinates are dropped, since no Location can be built for
                    // them.
                    if (!address.hasLatitude()) continue;
                    results.add(address);
                    // An address with no lines (max index -1) is labelled with the query itself.
                    adapter.add(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : query);
                }
            });
        }).start();
    }
}
