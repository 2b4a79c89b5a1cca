/*
 * A city picker: an auto-complete field whose dropdown is filled through setCityList from an
 * injected LocationDataLoader, and which tracks the chosen City apart from the typed text. Typing
 * clears the choice unless the text matches a loaded title case-insensitively. When nothing
 * matches and two or more characters are typed, it asks the loader for cities. Picking from the
 * dropdown, by click or by selection, goes through setSelectedPosition and then reaches the
 * listener kept by setOnItemSelectedListener. setLocationDataLoader has to be called before such a
 * lookup, because the watcher calls the loader directly.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.City;
import com.mitevex.humanetcore.modules.LocationDataLoader;
import com.mitevex.humanetcore.views.adapters.location.CityAutoCompleteAdapter;
import com.mitevex.humanetcore.views.behaviour.CityListView;
import com.mitevex.humanetcore.views.behaviour.SimpleTextListener;

import java.util.List;
import java.util.Locale;

public class CityAutoCompleteView extends AutoCompleteTextView implements CityListView {

    private CityAutoCompleteAdapter mAdapter;
    private City mSelectedCity;
    private LocationDataLoader mLocationDataLoader;
    private AdapterView.OnItemSelectedListener mListener;

    public CityAutoCompleteView(Context context) {
        this(context, null);
    }

    public CityAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // State saving is turned off, so the framework does not restore the text or the chosen
        // city after the view is recreated.
        setSaveEnabled(false);

        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setTextSize(18);
        setThreshold(0);
        setHintTextColor(getResources().getColor(R.color.light_gray));
        setHint(R.string.profile_private_info_choose_city);
        mAdapter = new CityAutoCompleteAdapter();
        this.setAdapter(mAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedPosition(position);
                if (mListener != null) {
                    mListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        // Installs the wrapper even with no outside listener, so selection events from the
        // dropdown still update the chosen city.
        setOnItemSelectedListener(null);

        addTextChangedListener(new SimpleTextListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().toLowerCase();

                // Skips the work when the text still equals the chosen title, for example right
                // after setSelectedPosition wrote that title. Text containing "@" is also left
                // alone.
                if (mSelectedCity == null || !mSelectedCity.getTitle().toLowerCase(Locale.getDefault()).equals(text)) {
                    if (!text.contains("@")) {
                        mSelectedCity = null;
                        // Looks for an exact case-insensitive title match among the loaded items;
                        // if several match, the last one wins.
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            City city = mAdapter.getItem(i);
                            if (city.getTitle().toLowerCase(Locale.getDefault()).equals(text)) {
                                mSelectedCity = city;
                            }
                        }
                        // An empty field or a single character never starts a load; for example
                        // "pa" with no match calls loadCities("pa").
                        if (mSelectedCity == null && text.length() > 1) {
                            mLocationDataLoader.loadCities(text);
                        }
                    }
                }
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDropDown();
                }
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch on a field that already has focus reopens a closed dropdown;
                // returning false lets the normal touch handling go on.
                if (hasFocus()) {
                    if (!isPopupShowing()) {
                        showDropDown();
                    } else {
                        requestFocus();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void setLocationDataLoader(LocationDataLoader locationDataLoader) {
        this.mLocationDataLoader = locationDataLoader;
    }

    /**
     * Returns -1 when no city is chosen.
     */
    public int getSelectedItemId() {
        if (mSelectedCity != null) {
            return mSelectedCity.getId();
        }
        return -1;
    }

    @Override
    public void setSelectedPosition(int position) {
        // The city is stored before setText, so the watcher that runs during setText finds the
        // title equal to the text and neither clears the choice nor starts a load. The caret then
        // moves to the end of the title.
        mSelectedCity = mAdapter.getItem(position);
        String cityName = mSelectedCity.getTitle();
        setText(cityName);
        setSelection(cityName.length());
    }

    public City getSelectedItem() {
        return mSelectedCity;
    }

    @Override
    public void clear() {
        mSelectedCity = null;
        // setText runs the watcher with empty text, which starts no load because the text is
        // shorter than two characters; the adapter is emptied afterwards.
        setText("");
        mAdapter.clear();
    }

    @Override
    public void setCityList(List<City> cities) {
        mAdapter.set(cities);
        // The view is made visible whenever a list arrives, even an empty one.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mListener = listener;
        // The outside listener is kept in a field and a fresh wrapper is installed on each call;
        // with a null argument the wrapper simply has nothing to forward to.
        super.setOnItemSelectedListener(new WrappedOnItemSelectedListener());
    }

    private class WrappedOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            setSelectedPosition(position);

            if (mListener != null) {
                mListener.onItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (mListener != null) {
                mListener.onNothingSelected(parent);
            }
        }
    }
}
