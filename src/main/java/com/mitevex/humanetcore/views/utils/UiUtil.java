/*
 * Static helpers for views and the device: reading and writing TextView text by id inside a
 * container, hiding the soft keyboard, setting backgrounds across API levels, launching view and
 * share intents, and reporting orientation and screen density. The methods share no state and need
 * no call order; each works only on the view, activity or context it is given. The integer text
 * helpers are built to pair up, since a number of zero or less is written as empty text and empty
 * or unparseable text reads back as 0. resizedToFitParent scales a video view to cover its
 * measured parent and centres the overflow.
 */
package com.mitevex.humanetcore.views.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.ColorRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.widgets.VideoSurfaceView;

public class UiUtil {

    /**
     * Values of zero or less are shown as empty text, so 0 and negative numbers both clear the
     * field.
     */
    public static void setTextValue(View v, int texViewId, int value) {
        setTextValue(v, texViewId, value > 0 ? String.valueOf(value) : "");
    }

    public static void setTextValue(View v, int texViewId, String value) {
        // The cast is unchecked: the id must resolve to a TextView under v, otherwise the cast or
        // the setText call fails.
        TextView tv = (TextView) v.findViewById(texViewId);
        tv.setText(value);
    }

    public static String getTextValue(View v, int texViewId) {
        TextView tv = (TextView) v.findViewById(texViewId);
        // The text is trimmed, so surrounding whitespace never reaches callers; "  42  " comes
        // back as "42".
        String value = tv.getText().toString().trim();
        return value;
    }

    public static int getIntValue(View v, int textViewId) {
        try {
            return Integer.parseInt(getTextValue(v, textViewId));
        } catch (Exception exception) {
            return 0;
        }
    }

    public static void removeMeFromParent(View v) {
        // Precondition: v must be attached to a ViewGroup parent for the cast and removeView to
        // succeed.
        ViewGroup vg = (ViewGroup) (v.getParent());
        vg.removeView(v);

    }

    public static void hideKeyboard(Activity activity) {
        View foced = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the method returns without
        // touching the keyboard.
        if (foced == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(foced.getWindowToken(), 0);
        foced.clearFocus();
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    public static void setBackgroundDrawable(View v, Drawable drawable) {
        // View.setBackground exists only from API 16, so the older setBackgroundDrawable is used
        // below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(drawable);
        } else {
            v.setBackground(drawable);
        }
    }

    public static void setBackgroundDrawable(View v, Bitmap bitmap) {
        // The bitmap is wrapped with the view's resources so the drawable takes its density from
        // the view's display.
        setBackgroundDrawable(v, new BitmapDrawable(v.getResources(), bitmap));
    }

    public static int getColor(Context context, @ColorRes int colorResId) {
        return context.getResources().getColor(colorResId);
    }

    public static void openLink(Context context, String url) {
        // Parse errors and startActivity failures, such as no app able to handle the URI, are
        // caught and only printed, so the caller gets no signal.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void share(Context context, String title, String message) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The title is only the chooser's heading; just the message is placed in the shared text.
        context.startActivity(Intent.createChooser(sendIntent, title));
    }

    public static void resizedToFitParent(VideoSurfaceView videoView, View parent, float imageWidth, float imageHeight) {
        float parentWidth = parent.getMeasuredWidth();
        float parentHeight = parent.getMeasuredHeight();

        // scale so the image covers the whole parent, keeping its aspect ratio
        float scale = Math.max(parentWidth / imageWidth, parentHeight / imageHeight);
        // Example: a 1080x1920 parent and a 640x480 image give scale = max(1.6875, 4.0) = 4.0, so
        // the image becomes 2560x1920 and overflows horizontally.
        float finalWidth = imageWidth * scale;
        float finalHeight = imageHeight * scale;
        // Position and layout are updated only when setCalculatedSizes returns true.
        if (videoView.setCalculatedSizes((int) finalWidth, (int) finalHeight)) {
            // The offset is negative on the overflowing axis to centre the image: (1080 - 2560) /
            // 2 = -740, while the y offset here is 0.
            videoView.setCalculatedX((int) ((parentWidth - finalWidth) / 2));
            videoView.setCalculatedY((int) ((parentHeight - finalHeight) / 2));
            videoView.requestLayout();
        }
    }

    public static void changeScreenAutoRotation(Context context, boolean enabled) {
        // Writes the system-wide auto-rotate setting as 1 or 0; writing system settings requires
        // the app to hold the WRITE_SETTINGS permission.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    public static boolean isLandscape(Context context) {
        // Any orientation other than portrait, including undefined, counts as landscape.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    public static String getDensityName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Thresholds are checked from the highest down, so each density maps to the largest bucket
        // it reaches: 2.625 gives xxhdpi and 0.75 gives ldpi.
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }

    @Deprecated
    public static void addTab(LinearLayout container, String tabName) {
        // Tabs added without an id get id 0.
        addTab(container, tabName, 0);
    }

    @Deprecated
    public static void addTab(LinearLayout container, String tabName, int id) {
        // Inflating against the container without attaching gives layout params from the container
        // while addView does the insertion; the layout's root must be a TextView.
        TextView tab = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_tab, container, false);
        tab.setText(tabName);
        tab.setId(id);
        container.addView(tab);

    }
}
