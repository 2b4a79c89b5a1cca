/*
 * A view contract that receives the list of countries to show.
 */
package com.mitevex.humanetcore.views.behaviour;

import com.mitevex.humanetcore.model.Country;

import java.util.List;

public interface CountryListView {
    void setCountryList(List<Country> countries);
}
