package com.cydedex.ui.activity;

import java.io.Serializable;

/**
 * A country the user can pick for a phone number: its region code, dialling code and name.
 */
public class CountryCodeItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mRegion;
    public String mCode;
    public String mCountry;

    public CountryCodeItem(String region, String code, String country) {
        mRegion = region;
        mCode = code;
        mCountry = country;
    }
}
