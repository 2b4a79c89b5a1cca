/*
 * Fills a CategoriesListView with the categories of one video type. The categories are read
 * through a CursorLoader on the Categories content URI, filtered by a where clause built from the
 * type. At the same time a CategoriesRequest for that type runs on the SpiceManager. Each call to
 * loadCategories clears the list, swaps the loader for the new type, and cancels the previous
 * request if it is still tracked.
 */
package com.mitevex.humanetcore.modules;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.database.CategoriesRequest;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.events.SimpleLoaderCallbacks;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.views.behaviour.CategoriesListView;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

public class CategoriesDataLoader {

    /**
     * This is the base id; each type's loader id is 1001 plus the type id.
     */
    private final static int LOADER_ID = 1001;
    private CategoriesListView mListView;
    private SpiceManager mSpiceManager;
    private LoaderManager mLoaderManager;

    /**
     * When false, the query drops categories whose video_count is 0.
     */
    private boolean mAllowEmpty;
    private CategoriesRequest mCategoriesRequest;
    /**
     * Zero means no loader has been started yet, so nothing needs destroying.
     */
    private int mLoaderId;

    public CategoriesDataLoader(SpiceManager spiceManager, LoaderManager loaderManager, CategoriesListView listView,
                                boolean allowEmpty) {
        mSpiceManager = spiceManager;
        mLoaderManager = loaderManager;
        mListView = listView;
        mAllowEmpty = allowEmpty;
    }

    public void loadCategories(VideoType type) {
        Bundle args = new Bundle(1);
        String where = buildWhereCondition(type);
        args.putString("where", where);

        // The list is emptied at once, so the previous type's categories are not shown while the
        // new query runs.
        mListView.setCategories(new ArrayList<Category>(0));

        // The loader id is offset by type id, so each type has its own loader; restarting replaces
        // a running query for that type, and the previous type's loader is dropped so it no longer
        // reloads into this list.
        if (mLoaderId != 0 && mLoaderId != LOADER_ID + type.getId()) {
            mLoaderManager.destroyLoader(mLoaderId);
        }
        mLoaderId = LOADER_ID + type.getId();
        mLoaderManager.restartLoader(mLoaderId, args, new SimpleLoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // The where clause is read from the args bundle passed to restartLoader, not from
                // the enclosing method.
                String where = args.getString("where");

                // A null projection asks for all columns, and there are no selection arguments
                // because the values are written straight into the where string.
                return new CursorLoader(mListView.getActivity(), ContentDescriptor.Categories.URI, null, where, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                mListView.setCategories(cursorToList(cursor));
            }
        });

        // Only one request is tracked at a time. It is set to null on success, so a finished
        // request is not cancelled again.
        if (mCategoriesRequest != null) {
            mSpiceManager.cancel(mCategoriesRequest);
        }
        mCategoriesRequest = new CategoriesRequest(type);
        mSpiceManager.execute(mCategoriesRequest, new SimpleRequestListener<Category[]>() {
            @Override
            public void onRequestSuccess(Category[] categories) {
                mCategoriesRequest = null;
            }
        });
    }

    /**
     * Example: with allowEmpty false and type id 2 this yields "video_count > 0 AND video_type =
     * 2"; with allowEmpty true it yields "video_type = 2".
     */
    private String buildWhereCondition(VideoType type) {
        List<String> whereList = new ArrayList<>();

        if (!mAllowEmpty) {
            whereList.add("video_count > 0");
        }

        whereList.add("video_type = " + type.getId());

        return TextUtils.join(" AND ", whereList);
    }

    private List<Category> cursorToList(Cursor cursor) {
        ArrayList<Category> list = new ArrayList<>();

        // moveToFirst returns false on an empty cursor, which leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                Category category = Category.fromCursor(cursor);
                list.add(category);
            } while (cursor.moveToNext());

        }

        return list;
    }
}
