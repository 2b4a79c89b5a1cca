/*
 * Balance navigation screen that offers three choices in a circular picker, built from the private
 * SubItem enum. getItems wraps the enum constants in a list in declaration order, so rating comes
 * first, then market, then currency. Each constant supplies its own title, image string and id.
 * getTitle and getSelectedMenuItem tie the screen to the balance label and menu entry.
 */
package com.valbetec.fragments;

import com.valbetec.R;
import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.events.IMenuBindFragment;
import com.mitevex.humanetcore.fragments.base.BasePickerFragment;
import com.mitevex.humanetcore.interfaces.CirclePickerItem;

import java.util.ArrayList;
import java.util.Arrays;

public class HenezisNavigationBalanceFragment extends BasePickerFragment implements IMenuBindFragment {

    @Override
    public String getTitle() {
        return getString(R.string.menu_balance);
    }

    @Override
    protected ArrayList<CirclePickerItem> getItems() {

        // Wrapping in ArrayList gives the caller a resizable list, where Arrays.asList alone would
        // be fixed size.
        return new ArrayList<>(Arrays.asList(SubItem.values()));
    }

    public static HenezisNavigationBalanceFragment newInstance() {
        return new HenezisNavigationBalanceFragment();
    }

    private enum SubItem implements CirclePickerItem {
        RATING {
            @Override
            public String getTitle() {
                return App.getInstance().getString(
                        R.string.balance_category_type_rating);
            }

            @Override
            public String getDrawable() {
                return "drawable://" + R.drawable.ic_rating;
            }

            @Override
            public int getId() {
                return R.id.rating;
            }
        },
        MARKET {
            @Override
            public String getTitle() {
                return App.getInstance()
                        .getString(R.string.crowd);
            }

            @Override
            public String getDrawable() {
                return "drawable://" + R.drawable.marker_market;
            }

            @Override
            public int getId() {
                return R.id.crowd;
            }
        },
        CURRENCY {
            @Override
            public String getTitle() {
                return App.getInstance()
                        .getString(R.string.balance_category_type_currency);
            }

            @Override
            public String getDrawable() {
                return "drawable://" + R.drawable.ic_balance_currency;
            }

            @Override
            public int getId() {
                return R.id.currency;
            }
        }
    }

    @Override
    public int getSelectedMenuItem() {
        return R.id.balance;
    }
}
