/*
 * A spinner of Country items backed by a SimpleSpinnerAdapter that starts empty and is refilled by
 * setCountryList. Every listener passed to setOnItemSelectedListener is wrapped in an object that
 * forwards only when the listener is non-null. This includes the null set in the constructor, so
 * the spinner always holds a listener object.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.mitevex.humanetcore.model.Country;
import com.mitevex.humanetcore.views.adapters.location.SimpleSpinnerAdapter;
import com.mitevex.humanetcore.views.behaviour.CountryListView;

import java.util.ArrayList;
import java.util.List;

public class CountrySpinnerView extends Spinner implements CountryListView {

    private SimpleSpinnerAdapter<Country> mAdapter;

    public CountrySpinnerView(Context context) {
        this(context, null);
    }

    public CountrySpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(null);
        mAdapter = new SimpleSpinnerAdapter<>(new ArrayList<Country>(0));
        mAdapter.setHasHitItem(true);
        setAdapter(mAdapter);
    }

    @Override
    public void setCountryList(List<Country> countries) {
        // Replaces the items in the existing adapter instead of attaching a new one.
        mAdapter.set(countries);
    }

    public void setItemColor(int color) {
        mAdapter.setItemColor(color);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // A new wrapper is created on each call, so the previous listener is dropped rather than
        // chained.
        super.setOnItemSelectedListener(new WrappedOnItemSelectedListener(listener));
    }

    private class WrappedOnItemSelectedListener implements OnItemSelectedListener {

        private OnItemSelectedListener mListener;

        public WrappedOnItemSelectedListener(OnItemSelectedListener listener) {
            // The wrapped listener may be null; both callbacks check for it.
            this.mListener = listener;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
