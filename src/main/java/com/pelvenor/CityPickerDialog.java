/*
 * Shows a searchable city list in a dialog, backed by CityAdapter. A
 * CityPickerDialogInteractionListener supplies the cities, sorts them and says whether search is
 * allowed. Callers create the dialog with newInstance and must set the interaction listener before
 * the view is created, since onCreateView and setupRecyclerView read it at once. The adapter is
 * given the same list object that search clears and refills, so each keystroke filters in place
 * and only needs notifyDataSetChanged. A tap or checkbox toggle reaches onItemClicked, which
 * passes the city to the picker listener and closes the dialog.
 */
package com.pelvenor;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import product.clicklabs.jugnoo.driver.ui.models.CityResponse;

import obvalin.agent.sdk.R;

public class CityPickerDialog<T extends CityResponse.City> extends DialogFragment implements OnItemClickListener<T> {

    /**
     * Picker title to be shown at top (eg - 'Select your city', 'Choose your city', etc).
     */
    public static final String SEARCH_DIALOG_TITLE = "search_dialog_title";

    /**
     * Boolean value to indicate if cities will be displayed with check boxes or not
     */
    public static final String SEARCH_DIALOG_SHOW_CHECKBOX = "search_dialog_show_checkbox";



    /**
     * Search results of {@link EditText}
     */
    private List<T> searchResults;

    /**
     * {@link RecyclerView} to show city list.
     */
    private RecyclerView citiesRecyclerView;

    /**
     * {@link LinearLayout} no data layout
     */
    private LinearLayout llNoData;



    private CityAdapter<T> adapter;


    private OnCountryPickerListener<T> listener;

    private CityPickerDialogInteractionListener<T> dialogInteractionListener;

    /**
     * The city whose id matches CITY_ID_FOR_PROD, cached after the first successful lookup in
     * search; it stays null while no city matches, so the lookup repeats on each search.
     */
    private T  otherCity = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is added, so this is done on the
        // freshly created dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Creates new instance of {@link CityPickerDialog} so it can be called from outside.
     *
     * @return new instance of {@link CityPickerDialog}
     */
    public static CityPickerDialog newInstance(String title, boolean showCheckBox) {
        CityPickerDialog countryPickerDialog;
        countryPickerDialog = new CityPickerDialog<>();
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_DIALOG_TITLE, title);
        bundle.putBoolean(SEARCH_DIALOG_SHOW_CHECKBOX, showCheckBox);
        countryPickerDialog.setArguments(bundle);
        return countryPickerDialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.country_picker, null);
        String title;
        // A supplied title, even a null one, takes precedence over the default string resource.
        if (getArguments() != null && getArguments().containsKey(SEARCH_DIALOG_TITLE)) {
            title = getArguments().getString(SEARCH_DIALOG_TITLE, null);
        } else {
            title = getString(product.driver.toleka.R.string.country_picker_tv_select);
        }
        ((TextView) view.findViewById(product.driver.toleka.R.id.tv_title)).setText(title);
        EditText searchEditText = view.findViewById(R.id.country_code_picker_search);
        citiesRecyclerView = view.findViewById(R.id.countries_recycler_view);
        llNoData = view.findViewById(product.driver.toleka.R.id.llNoData);
        // Reads the checkbox flag directly from the arguments, which newInstance is what sets.
        setupRecyclerView(getArguments().getBoolean(SEARCH_DIALOG_SHOW_CHECKBOX, false));

        // Hiding the field only stops typing; the watcher below is still attached.
        if (!dialogInteractionListener.canSearch()) {
            searchEditText.setVisibility(View.GONE);
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable searchQuery) {
                search(searchQuery.toString());
            }
        });

        return view;
    }

    @Override
    public void onItemClicked(T country) {
        // With no picker listener set, a tap does nothing and the dialog stays open.
        if (listener != null) {
            listener.onSelectCountry(country);
            dismiss();
        }

    }

    public void setCountryPickerListener(OnCountryPickerListener listener) {
        this.listener = listener;
    }

    public void setDialogInteractionListener(CityPickerDialogInteractionListener dialogInteractionListener){
        this.dialogInteractionListener = dialogInteractionListener;
    }
    /**
     * Searches for value provided in search {@link EditText} from list of cities.
     *
     * @param searchQuery value entered by user in {@link EditText}
     */
    private void search(String searchQuery) {

        // Empties the list the adapter itself holds; the rows only redraw when
        // notifyDataSetChanged runs at the end.
        searchResults.clear();

        for (T country : dialogInteractionListener.getAllCities()) {
            // Case-insensitive substring match. For example, the query "Del" matches the label
            // "New Delhi" because "new delhi" contains "del". An empty query matches every label.
            if ((country.getLabel()).toLowerCase(Locale.ENGLISH)
                    .contains(searchQuery.toLowerCase())) {

                searchResults.add(country);
            }
        }

        // When this boolean resource is set, the pinned city goes to index 0 even if it didn't
        // match the query; it is removed first so it never appears twice.
        if(getResources().getBoolean(product.driver.toleka.R.bool.is_other_city_required)) {
            if (otherCity == null) {
                T otherCityLocal = null;
                for (T city : dialogInteractionListener.getAllCities()) {
                    if (("https://prod-api.example".equals("https://prod-api.example") && city.getCityId() == getResources().getInteger(product.driver.toleka.R.integer.CITY_ID_FOR_PROD)) || (!"https://prod-api.example".equals("https://prod-api.example") && city.getCityId() == getResources().getInteger(product.driver.toleka.R.integer.CITY_ID_FOR_DEV))) {
                        otherCityLocal = city;
                        break;
                    }
                }
                otherCity = otherCityLocal;
            }
            if (otherCity != null) {
                searchResults.remove(otherCity);
                searchResults.add(0, otherCity);
            }
        }

        // The listener may reorder the list in place, so whether the pinned city stays first
        // depends on its sort.
        dialogInteractionListener.sortCities(searchResults);

        // An empty result replaces the list with the no-data layout.
        if (searchResults.size() > 0) {
            llNoData.setVisibility(View.GONE);
            citiesRecyclerView.setVisibility(View.VISIBLE);
        } else {
            llNoData.setVisibility(View.VISIBLE);
            citiesRecyclerView.setVisibility(View.GONE);
        }


        adapter.notifyDataSetChanged();
    }

    /**
     * Sets up the {@link RecyclerView}.
     */
    private void setupRecyclerView(boolean showCheckbox) {
        // Starts with every city so the list is full before any search; this list object stays
        // shared with the adapter for the dialog's lifetime.
        searchResults = new ArrayList<>();

        searchResults.addAll(dialogInteractionListener.getAllCities());

        adapter = new CityAdapter<>(getActivity(), showCheckbox, searchResults, this);

        citiesRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        citiesRecyclerView.setLayoutManager(layoutManager);
        citiesRecyclerView.setAdapter(adapter);

    }



    /**
     * Supplies data and policy for the picker. getAllCities is called at setup and on every
     * search. sortCities has to sort the given list in place, because no result is read back.
     */
    public interface CityPickerDialogInteractionListener<T extends CityResponse.City>{
        void sortCities(List<T> countries);
        List<T> getAllCities();
        boolean canSearch();
    }
}
