/*
 * Collects the category, tags and, for selling or crowd-asking videos, a price for the video being
 * created, writing each field into NewVideoInfo as it changes. Categories come from the content
 * provider, filtered by the video type in the launching intent and led by a placeholder entry. The
 * spinner is hidden when NewVideoInfo already holds a category. validateFields enables the done
 * button only when a visible spinner is off the placeholder and, for priced types, the cost is
 * non-zero. Pressing done disables the button and hands control to the host activity through
 * OnEnterDescriptionListener.
 */
package com.mitevex.humanetcore.fragments.capture;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.NewVideoInfo;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.views.adapters.location.SimpleSpinnerAdapter;
import com.mitevex.humanetcore.views.behaviour.SimpleOnItemSelectedListener;
import com.mitevex.humanetcore.views.behaviour.SimpleTextListener;

import java.util.ArrayList;
import java.util.List;

public class VideoDescriptionFragment extends Fragment implements View.OnClickListener {

    private SimpleSpinnerAdapter mCategoriesAdapter;

    private Spinner  mCategoriesView;
    private ImageButton mNextButton;

    public static VideoDescriptionFragment newInstance() {
        return new VideoDescriptionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_description, container, false);

        mNextButton = (ImageButton) view.findViewById(R.id.button_done);
        mNextButton.setOnClickListener(this);

        mCategoriesView = (Spinner) view.findViewById(R.id.sp_category);
        mCategoriesView.setOnItemSelectedListener(new CategorySelectListener());

        ArrayList<Category> categories = getCategories();
        // Categories 0 and -1 mean none chosen yet (-1 is the placeholder's id); any other value
        // counts as already chosen and hides the spinner.
        if (NewVideoInfo.get().getCategory() != 0 && NewVideoInfo.get().getCategory() != -1) {
            mCategoriesView.setVisibility(View.GONE);
        }

        mCategoriesAdapter = new SimpleSpinnerAdapter<>(categories);
        mCategoriesAdapter.setHasHitItem(true);
        mCategoriesView.setAdapter(mCategoriesAdapter);

        ((EditText) view.findViewById(R.id.tags)).addTextChangedListener(new TagsChangeTextWatcher());

        // The amount field is shown, and its watcher attached, only for market sell and the two
        // crowd ask types.
        if (isMarketSell() || isCrowdSell()) {
            ((EditText) view.findViewById(R.id.amount)).addTextChangedListener(new AmountChangeTextWatcher());
        } else {
            view.findViewById(R.id.amount).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // While this screen is visible the keyboard starts hidden and the window resizes around
        // it; onStop switches to always hidden with no resizing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE  );
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_done) {
            // Disabled before calling the activity so repeated taps do not trigger it twice; the
            // host activity must implement OnEnterDescriptionListener, or the cast throws
            // ClassCastException.
            setButtonEnabled(false);
            ((OnEnterDescriptionListener) getActivity()).onDescriptionEntered();
        }
    }

    protected ArrayList<Category> getCategories() {
        ArrayList<Category> result = new ArrayList<>();
        Cursor cursor = null;

        List<String> where = new ArrayList<>();

        VideoType type = getVideoType();

        // MY_CHOICE videos use the NEWS categories.
        if (type != null && type.equals(VideoType.MY_CHOICE)) {
            type = VideoType.NEWS;
        }

        // With no type in the intent, categories of every video type are queried.
        if (type != null) {
            where.add("video_type = " + type.getId());
        }

        where.add("tech = 0");

        // For a type whose id were 3 this gives "video_type = 3 AND tech = 0"; without a type it
        // is just "tech = 0".
        String selection = TextUtils.join(" AND ", where);
        try {
            cursor = getActivity().getContentResolver().query(ContentDescriptor.Categories.URI, null, selection, null, null);
            result.clear();
            // The placeholder with id -1 is always position 0, which validateFields treats as no
            // selection.
            result.add(new Category(-1, getString(R.string.video_record_description_select_category)));

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Category category = Category.fromCursor(cursor);
                    // Rows with id 0 are left out of the list.
                    if (category.getId() != 0) {
                        result.add(category);
                    }
                } while (cursor.moveToNext());
            }

        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    protected VideoType getVideoType() {
        Intent intent = getActivity().getIntent();
        VideoType type = null;
        if (intent != null) {
            // Stays null when the activity was started without a type extra, which then counts as
            // neither selling nor crowd asking.
            if (intent.hasExtra("type")) {
                type = (VideoType) intent.getSerializableExtra("type");
            }
        }
        return type;
    }

    protected void setButtonEnabled(boolean isEnabled) {
        mNextButton.setEnabled(isEnabled);
    }

    protected void validateFields() {
        // Invalid only when position 0 is selected and the spinner is visible; a hidden spinner
        // always passes this check.
        boolean isValid = ! (mCategoriesView.getSelectedItemPosition() == 0 && mCategoriesView.getVisibility() == View.VISIBLE);

        if (isMarketSell() || isCrowdSell()) {
            if (NewVideoInfo.get().getCost() == 0) {
                isValid = false;
            }
        }
        setButtonEnabled(isValid);
    }

    public interface OnEnterDescriptionListener {
        void onDescriptionEntered();
    }

    private class CategorySelectListener extends SimpleOnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selecting the placeholder stores -1 as the category id.
            Category category = (Category) parent.getAdapter().getItem(position);
            NewVideoInfo.get().setCategoryId(category.getId());
            validateFields();
        }
    }

    private class TagsChangeTextWatcher extends SimpleTextListener {
        @Override
        public void afterTextChanged(Editable s) {
            NewVideoInfo.get().setTags(s.toString());
        }
    }

    private class AmountChangeTextWatcher extends SimpleTextListener {
        @Override
        public void afterTextChanged(Editable s) {
            String costText = s.toString();

            int cost = 0;
            // Empty text, or text that does not parse such as non-digits or a number too large for
            // an int, stores 0, which keeps done disabled for priced types.
            if (!TextUtils.isEmpty(costText)) {
                try {
                    cost = Integer.parseInt(costText);
                } catch (Exception ignore) { }
            }
            NewVideoInfo.get().setCost(cost);
            validateFields();
        }
    }

    boolean isMarketSell() {
        return VideoType.MARKET_SELL.equals(getVideoType());
    }

    boolean isCrowdSell() {
        // Both CROWD_ASK and CROWD_PET_ASK require a price.
        return VideoType.CROWD_ASK.equals(getVideoType()) || VideoType.CROWD_PET_ASK.equals(getVideoType());
    }

}
