/*
 * Builds the country list from libphonenumber's supported regions, names each with the default
 * locale, sorts it by name and hands it to a CityPickerDialog through an interaction listener. The
 * dialog gets the prebuilt list and a sort hook that reuses the same name order. The Builder only
 * stores a context and a listener. The context must be set before showDialog, which uses it to
 * look up the title string.
 */
package com.pelvenor;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Picks a country's dial code from every country that has one, in a searchable list
 * ({@link CityPickerDialog}). Built with {@link Builder}; {@link #showDialog} opens it, and a choice
 * goes to the listener.
 */
public class CountryPicker {

    /**
     * Read only in showDialog. It stays null when Builder.with was never called, and showDialog
     * then throws on getString.
     */
    private final Context context;
    private final OnCountryPickerListener<Country> listener;

    private CountryPicker(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    /** Every country with a dial code, named in the device's language, sorted by name. */
    private List<Country> getAllCountries() {
        // For region "IN", getCountryCodeForRegion returns 91, so the entry's dial code becomes
        // "+91". Regions can share a code: "US" and "CA" both give "+1".
        PhoneNumberUtil phoneNumbers = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String region : phoneNumbers.getSupportedRegions()) {
            // Locale with an empty language and only a region, so getDisplayCountry names the
            // region in the device's current language, e.g. "India" for "IN" on an English device.
            countries.add(new Country(new Locale("", region).getDisplayCountry(), region,
                    "+" + phoneNumbers.getCountryCodeForRegion(region)));
        }
        // Sorted here once, so the dialog shows the full list in name order before any search.
        sort(countries);
        return countries;
    }

    private static void sort(List<Country> countries) {
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                // compareToIgnoreCase folds case char by char with no locale collation. "Åland
                // Islands" therefore sorts after "Zimbabwe", because 'Å' is above 'Z'.
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void showDialog(FragmentManager fragmentManager) {
        // Built anew on every showDialog call. The final local is what getAllCities below returns.
        final List<Country> countries = getAllCountries();
        CityPickerDialog<Country> dialog = CityPickerDialog.newInstance(
                context.getString(product.driver.toleka.R.string.country_picker_tv_select), false);
        // Hooks the dialog back into this class: it asks here for the full list, for the ordering
        // and for whether search is on.
        dialog.setDialogInteractionListener(new CityPickerDialog.CityPickerDialogInteractionListener<Country>() {
            @Override
            public void sortCities(List<Country> results) {
                // Any list the dialog passes in is reordered in place with the same
                // case-insensitive name order as the full list.
                sort(results);
            }

            @Override
            public List<Country> getAllCities() {
                // Always the same list instance that was built when this dialog opened.
                return countries;
            }

            @Override
            public boolean canSearch() {
                return true;
            }
        });
        // Passed on as is; it stays null if Builder.listener was never called.
        dialog.setCountryPickerListener(listener);
        dialog.show(fragmentManager, CountryPicker.class.getName());
    }

    public static class Builder {
        private Context context;
        private OnCountryPickerListener<Country> listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder listener(OnCountryPickerListener<Country> listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks neither field, so a missing context only fails later, in showDialog.
         */
        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
