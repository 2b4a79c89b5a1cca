package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.Balance;
import com.mitevex.humanetcore.model.enums.BalanceChangeType;
import com.mitevex.humanetcore.modules.BalanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of the balance table: the kind of change with its icon, the amount with its sign, and the
 * date.
 */
public class BalanceListAdapter extends CursorAdapter {
    LayoutInflater mLayoutInflater;

    public BalanceListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.item_balance, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Balance balance = Balance.fromCursor(cursor);

        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Cleared first so a recycled row never keeps the previous row's icon.
        image.setImageDrawable(null);

        // A type the installed lookup does not know comes back null and shows no title or icon.
        BalanceChangeType type = balance.getBalanceChangeType();
        if (type != null) {
            title.setText(type.getTitle());
            ImageLoader.getInstance().displayImage(type.getDrawable(), image);
        } else {
            title.setText("");
        }

        // Gains get a plus sign; losses keep their minus. 5 gives "+5 GC", -2.5 gives "-2.50 GC".
        float change = balance.getChange();
        String amount = (change > 0 ? "+" : "") + BalanceUtil.balanceToString(change) + " " + App.COINS_CODE;
        ((TextView) view.findViewById(R.id.amount)).setText(amount);

        // created_at is stored in milliseconds.
        ((TextView) view.findViewById(R.id.time)).setText(Constants.DATE_FORMAT.format(balance.getCreatedAt()));
    }
}
