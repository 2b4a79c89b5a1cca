/*
 * Requests one rating by type each time the fragment starts, then shows the user's own rate and
 * percentile position and a list of top users sorted highest first. The response travels through
 * RatingRequestListener to setRating, which drops it if the view is gone. The list adapter colors
 * the row whose id matches the current user's uid differently from the others. Tapping a row opens
 * that user's profile through the host activity, which must be a BaseVideoManageActivity.
 */
package com.mitevex.humanetcore.fragments.balance;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseVideoManageActivity;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.user.RatingRequest;
import com.mitevex.humanetcore.fragments.base.BaseSpiceFragment;
import com.mitevex.humanetcore.model.Rating;
import com.mitevex.humanetcore.model.RatingUser;
import com.mitevex.humanetcore.modules.BalanceUtil;
import com.mitevex.humanetcore.views.utils.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;

public class RatingFragment extends BaseSpiceFragment implements AdapterView.OnItemClickListener {

    public static RatingFragment newInstance(String ratingType) {
        RatingFragment fragment = new RatingFragment();
        Bundle args = new Bundle();
        args.putString("ratingType", ratingType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rating, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stays null when the argument is absent; null is then passed both to the request and as
        // its cache key.
        String ratingType = null;
        if (getArguments().containsKey("ratingType")) {
            ratingType = getArguments().getString("ratingType");
        }

        RatingRequest request = new RatingRequest(ratingType);
        // Keyed by rating type, so each type is cached separately, each for one second.
        getSpiceManager().execute(request, ratingType, DurationInMillis.ONE_SECOND, new RatingRequestListener());
    }

    private void setRating(Rating rating) {

        final View view = getView();
        // The response can arrive after the view is destroyed, or carry no rating; both cases
        // leave the screen unchanged.
        if (view == null || rating == null)
            return;

        UiUtil.setTextValue(view, R.id.rate, getString(R.string.rating_rate, BalanceUtil.balanceToString(rating.getRating())));
        // The position is shown with a percent sign appended, e.g. 12 becomes "12%".
        UiUtil.setTextValue(view, R.id.rate_position, getString(R.string.rating_rate_position, rating.getPosition() + "%"));

        //tops
        ListView listView = (ListView) view.findViewById(R.id.tops_list);
        listView.setOnItemClickListener(this);
        // sortUsers reorders the array returned by getTopUsers in place and hands back that same
        // array.
        listView.setAdapter(new Adapter(sortUsers(rating.getTopUsers())));
    }

    // bubble sort, highest rating first; an absent list stays absent
    private RatingUser[] sortUsers(RatingUser[] users) {
        // A null array skips the loop and is returned as null; with one element the condition
        // fails at once. Trace for ratings 3,5,4: the first pass gives 5,3,4 then 5,4,3; the
        // second pass swaps nothing, so the loop stops.
        for (int i = 0; users != null && i < users.length - 1; i++) {
            boolean wasReplace = false;
            for (int j = 0; j < users.length - i - 1; j++) {
                // A strict comparison never swaps equal ratings, so tied users keep their incoming
                // order.
                if (users[j].getRating() < users[j + 1].getRating()) {
                    RatingUser buff = users[j];
                    users[j] = users[j + 1];
                    users[j + 1] = buff;
                    wasReplace = true;
                }
            }
            // A pass with no swaps means the array is already ordered, so the remaining passes are
            // skipped.
            if (!wasReplace) {
                break;
            }
        }

        return users;
    }

    // item click
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ((BaseVideoManageActivity) getActivity()).openUserProfile((int) id);
    }

    // adapter
    private static class Adapter extends BaseAdapter {

        /**
         * Values returned by getItemViewType: the current user's own row, or anyone else's row.
         */
        private static final int ME = 0;
        private static final int OTHER = 1;

        private RatingUser[] mList;

        public Adapter(RatingUser[] list) {
            mList = list;
        }

        @Override
        public int getCount() {
            // A null array shows an empty list instead of failing.
            return mList == null ? 0 : mList.length;
        }

        @Override
        public RatingUser getItem(int i) {
            return mList[i];
        }

        @Override
        public long getItemId(int i) {
            RatingUser item = getItem(i);
            // This id reaches onItemClick, which casts it to int to open the profile.
            return item.getId();
        }

        @Override
        public int getItemViewType(int position) {
            // Compares the row's user id with the signed-in user's uid to pick the highlight.
            return getItemId(position) == AppUser.getInstance().getUid() ? ME : OTHER;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // A new row is inflated and its holder stored as the tag; a recycled row gets its
            // holder back from that tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rating_user, viewGroup, false);
                holder = new ViewHolder(view);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Assumes the row layout's root is a CardView. The color is set on every bind because
            // a recycled row may still have the other color.
            final CardView cardView = (CardView) view;
            int type = getItemViewType(i);
            if (type == ME) {
                cardView.setCardBackgroundColor(view.getContext().getResources().getColor(R.color.listItemSelected));
            } else {
                cardView.setCardBackgroundColor(view.getContext().getResources().getColor(R.color.listItemNotSelected));
            }


            RatingUser user = getItem(i);

            // Clearing first stops a recycled row from showing the previous user's avatar while
            // loading or when this user has none.
            holder.avatarView.setImageDrawable(null);
            if (user.getAvatarSmall() != null) {
                ImageLoader.getInstance().displayImage(user.getAvatarSmall(), holder.avatarView);
            }

            holder.rateView.setText(BalanceUtil.balanceToString(user.getRating()));

            // Builds "Country, City" only when both are present, e.g. "France, Paris"; with one
            // value only that value is shown, and with neither the text is empty.
            String location = "";
            if (!TextUtils.isEmpty(user.getCountry())) {
                location += user.getCountry();
            }
            if (!TextUtils.isEmpty(user.getCity()) && !TextUtils.isEmpty(user.getCountry())) {
                location += ", ";
            }
            if (!TextUtils.isEmpty(user.getCity())) {
                location += user.getCity();
            }

            holder.locationView.setText(location);
            holder.nameView.setText(user.getUserName());

            return view;
        }
    }

    private static class ViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView locationView;
        TextView rateView;

        public ViewHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.avatar);
            nameView = (TextView) view.findViewById(R.id.name);
            locationView = (TextView) view.findViewById(R.id.location);
            rateView = (TextView) view.findViewById(R.id.rating);

            // Stores the holder on the view so getView can reuse it when the row is recycled.
            view.setTag(this);
        }
    }

    // listeners
    private class RatingRequestListener extends SimpleRequestListener<Rating> {

        @Override
        public void onRequestSuccess(Rating rating) {
            setRating(rating);
        }
    }
}
