/*
 * Formats balances for display and gates paid actions on them. isAllowedTransaction compares the
 * balance with a cost and, on a shortfall, shows a dialog whose link opens the currency screen.
 * The static checkBalance flag turns that check off.
 */
package com.mitevex.humanetcore.modules;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.events.INavigatableActivity;
import com.mitevex.humanetcore.views.behaviour.TextViewLinkMovementMethod;
import com.mitevex.humanetcore.views.utils.ConverterUtil;

import java.util.Locale;

public class BalanceUtil {

    // включает/выключает проверку на предмет отсутствия средств
    public static boolean checkBalance;

    /**
     * Shows decimals only when a hundredth or more is present: for 12.5, intBalance is 12 and
     * hundredths is 1250 - 1200 = 50, giving "12.50" in the default locale. For 12.0 it gives
     * "12".
     */
    public static String balanceToString(float balance) {
        int intBalance = (int) balance;
        int wholeHundredths = intBalance * 100;
        int hundredths = (int) ((balance * 100) - wholeHundredths);

        return (Math.abs(hundredths) == 0) ? String.valueOf(intBalance) : String.format(Locale.getDefault(), "%.2f", balance);
    }

    public static boolean isAllowedTransaction(float currentBalance, Context context, int cost) {
        if(!checkBalance)
            return true;
        // A balance equal to the cost passes, since 5 - 5 is not below zero. The link handler
        // casts the context to INavigatableActivity, so the context must implement it.
        if (currentBalance - cost < 0) {
            TextView textView = new TextView(context);
            textView.setText(Html.fromHtml(context.getString(R.string.error_balance_not_enough)));
            int padding = (int) ConverterUtil.dpToPix(context, 10);
            textView.setPadding(padding, padding, padding, padding);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(textView);
            final AlertDialog dialog = builder.show();

            textView.setMovementMethod(new TextViewLinkMovementMethod() {
                @Override
                public void onLinkClick(String uri) {
                    ((INavigatableActivity)context).onNavigateByViewId(R.id.currency);
                    dialog.dismiss();
                }
            });

            return false;
        }

        return true;
    }

}
