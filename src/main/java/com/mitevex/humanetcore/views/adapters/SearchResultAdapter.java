/*
 * Fills search-result rows from a cursor, one found user per row, and turns each row's fields into
 * HTML text in which values matching the search criteria appear in bold. newView inflates the row
 * and attaches a ViewHolder as its tag. bindView reads a UserFinded from the cursor's current
 * position, looks up the held views through that tag, and writes the name, location, details,
 * rating and avatar. The criteria come from getRequiredFields as "key~value" strings, and the
 * private helpers match each field against those entries by key and by either text or id.
 */
package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.UserFinded;
import com.mitevex.humanetcore.model.enums.Language;
import com.mitevex.humanetcore.modules.BalanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchResultAdapter extends CursorAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;

    public SearchResultAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row;

        row = mLayoutInflater.inflate(R.layout.item_search, parent, false);
        // the holder attaches itself to the row as its tag
        new ViewHolder(row);

        return row;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag was set by the ViewHolder constructor during newView, so every row passed here
        // already carries its holder.
        ViewHolder holder = (ViewHolder) view.getTag();
        UserFinded userFinded = UserFinded.fromCursor(cursor);

        // The row of the signed-in user, whose found id equals the AppUser uid, gets the selected
        // background. Every other row is reset to the unselected one, since rows are reused for
        // different users.
        if (userFinded.getId() == (AppUser.getInstance().getUid())) {
            holder.itemView.setCardBackgroundColor(context.getResources().getColor(R.color.listItemSelected));
        } else {
            holder.itemView.setCardBackgroundColor(context.getResources().getColor(R.color.listItemNotSelected));
        }
        String[] required = userFinded.getRequiredFields();
        // A null array becomes an empty one, so the helper loops below run zero times and nothing
        // is bolded.
        if (required == null) {
            required = new String[0];
        }
        String firstName, lastName, textField;
        firstName = validateRequired("first_name", userFinded.getFirstName(), required);
        lastName = validateRequired("last_name",userFinded.getLastName(),required);
        // A missing name comes back as "", so a user with only the first name "Ann" gives "Ann "
        // here.
        textField = firstName + " " + lastName;
        // Html.fromHtml turns the <b> tags added by validateRequired into bold spans; any markup
        // inside the values is interpreted as well.
        holder.nameView.setText(Html.fromHtml(textField));

        StringBuilder locationBuilder = new StringBuilder();
        // The id-based validateRequired returns null for a null title, so country and city are
        // appended only when present. Matching is by id: with an entry "id_city~42" and a city id
        // of 42, the city title is bolded.
        if (userFinded.getCountry() != null) {
            locationBuilder.append(validateRequired("id_country", userFinded.getCountry(), userFinded.getCountryId(), required))
                    .append(" ");
        }
        if (userFinded.getCity() != null) {
            locationBuilder.append(validateRequired("id_city", userFinded.getCity(), userFinded.getCityId(), required));
        }
        textField = locationBuilder.toString();
        holder.location.setText(Html.fromHtml(textField));

        StringBuilder additionalBuilder = new StringBuilder();
        // The language is bolded when the value of the first "lang" entry equals the language's
        // request parameter, not its displayed title.
        if (!TextUtils.isEmpty(userFinded.getLang())) {
            Language language = Language.getFromString(userFinded.getLang());
            String property = getPropertyOfRequiredPair("lang", required);
            String title = language.getTitle();
            String appendTitle;
            appendTitle = property != null && property.equals(language.getRequestParam()) ? "<b>" + title + "</b>" : title;
            additionalBuilder.append(appendTitle).append(", ");
        }
        // Craft is the only detail here matched by its text; the categories after it are matched
        // by their ids.
        if (!TextUtils.isEmpty(userFinded.getCraft())) {
            textField = validateRequired("craft", userFinded.getCraft(), required);
            additionalBuilder.append(textField).append(", ");
        }

        // Each category item adds "title, ", bolded when an entry with that key holds the item's
        // id as text.
        if (userFinded.getHobby() != null) {
            textField = validateRequired("hobbie", userFinded.getHobby().getTitle(), userFinded.getHobby().getId(), required);
            additionalBuilder.append(textField).append(", ");
        }
        if (userFinded.getInterest() != null) {
            textField = validateRequired("interest", userFinded.getInterest().getTitle(), userFinded.getInterest().getId(),required);
            additionalBuilder.append(textField).append(", ");
        }
        if (userFinded.getSport() != null) {
            textField = validateRequired("sport", userFinded.getSport().getTitle(), userFinded.getSport().getId(), required);
            additionalBuilder.append(textField).append(", ");
        }
        if (userFinded.getPets() != null) {
            textField = validateRequired("pets", userFinded.getPets().getTitle(), userFinded.getPets().getId(), required);
            additionalBuilder.append(textField).append(", ");
        }
        if (userFinded.getReligion() != null) {
            textField = validateRequired("religion", userFinded.getReligion().getTitle(), userFinded.getReligion().getId(), required);
            additionalBuilder.append(textField).append(", ");
        }
        if (userFinded.getGames() != null) {
            textField = validateRequired("game", userFinded.getGames().getTitle(), userFinded.getGames().getId(), required);
            additionalBuilder.append(textField).append(", ");
        }
        if (userFinded.getNonGame() != null) {
            textField = validateRequired("non_game", userFinded.getNonGame().getTitle(), userFinded.getNonGame().getId(), required);
            additionalBuilder.append(textField).append(", ");
        }
        if (userFinded.getExtreme() != null) {
            textField = validateRequired("extreme", userFinded.getExtreme().getTitle(), userFinded.getExtreme().getId(), required);
            additionalBuilder.append(textField).append(", ");
        }
        if (userFinded.getVirtual() != null) {
            textField = validateRequired("virtual", userFinded.getVirtual().getTitle(), userFinded.getVirtual().getId(), required);
            additionalBuilder.append(textField).append(", ");
        }
        if (userFinded.getHowILook() != null) {
            textField = validateRequired("how_i_look", userFinded.getHowILook().getTitle(), userFinded.getHowILook().getId(), required);
            additionalBuilder.append(textField).append(", ");
        }
        if (userFinded.getPartGames() != null){
            textField = validateRequired("part_games", userFinded.getPartGames().getTitle(), userFinded.getPartGames().getId(), required);
            additionalBuilder.append(textField).append(", ");
        }


        // Every appended item ends in ", ", so a length above 1 means at least one item, and the
        // last two characters are that trailing separator: "Painter, Chess, " becomes "Painter,
        // Chess".
        if (additionalBuilder.length() > 1) {
            holder.detailsView.setText(Html.fromHtml(additionalBuilder.substring(0, additionalBuilder.length() - 2)));
        } else {
            holder.detailsView.setText("");
        }
        holder.ratingView.setText(BalanceUtil.balanceToString(userFinded.getRating()));
        // Clearing the image first stops a reused row from showing the previous user's avatar
        // while ImageLoader loads the new one in the background. It also keeps that avatar off
        // rows for users who have none.
        holder.avatarView.setImageDrawable(null);
        if (userFinded.getAvatarSmall() != null) {
            ImageLoader.getInstance().displayImage(userFinded.getAvatarSmall(), holder.avatarView);
        }
    }

    /**
     * Wraps value in <b> when an entry's key equals prefix and its value part equals value. For
     * example, "craft~Painter" turns "Painter" into "<b>Painter</b>". Only the text between the
     * first and any second "~" is compared. A null value gives an empty string.
     */
    private String validateRequired(String prefix, String value, String[] required) {
        if (value == null) {
            return "";
        }
        for (String s : required) {
            String[] keyValue = s.split("~");
            if (keyValue[0].equals(prefix) && keyValue[1].equals(value)) {
                value = "<b>" + value + "</b>";
                return value;
            }
        }
        return value;
    }

    /**
     * Works like the three-argument form but compares the entry's value part with id written in
     * decimal, and returns null rather than "" for a null value.
     */
    private String validateRequired(String prefix, String value, int id, String[] required) {
        if (value == null) {
            return null;
        }
        for (String s : required) {
            String[] keyValue = s.split("~");
            if (keyValue[0].equals(prefix) && keyValue[1].equals(String.valueOf(id))) {
                value = "<b>" + value + "</b>";
                return value;
            }
        }
        return value;
    }

    /**
     * Returns the value part of the first entry whose key equals prefix, or null when no entry has
     * that key; later entries with the same key are ignored.
     */
    private String getPropertyOfRequiredPair(String prefix, String[] required) {
        for (String s : required) {
            String[] keyValue = s.split("~");
            if (keyValue[0].equals(prefix)) {
                return keyValue[1];
            }
        }
        return null;
    }


    /**
     * Caches the row's child views so bindView avoids repeated findViewById calls; the row's root
     * view must be a CardView for the cast below.
     */
    private class ViewHolder {

        CardView itemView;
        TextView nameView;
        TextView location;
        TextView detailsView;
        TextView ratingView;
        ImageView avatarView;

        public ViewHolder(View view) {
            itemView = (CardView) view;
            nameView = (TextView) view.findViewById(R.id.name);
            location = (TextView) view.findViewById(R.id.location);
            detailsView = (TextView) view.findViewById(R.id.details);
            ratingView = (TextView) view.findViewById(R.id.rating);
            avatarView = (ImageView) view.findViewById(R.id.avatar);
            // Registering itself as the tag is what lets bindView get this holder back from a
            // recycled row.
            view.setTag(this);
        }


    }


}
