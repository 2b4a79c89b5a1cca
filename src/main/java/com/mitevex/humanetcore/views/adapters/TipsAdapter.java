/*
 * Shows an array of HTML tip strings as a list, with one TextView per tip built in code rather
 * than inflated; setData swaps the array and refreshes the list.
 */
package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.utils.ConverterUtil;

public class TipsAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mData;

    public TipsAdapter(Context context, String[] data) {
        this(context);
        this.mData = data;
    }

    public TipsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // With no data yet, as after the one-argument constructor, the list is empty instead of
        // failing on the null array.
        if (mData == null) {
            return 0;
        }
        return mData.length;
    }

    @Override
    public String getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, which hasStableIds reports as stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            tv = new TextView(mContext);
            // LinkMovementMethod makes the links in the HTML text clickable.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setTextColor(mContext.getResources().getColor(R.color.infoTextColor));
            tv.setTextSize(18f);
            // 10dp converted to pixels is used for the left and right padding, and half of it for
            // the bottom.
            int padding = (int) ConverterUtil.dpToPix(mContext, 10f);
            tv.setPadding(padding, 0, padding, padding / 2);
        } else {
            tv = (TextView) convertView;
        }
        tv.setText(Html.fromHtml(getItem(position)));
        return tv;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setData(String[] data) {
        this.mData = data;
        notifyDataSetChanged();
    }
}
