package com.pelvenor;

/** Hears the choice made in a picker (a country, or a city). */
public interface OnCountryPickerListener<T> {
    void onSelectCountry(T data);
}
