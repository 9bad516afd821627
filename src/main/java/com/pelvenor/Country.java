package com.pelvenor;

import product.clicklabs.jugnoo.driver.ui.models.CityResponse;

/** A country of the dial-code picker: its name, its region code (e.g. "IN") and dial code (e.g. "+91"). */
public class Country extends CityResponse.City {

    private final String name;
    private final String code;
    private final String dialCode;

    public Country(String name, String code, String dialCode) {
        super(0, name, false);
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    /** The row shows the name with the dial code, so both can be searched. */
    @Override
    public String getLabel() {
        return name + " (" + dialCode + ")";
    }
}
