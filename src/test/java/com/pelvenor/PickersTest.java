/*
 * Robolectric tests of the city and country pickers on a bare AppCompatActivity. Each test shows a
 * dialog, runs the main looper so it is attached, and lays out its list so rows are bound. It then
 * types into the search box, clicks a row, and checks what the listener stored in chosen and that
 * the dialog went away.
 */
package com.pelvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import product.clicklabs.jugnoo.driver.ui.models.CityResponse;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private AppCompatActivity activity;
    /**
     * Written by whichever picker's listener runs; it is an Object because the two pickers report
     * different types.
     */
    private Object chosen;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private DialogFragment shown(String tag) {
        // Fragment transactions from show() and from dismissal run on the main looper, so it must
        // be idled before the tag lookup. A null result means the dialog is gone.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView rows(DialogFragment dialog) {
        RecyclerView rv = dialog.requireView().findViewById(obvalin.agent.sdk.R.id.countries_recycler_view);
        // Laying the list out by hand at a fixed tall size binds holders for its rows, which label
        // and the clicks need. This is redone after each search.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    private String label(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView
                .findViewById(obvalin.agent.sdk.R.id.country_title)).getText().toString();
    }

    private void search(DialogFragment dialog, String text) {
        ((EditText) dialog.requireView().findViewById(obvalin.agent.sdk.R.id.country_code_picker_search)).setText(text);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cityPickerSearchesKeepsTheOtherCityFirstAndReportsTheChoice() {
        // Other is listed third here; the searches below show the dialog putting it first.
        List<CityResponse.City> cities = new ArrayList<>(Arrays.asList(
                new CityResponse.City(1, "Ludhiana", false), new CityResponse.City(2, "Delhi", false),
                new CityResponse.City(99, "Other", false), new CityResponse.City(3, "Chandigarh", false)));
        CityPickerDialog<CityResponse.City> picker = CityPickerDialog.newInstance("Choose your city", false);
        picker.setDialogInteractionListener(new CityPickerDialog.CityPickerDialogInteractionListener<CityResponse.City>() {
            // sortCities does nothing, so the order checked below is the dialog's own.
            @Override
            public void sortCities(List<CityResponse.City> results) {
            }

            @Override
            public List<CityResponse.City> getAllCities() {
                return cities;
            }

            @Override
            public boolean canSearch() {
                return true;
            }
        });
        picker.setCountryPickerListener(city -> chosen = city);
        picker.show(activity.getSupportFragmentManager(), "cities");
        DialogFragment dialog = shown("cities");
        assertEquals("Choose your city", ((TextView) dialog.requireView()
                .findViewById(product.driver.toleka.R.id.tv_title)).getText().toString());
        assertEquals(4, rows(dialog).getAdapter().getItemCount());

        // DEL matches Delhi regardless of case, giving two rows: Other, then Delhi.
        search(dialog, "DEL");
        RecyclerView rv = rows(dialog);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Other", label(rv, 0));
        assertEquals("Delhi", label(rv, 1));

        // The other city stays even when nothing else matches, so "no data" never shows.
        search(dialog, "zzz");
        // zzz matches no city, leaving the single Other row.
        assertEquals(1, rows(dialog).getAdapter().getItemCount());
        assertEquals(View.GONE, dialog.requireView().findViewById(product.driver.toleka.R.id.llNoData).getVisibility());

        // chan leaves Other at 0 and Chandigarh at 1, so clicking row 1 must report city id 3.
        search(dialog, "chan");
        rv = rows(dialog);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Idling lets the click's dismissal finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((CityResponse.City) chosen).getCityId());
        assertNull(shown("cities"));
    }

    @Test
    public void countryPickerReportsTheChosenDialCode() {
        CountryPicker picker = new CountryPicker.Builder().with(activity)
                .listener(country -> chosen = country).build();
        picker.showDialog(activity.getSupportFragmentManager());
        DialogFragment dialog = shown(CountryPicker.class.getName());
        assertEquals("Select country", ((TextView) dialog.requireView()
                .findViewById(product.driver.toleka.R.id.tv_title)).getText().toString());
        // Before any search the full country list is shown, over 200 rows.
        assertTrue(rows(dialog).getAdapter().getItemCount() > 200);

        // Searching by the bracketed dial code narrows the list to one row, labelled name then
        // code.
        search(dialog, "(+91)");
        RecyclerView rv = rows(dialog);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("India (+91)", label(rv, 0));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+91", ((Country) chosen).getDialCode());
        // isAdded being false confirms the click dismissed the dialog.
        assertFalse(dialog.isAdded());
    }
}
