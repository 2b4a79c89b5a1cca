/*
 * Lists frame entries, given as strings, as FrameItemView rows. It also keeps a memory-bounded LRU
 * bitmap cache that rows query through the OnCacheUpdateListener interface. Each bound row gets
 * this adapter as its listener, so views can look up cached bitmaps by key, and clearCache empties
 * the cache.
 */
package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitevex.humanetcore.views.utils.OnCacheUpdateListener;
import com.mitevex.humanetcore.views.widgets.items.FrameItemView;

import java.util.ArrayList;

public class FrameListAdapter extends BaseAdapter implements OnCacheUpdateListener {
    private final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
    /**
     * A quarter of the VM's maximum heap in bytes; a 256 MB heap gives a 64 MB cache.
     */
    private final int CACHE_MEMORY = MAX_MEMORY / 4;

    private Context mContext;
    private ArrayList<String> mData;
    private int mSelected = 0;
    private LruCache<String, Bitmap> mBitmapCache;

    public FrameListAdapter(Context context){
        mContext = context;
        mData = new ArrayList<>();
        mBitmapCache = new LruCache<String, Bitmap>(CACHE_MEMORY) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measuring entries in bytes makes the cache limit a byte budget, so the least
                // recently used bitmaps are evicted once their total passes it.
                return value.getByteCount();
            }
        };
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {

        FrameItemView itemView = (FrameItemView) cv;
        if (itemView == null) {
            itemView = new FrameItemView(mContext);
        }

        // The listener is set on every bind, so both new and recycled rows use this adapter's
        // cache.
        itemView.setOnCacheUpdateListener(this);
        itemView.setData(getItem(position));

        return itemView;
    }

    public void setData(ArrayList<String> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        mSelected = position;

        notifyDataSetChanged();
    }

    public int getSelected() {
        return mSelected;
    }

    @Override
    public void onCacheUpdated(Object cacheKey, Bitmap bitmap) {

    }

    @Override
    public Bitmap getCachedBitmap(Object cacheKey) {
        // Keys must be strings; a null key returns null without touching the cache.
        return (cacheKey == null) ? null : mBitmapCache.get((String) cacheKey);
    }

    public void clearCache(){
        mBitmapCache.evictAll();
    }

}
