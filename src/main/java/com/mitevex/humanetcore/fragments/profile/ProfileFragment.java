/*
 * Concrete profile screen with three pages: the user's videos, their questionnaire and their
 * viewing time per category. The video page sends a GetFlowRequest that saves the user's flow
 * tagged with a screen value, own profile or another user's, and then queries the local Videos
 * provider for rows with that same value through a loader whose cursor feeds VideoListAdapter. The
 * statistics page is built once from UserInfo already loaded by the base class, so it stays empty
 * if the pager creates it before the load completes.
 */
package com.mitevex.humanetcore.fragments.profile;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.video.GetFlowRequest;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.events.SimpleLoaderCallbacks;
import com.mitevex.humanetcore.model.VideoStatistic;
import com.mitevex.humanetcore.model.enums.Screen;
import com.mitevex.humanetcore.views.adapters.VideoListAdapter;
import com.mitevex.humanetcore.views.adapters.ViewPagerAdapter;
import com.mitevex.humanetcore.views.utils.ConverterUtil;
import com.mitevex.humanetcore.views.widgets.CirclePickerView;
import com.mitevex.humanetcore.views.widgets.items.StatisticItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileFragment extends BaseViewProfileFragment implements View.OnClickListener, ViewPagerAdapter.ViewPagerAdapterDelegator {

    /**
     * Replaced each time the video page is built; the loader callback swaps its cursor, so this
     * must be set before that loader finishes.
     */
    private VideoListAdapter mVideoListAdapter;

    @Override
    public @NonNull
    int[] getTabNames() {
        return new int[]{
                R.string.view_profile_tab_content,
                R.string.view_profile_tab_questionary,
                R.string.view_profile_tab_statistic
        };
    }

    /**
     * The screen ordinal passed to saveData is the value reloadDbVideoList filters on, which ties
     * the saved rows to this list. The local query starts at once, so stored rows show while the
     * network request runs.
     */
    protected void loadInitialFlowList() {
        GetFlowRequest request = new GetFlowRequest();
        request.setUserId(getUserId());
        request.saveData(getScreen().ordinal(), false);
        getSpiceManager().execute(request, new SimpleRequestListener());
        reloadDbVideoList();
    }

    /**
     * Positions follow getTabNames: 0 content, 1 questionnaire, 2 statistics; anything else
     * throws.
     */
    @Override
    public View getPageAt(ViewGroup parent, int position) {
        switch (position) {
            case 0:
                return getVideoListView();
            case 1:
                return getQuestionnaireView();
            case 2:
                return getStatisticView();
        }
        throw new RuntimeException("wrong position: " + position);
    }

    protected View getVideoListView() {
        ListView listView = new ListView(getActivity());
        // Starts with no cursor; one arrives when the loader finishes.
        mVideoListAdapter = new VideoListAdapter(getActivity(), null, getUserId(), null, null, null);
        listView.setAdapter(mVideoListAdapter);
        loadInitialFlowList();
        return listView;
    }

    /**
     * Own and other profiles store videos under different screen values, so their lists never mix
     * in the shared table.
     */
    private Screen getScreen() {
        return getUserId() == AppUser.getInstance().getUid() ?
                Screen.MY_PROFILE :
                Screen.USER_PROFILE;
    }

    public View getStatisticView() {
        // Entries with the same title resource are merged by summing durations into a copy, so the
        // user's own entries keep theirs. Entries with zero duration or no title are skipped. For
        // example, 60000 ms and 30000 ms under one title give one item of 90000 ms.
        List<StatisticItem> items = new ArrayList<>(11);
        if (getUserInfo() != null) {
            List<VideoStatistic> statisticList = getUserInfo().getCategoryStatisticList();
            if (statisticList != null) {
                int count = statisticList.size();
                LongSparseArray<VideoStatistic> statisticMap = new LongSparseArray<>();

                for (int i = 0; i < count; i++) {
                    VideoStatistic statistic = getUserInfo().getCategoryStatisticList().get(i);
                    if (statistic.getDuration() > 0 && statistic.getTitleResId() != 0) {
                        VideoStatistic temp = statisticMap.get(statistic.getTitleResId());
                        if (temp != null) {
                            temp.setDuration(temp.getDuration() + statistic.getDuration());
                        } else {
                            temp = VideoStatistic.create(statistic.getId(), statistic.getDuration());
                        }
                        statisticMap.put(statistic.getTitleResId(), temp);
                    }
                }

                // LongSparseArray keeps keys sorted, so items come out in ascending title resource
                // order; each item's id is its index, and its label is the title, a newline and
                // the formatted total duration.
                for (int i = 0; i < statisticMap.size(); i++) {
                    long key = statisticMap.keyAt(i);
                    VideoStatistic statistic = statisticMap.get(key);
                    items.add(new StatisticItem(i, getString(statistic.getTitleResId()) + "\n" + ConverterUtil.formatMillisToTime(statistic.getDuration()), statistic.getImageResId()));
                }
            }
        }
        FrameLayout frameLayout = new FrameLayout(getActivity());
        CirclePickerView<StatisticItem> circlePickerView = new CirclePickerView<>(getActivity());
        circlePickerView.setBackgroundResource(R.drawable.circle_picker_bg);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(circlePickerView, layoutParams);

        // перевернём массив что бы получить физический порядок.
        Collections.reverse(items);
        circlePickerView.fill(new ArrayList<>(items), -1, null);
        return frameLayout;
    }

    /**
     * Restarting loader 101 drops any earlier query with that id and runs a fresh one, so
     * rebuilding the page always requeries; the selection is "screen=" plus the ordinal getScreen
     * returns.
     */
    private void reloadDbVideoList() {
        Bundle args = new Bundle();
        getLoaderManager().restartLoader(101, args, new SimpleLoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                String selection = "screen=" + getScreen().ordinal();
                return new CursorLoader(getActivity(), ContentDescriptor.Videos.URI, null, selection, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                mVideoListAdapter.swapCursor(data);
            }
        });
    }

}
