/*
 * Backs a filterable dropdown of countries. addAll sorts incoming entries and appends them to both
 * a master list and the visible list. getView renders the visible list as name, dial string and
 * flag. The filter rebuilds the visible list from the master list by dial-code prefix. Positions
 * given to getItem and getView index the visible list, not the master list.
 */
package com.jaldalia;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryAdapter extends BaseAdapter implements Filterable {

    private List<Country> mFilteredList = new ArrayList<>();
    private List<Country> mList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;

    public CountryAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Sorts the caller's list in place before copying, so the caller sees its list reordered.
     * Earlier entries are not re-sorted, so a second call's entries follow the first call's rather
     * than merging into order.
     */
    public void addAll(List<Country> countries){
        Collections.sort(countries);
        mList.addAll(countries);
        mFilteredList.addAll(countries);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFilteredList.size();
    }

    @Override
    public Country getItem(int position) {
        return mFilteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the visible list, so an item's id changes whenever filtering
        // changes that list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only fresh views are inflated and have their child views cached in a holder. Recycled
        // views reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_country_drop, parent, false);

            holder = new ViewHolder();
            holder.mImageView = (ImageView)convertView.findViewById(R.id.image);
            holder.mNameView = (TextView)convertView.findViewById(R.id.country_name);
            holder.mCodeView = (TextView)convertView.findViewById(R.id.country_code);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Country item = getItem(position);
        if(item != null){
            holder.mNameView.setText(item.getName());
            holder.mCodeView.setText(item.getCountryCodeStr());

            // Loads the flag from its assets URI into the row's image view, using default display
            // options built for each row.
            ImageLoader.getInstance()
                    .displayImage(item.getFlagUri(), holder.mImageView, new DisplayImageOptions.Builder().build());
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Country> filteredCountries = new ArrayList<>();
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredCountries;

                // A null or empty constraint restores every master entry.
                if (TextUtils.isEmpty(constraint)) {
                    for (int i = 0; i < mList.size(); ++i)
                        filteredCountries.add(mList.get(i));
                } else {
                    // Matches against the stored "+code" string, so the typed prefix must include
                    // the plus. For example, "+4" matches +44 and +49, but "4" matches nothing.
                    String prefix = constraint.toString();
                    for (int i = 0; i < mList.size(); ++i)
                        if (mList.get(i).getCountryCodeStr().startsWith(prefix))
                            filteredCountries.add(mList.get(i));
                }

                filterResults.count = filteredCountries.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the new list built by performFiltering. That list keeps the master
                // list's order.
                mFilteredList = (List<Country>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static class ViewHolder {
        public ImageView mImageView;
        public TextView mNameView;
        public TextView mCodeView;
    }
}
