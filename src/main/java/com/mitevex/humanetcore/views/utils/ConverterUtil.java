/*
 * Static helpers for dp and pixel conversion, mm:ss time text, and a digits-only check.
 */
package com.mitevex.humanetcore.views.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ConverterUtil {

    public static float dpToPix(Context context, float dp) {
        Resources resources = context.getResources();
        return dpToPix(resources, dp);
    }

    public static float dpToPix(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float pixToDp(Context context, float px) {
        Resources resources = context.getResources();
        return pixToDp(resources, px);
    }

    public static float pixToDp(Resources resources, float px) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Density is measured against 160 dpi. Example: 480 dpi gives factor 3, so 90 px becomes
        // 30 dp.
        return px / (metrics.densityDpi / 160f);
    }

    public static String formatMillisToTime(long milliseconds) {
        // Minutes are not wrapped into hours. Example: 125000 ms gives "02:05", and 3700000 ms
        // gives "61:40".
        return String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
        );
    }

    /**
     * True only for non-empty all-digit text. "-5" and "" are false, and there is no range check,
     * so very long digit strings are true.
     */
    public static boolean isInteger(String input) {
        if (!TextUtils.isEmpty(input) && TextUtils.isDigitsOnly(input)) {

            return true;
        }
        return false;
    }
}
