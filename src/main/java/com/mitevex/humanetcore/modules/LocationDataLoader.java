/*
 * Connects a country spinner to a city autocomplete view. Countries load on construction, with a
 * hint row first, and one is preselected from the user's country id or from a stored country code.
 * Picking a country loads its cities, and the city view calls loadCities(String) to filter them by
 * typed text within mCountryId. The user's city is preselected only on the first successful city
 * load. Only one CitiesRequest is tracked at a time, and each new one cancels its predecessor.
 */
package com.mitevex.humanetcore.modules;

import android.view.View;
import android.widget.AdapterView;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.database.CitiesRequest;
import com.mitevex.humanetcore.api.requests.database.GetCountryRequest;
import com.mitevex.humanetcore.model.City;
import com.mitevex.humanetcore.model.Country;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.mitevex.humanetcore.views.behaviour.SimpleOnItemSelectedListener;
import com.mitevex.humanetcore.views.widgets.CityAutoCompleteView;
import com.mitevex.humanetcore.views.widgets.CountrySpinnerView;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LocationDataLoader {

    private CountrySpinnerView mCountrySpinnerView;
    private CityAutoCompleteView mCityAutoCompleteView;

    private SpiceManager mSpiceManager;
    private CitiesRequest mCitiesRequest;

    /**
     * -1 means unknown. It stays -1 when no AppUser is present, so the stored country code is used
     * instead.
     */
    private int mUserCountryId = -1;
    /**
     * This is the city to preselect. It is reset to -1 after the first successful city load, even
     * when no match was found.
     */
    private int mUserCityId = -1;

    // Country ID of the chosen city
    private int mCountryId = -1;

    public LocationDataLoader(SpiceManager spiceManager,
                               CityAutoCompleteView cityAutoCompleteView,
                               CountrySpinnerView countrySpinnerView,
                               int userCityId) {
        mSpiceManager = spiceManager;
        mCityAutoCompleteView = cityAutoCompleteView;
        // The city view receives this loader so it can trigger loads itself.
        mCityAutoCompleteView.setLocationDataLoader(this);

        mCountrySpinnerView = countrySpinnerView;
        mCountrySpinnerView.setOnItemSelectedListener(new SimpleOnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the hint row that loadCountries puts first, so no cities are
                // loaded for it.
                if (position == 0) {
                    // Empty hint
                    mCityAutoCompleteView.setVisibility(View.GONE);
                } else {
                    // While a user city is still waiting to be preselected, the chosen id goes
                    // straight into mCountryId and the load is driven by the user's city from
                    // AppUser. Once mUserCityId has been reset, later selections take the else
                    // branch.
                    if (mUserCityId > 0) {
                        mCountryId = (int)id;
                        loadCities(AppUser.getInstance().get().getCity());
                    } else {
                        loadCities((int)id);
                    }
                }
            }
        });

        if (AppUser.getInstance().get() != null) {
            mUserCountryId = AppUser.getInstance().get().getCountryId();
        }

        mUserCityId = userCityId;

        // The selection listener is attached before this call, so a preselection made after the
        // countries arrive can reach it.
        loadCountries();
    }

    private void loadCities(int countryId) {
        // The city view is cleared only when the country really changes, so picking the same
        // country again keeps the entered city.
        if (countryId != mCountryId) {
            mCityAutoCompleteView.clear();
        }

        mCountryId = countryId;
        loadCities(mCountryId, null);
    }

    /**
     * Filters by typed text inside the current country. mCountryId is still -1 if no country has
     * been chosen.
     */
    public void loadCities(String constraint) {
        loadCities(mCountryId, constraint);
    }

    private void loadCities(int countryId, String text) {
        // Any pending request is cancelled first, so only the one for the newest country or text
        // stays tracked.
        if (mCitiesRequest != null) {
            mSpiceManager.cancel(mCitiesRequest);
        }

        mCitiesRequest = new CitiesRequest(countryId, text);

        mSpiceManager.execute(mCitiesRequest, new SimpleRequestListener<City[]>() {
            @Override
            public void onRequestSuccess(City[] cities) {
                // On a null result mCitiesRequest is left set, so the next call cancels it.
                if (cities == null)
                    return;

                mCityAutoCompleteView.setCityList(Arrays.asList(cities));

                // Pre-Selecting user city
                if (mUserCityId > -1) {
                    // This is a linear search by id. For example, with user city 42 at index 3,
                    // setSelectedPosition(3) is called.
                    for (int i = 0; i < cities.length; ++i) {
                        if (mUserCityId == cities[i].getId()) {
                            mCityAutoCompleteView.setSelectedPosition(i);
                            break;
                        }
                    }
                    mUserCityId = -1;
                }

                mCitiesRequest = null;
            }
        });
    }

    public void loadCountries() {
        mSpiceManager.execute(new GetCountryRequest(), null, -1L, new SimpleRequestListener<Country[]>() {
            @Override
            public void onRequestSuccess(Country[] countries) {
                // The extra slot holds the hint row, which shifts every country index by one.
                List<Country> listCountries = new ArrayList<>(countries.length + 1);

                listCountries.add(new Country(App.getInstance().getString(R.string.profile_private_info_choose_country)));
                Collections.addAll(listCountries, countries);

                mCountrySpinnerView.setCountryList(listCountries);

                // Zero counts as a valid country id here, unlike the greater-than-zero test on
                // mUserCityId in the listener.
                if (mUserCountryId >= 0) {
                    // Pre-Selecting user country by user id
                    for (int i = 0; i < listCountries.size(); i++) {
                        if (listCountries.get(i).getId() == mUserCountryId) {
                            mCountrySpinnerView.setSelection(i);
                            break;
                        }
                    }
                } else {
                    // Pre-Selecting user country by stored country code
                    String code = PrefHelper.getStringPref("country_code");
                    // Codes are compared ignoring case. With no stored code, the hint at position
                    // 0 stays selected.
                    if (code != null) {
                        for (int i = 0; i < listCountries.size(); i++) {
                            if (code.equalsIgnoreCase(listCountries.get(i).getCode())) {
                                mCountrySpinnerView.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    public void setItemColor(int color) {
        mCountrySpinnerView.setItemColor(color);
    }

    public int getSelectedCountryId() {
        return (int)mCountrySpinnerView.getSelectedItemId();
    }

    public String getSelectedCountryName() {
        // The cast assumes the selected item is a Country. When the hint is selected, its title is
        // returned.
        return ((Country) mCountrySpinnerView.getSelectedItem()).getTitle();
    }

    public int getSelectedCityId() {
        return mCityAutoCompleteView.getSelectedItemId();
    }

    public String getSelectedCityName() {
        return mCityAutoCompleteView.getSelectedItem().getTitle();
    }

}
