/*
 * Builds the content filter panel of a search screen and turns its choices into request arguments.
 * The constructor inflates the layout, wires the two date buttons to date pickers, fills the video
 * type spinner and starts the country and city loader. Choosing a video type asks
 * mCategoriesDataLoader for that type's categories, which come back through setCategories and fill
 * or hide the category spinner. grabSearchInfo then reads the stored dates, location ids, spinner
 * selections and tags text, and puts only the ones that are set into the ArgsMap.
 */
package com.mitevex.humanetcore.views.widgets.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.ILocationModel;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.modules.CategoriesDataLoader;
import com.mitevex.humanetcore.modules.LocationDataLoader;
import com.mitevex.humanetcore.views.adapters.location.SimpleSpinnerAdapter;
import com.mitevex.humanetcore.views.behaviour.CategoriesListView;
import com.mitevex.humanetcore.views.behaviour.IGrabSearchInfo;
import com.mitevex.humanetcore.views.utils.ConverterUtil;
import com.mitevex.humanetcore.views.widgets.CityAutoCompleteView;
import com.mitevex.humanetcore.views.widgets.CountrySpinnerView;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Search content layout
 */

@SuppressLint("ViewConstructor")
public class SearchContentLayout extends LinearLayout implements IGrabSearchInfo, CategoriesListView,
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Given this view as its callback, so loaded categories arrive in setCategories.
     */
    private CategoriesDataLoader mCategoriesDataLoader;
    private LocationDataLoader mLocationDataLoader;
    private Spinner mVideoTypeSpinner;
    private Spinner mVideoCategorySpinner;
    /**
     * Epoch milliseconds of the start of the chosen first day; 0 means no date chosen, and
     * grabSearchInfo then leaves the argument out.
     */
    private long mSelectedCreatedFromDate = 0;
    /**
     * Epoch milliseconds of the last moment of the chosen last day; 0 means unset.
     */
    private long mSelectedCreatedToDate = 0;

    public SearchContentLayout(Context context, SpiceManager spiceManager, LoaderManager loaderManager) {
        super(context);
        mCategoriesDataLoader = new CategoriesDataLoader(spiceManager, loaderManager, this, true);
        int paddingPix = (int) ConverterUtil.dpToPix(context, 10.0f);
        setPadding(paddingPix, paddingPix, paddingPix, paddingPix);
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.layout_search_content, this);

        findViewById(R.id.created_from).setOnClickListener(this);
        findViewById(R.id.created_to).setOnClickListener(this);

        // fill videotype spinner
        mVideoTypeSpinner = (Spinner) findViewById(R.id.sp_video_type);
        // Each spinner row wraps one VideoType in the same order as getVideoTypes, so a spinner
        // position is also an index into that array.
        VideoType[] types = getVideoTypes();
        List<ILocationModel> videoTypes = new ArrayList<>(types.length);
        for (VideoType item : types) {
            videoTypes.add(new VideoTypeModel(item));
        }
        SimpleSpinnerAdapter spinnerAdapter = new SimpleSpinnerAdapter(videoTypes);
        // Row 0 wraps the null type, whose title is the video type prompt and whose id is -1.
        spinnerAdapter.setHasHitItem(true);
        mVideoTypeSpinner.setAdapter(spinnerAdapter);
        mVideoTypeSpinner.setOnItemSelectedListener(this);

        // fill video categories spinner
        mVideoCategorySpinner = (Spinner) findViewById(R.id.sp_category);
        // Starts empty; setCategories fills it once a video type is chosen.
        mVideoCategorySpinner.setAdapter(new SimpleSpinnerAdapter(new ArrayList<>(20)));

        // fill location country and city
        mLocationDataLoader = new LocationDataLoader(spiceManager,
                (CityAutoCompleteView) findViewById(R.id.sp_city),
                (CountrySpinnerView) findViewById(R.id.sp_country), -1);
        mLocationDataLoader.setItemColor(getResources().getColor(R.color.infoTextColor));

    }

    /**
     * Returns a new array on each call; its order must stay in step with the spinner rows built in
     * the constructor, because onItemSelected indexes it by position. The leading null stands for
     * no type chosen.
     */
    private VideoType[] getVideoTypes() {
        return new VideoType[]{null, VideoType.ALL, VideoType.VLOG, VideoType.NEWS, VideoType.MARKET_SELL};
    }

    @Override
    public void grabSearchInfo(ArgsMap args) {
        // fill arguments based on selected values
        if (mSelectedCreatedFromDate != 0) {
            args.put("video_created_at_from", mSelectedCreatedFromDate);
        }

        if (mSelectedCreatedToDate != 0) {
            args.put("video_created_at_to", mSelectedCreatedToDate);
        }

        if (mLocationDataLoader.getSelectedCountryId() > 0) {
            args.put("video_id_country", mLocationDataLoader.getSelectedCountryId());
        }

        if (mLocationDataLoader.getSelectedCityId() > 0) {
            args.put("video_id_city", mLocationDataLoader.getSelectedCityId());
        }

        // Only an item id above 0 is sent; which id each row reports is decided by
        // SimpleSpinnerAdapter.
        if (mVideoTypeSpinner.getSelectedItemId() > 0) {
            args.put("video_type", mVideoTypeSpinner.getSelectedItemId());
        }

        if (mVideoCategorySpinner.getSelectedItemId() > 0) {
            args.put("id_category", mVideoCategorySpinner.getSelectedItemId());
        }

        // The tags text is sent as typed, with no splitting or trimming.
        String tags = ((TextView) findViewById(R.id.tags)).getText().toString();
        if (!TextUtils.isEmpty(tags)) {
            args.put("tags", tags);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.created_from) {
            selectFromDate();
        } else if (id == R.id.created_to) {
            selectToDate();
        }
    }

    /**
     * Opens the picker at the stored start date; while none is set, the stored 0 places it at the
     * epoch. From KitKat on, the dialog is built with R.style.DialogTheme.
     */
    private void selectFromDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mSelectedCreatedFromDate);
        DatePickerDialog datePickerDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            datePickerDialog = new DatePickerDialog(getContext(), R.style.DialogTheme, mOnDateFromChangedListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            datePickerDialog = new DatePickerDialog(getContext(), mOnDateFromChangedListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        datePickerDialog.show();
    }

    /**
     * Same as selectFromDate, but for the end date and its own listener.
     */
    private void selectToDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mSelectedCreatedToDate);
        DatePickerDialog datePickerDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            datePickerDialog = new DatePickerDialog(getContext(), R.style.DialogTheme, mOnDateToChangedListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            datePickerDialog = new DatePickerDialog(getContext(), mOnDateToChangedListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        datePickerDialog.show();
    }

    /**
     * Stores the chosen day at its first millisecond in the device time zone and shows it on the
     * created_from button.
     */
    private DatePickerDialog.OnDateSetListener mOnDateFromChangedListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            // DatePicker months are 0-based like Calendar.MONTH, so monthOfYear is passed through
            // unchanged.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // from the start of the chosen day
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            mSelectedCreatedFromDate = calendar.getTimeInMillis();
            setDateButton(R.id.created_from, mSelectedCreatedFromDate);
        }
    };

    /**
     * Stores the chosen day at its last millisecond, so a range from and to the same day covers
     * all of it, 00:00:00.000 through 23:59:59.999.
     */
    private DatePickerDialog.OnDateSetListener mOnDateToChangedListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // to the end of the chosen day
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            mSelectedCreatedToDate = calendar.getTimeInMillis();
            setDateButton(R.id.created_to, mSelectedCreatedToDate);
        }
    };

    /**
     * Only changes the button text, formatted with Constants.DATE_FORMAT; the stored value stays
     * as it is.
     */
    private void setDateButton(int id, long date) {
        Button btn = (Button) findViewById(id);
        btn.setText(Constants.DATE_FORMAT.format(date));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the video type spinner triggers a category load; position 0 maps to null, which
        // hides the category spinner.
        if (parent.getId() == R.id.sp_video_type) {
            loadCategories(getVideoTypes()[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A null type loads nothing and goes straight to setCategories(null).
     */
    private void loadCategories(VideoType videoType) {
        if (videoType != null) {
            mCategoriesDataLoader.loadCategories(videoType);
        } else {
            setCategories(null);
        }
    }

    @Override
    public void setCategories(List<Category> categories) {
        // A null or empty list hides the category spinner instead of showing it empty; the cast
        // holds because the constructor set a SimpleSpinnerAdapter on it.
        if (categories != null && categories.size() > 0) {
            SimpleSpinnerAdapter adapter = (SimpleSpinnerAdapter) mVideoCategorySpinner.getAdapter();
            adapter.set(categories);
            mVideoCategorySpinner.setVisibility(View.VISIBLE);
        } else {
            mVideoCategorySpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public Activity getActivity() {
        // Requires the view to be created with an Activity context; any other Context makes this
        // cast throw ClassCastException.
        return (Activity) getContext();
    }

    /**
     * Adapts a VideoType, or null for the prompt row, to the ILocationModel rows that
     * SimpleSpinnerAdapter shows.
     */
    private class VideoTypeModel implements ILocationModel {

        private VideoType mVideoType;

        public VideoTypeModel(VideoType videoType) {
            mVideoType = videoType;
        }

        @Override
        public int getId() {
            // The null prompt row reports id -1.
            return mVideoType != null ? mVideoType.getId() : -1;
        }

        @Override
        public String getTitle() {
            if (mVideoType == null) {
                return getContext().getString(R.string.search_video_type);
            }

            switch (mVideoType) {
                case ALL:
                    return getContext().getString(R.string.search_content_videostream);
                case NEWS:
                    // Tab labels have their line breaks removed and '/ ' tightened to '/' so the
                    // title reads on one line.
                    return getContext().getString(R.string.online_tab_news).replace("\n", "").replace("/ ", "/");
                case VLOG:
                    return getContext().getString(R.string.online_tab_vlog).replace("\n", "").replace("/ ", "/");
                case MY_CHOICE:
                    return getContext().getString(R.string.online_tab_my_choice).replace("\n", "").replace("/ ", "/");
                case MARKET_SHARE:
                // Both market types share one title.
                case MARKET_SELL:
                    return getContext().getString(R.string.balance_category_type_market).replace("\n", "").replace("/ ", "/");
            }

            // Any other VideoType that reaches this point throws, so a type added to getVideoTypes
            // needs a case here.
            throw new RuntimeException("unexpected video type");
        }
    }
}
