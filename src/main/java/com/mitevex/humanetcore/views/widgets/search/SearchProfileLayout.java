/*
 * Collects the profile filters for a search. The constructor inflates the page, looks up its
 * inputs and hands the country and city widgets, with the SpiceManager, to a LocationDataLoader.
 * Each call to grabSearchInfo reads the inputs afresh and writes them into the caller's ArgsMap
 * under the request keys. The loader is asked for the selected country and city ids. The views and
 * the loader are the only state kept.
 */
package com.mitevex.humanetcore.views.widgets.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.modules.LocationDataLoader;
import com.mitevex.humanetcore.views.behaviour.IGrabSearchInfo;
import com.mitevex.humanetcore.views.utils.ConverterUtil;
import com.mitevex.humanetcore.views.widgets.CityAutoCompleteView;
import com.mitevex.humanetcore.views.widgets.CountrySpinnerView;
import com.octo.android.robospice.SpiceManager;

/**
 * Search page with the profile filters: first and last name, gender, age range, country and city.
 * Only filled filters go into the request.
 */
@SuppressLint("ViewConstructor")
public class SearchProfileLayout extends LinearLayout implements IGrabSearchInfo {

    private LocationDataLoader mLocationDataLoader;
    private EditText mFirstNameView;
    private EditText mLastNameView;
    private RadioGroup mGenderGroup;
    private EditText mAgeFromView;
    private EditText mAgeToView;

    public SearchProfileLayout(Context context, SpiceManager spiceManager) {
        super(context);
        // 10 dp is converted for the screen density, and the cast drops any fraction: at density
        // 1.5 the padding is 15 px.
        int paddingPix = (int) ConverterUtil.dpToPix(context, 10.0f);
        setPadding(paddingPix, paddingPix, paddingPix, paddingPix);
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.layout_search_profile, this);

        mFirstNameView = (EditText) findViewById(R.id.first_name);
        mLastNameView = (EditText) findViewById(R.id.last_name);
        mGenderGroup = (RadioGroup) findViewById(R.id.gender);
        mAgeFromView = (EditText) findViewById(R.id.age_from);
        mAgeToView = (EditText) findViewById(R.id.age_to);

        // fill location country and city; -1: no city to preselect
        mLocationDataLoader = new LocationDataLoader(spiceManager,
                (CityAutoCompleteView) findViewById(R.id.search_city),
                (CountrySpinnerView) findViewById(R.id.search_country), -1);
        mLocationDataLoader.setItemColor(getResources().getColor(R.color.infoTextColor));
    }

    @Override
    public void grabSearchInfo(ArgsMap args) {
        // Names are sent trimmed, and only when something is left.
        String firstName = mFirstNameView.getText().toString().trim();
        if (!TextUtils.isEmpty(firstName)) {
            args.put("first_name", firstName);
        }

        String lastName = mLastNameView.getText().toString().trim();
        if (!TextUtils.isEmpty(lastName)) {
            args.put("last_name", lastName);
        }

        // Same values as the profile: 0 male, 1 female. "Any" sends nothing.
        int genderId = mGenderGroup.getCheckedRadioButtonId();
        if (genderId == R.id.rb_male) {
            args.put("gender", UserInfo.MALE);
        } else if (genderId == R.id.rb_female) {
            args.put("gender", UserInfo.FEMALE);
        }

        // Each bound is sent on its own, so giving only a lower age still filters. Zero or below
        // means the bound is not set.
        int ageFrom = getAge(mAgeFromView);
        if (ageFrom > 0) {
            args.put("age_from", ageFrom);
        }

        int ageTo = getAge(mAgeToView);
        if (ageTo > 0) {
            args.put("age_to", ageTo);
        }

        // Only positive ids count as a choice; any other value adds no location key. The city is
        // checked on its own, so a city can be sent without a country.
        if (mLocationDataLoader.getSelectedCountryId() > 0) {
            args.put("id_country", mLocationDataLoader.getSelectedCountryId());
        }

        if (mLocationDataLoader.getSelectedCityId() > 0) {
            args.put("id_city", mLocationDataLoader.getSelectedCityId());
        }
    }

    /**
     * The field takes digits only; an empty field gives 0, which means no limit.
     */
    private int getAge(EditText view) {
        String text = view.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // Text that is not a number or does not fit an int becomes 0, so that bound is dropped and
        // the search still runs. For example, "99999999999" overflows and is sent as no limit.
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
