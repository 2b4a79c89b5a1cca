/*
 * Collects dialog settings through chained setters and turns them into a centred, full-width
 * AlertDialog in create(). String resource ids for the title and message are resolved at once with
 * the builder's Context, while button label ids are passed on to AlertDialog.Builder. create()
 * clears the title, message, items and listeners it uses, so a second call on the same builder
 * starts without them; button ids, cancelability and background stay set.
 */
package com.mitevex.humanetcore.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;

import com.mitevex.humanetcore.R;

public class DialogBuilder {

    private String mTitle;
    private String mMessage;
    private String[] mItems;
    private OnClickListener mPositiveClickListener;
    private OnClickListener mNegativeClickListener;
    private OnClickListener mItemsClickListener;
    private int mPositiveButtonId;
    private int mNegativeButtonId;
    /**
     * Dialogs are not cancelable and get a transparent window background unless these flags are
     * changed.
     */
    private boolean isCancelable = false;
    private boolean isTransparentBackground = true;

    private Context mContext;

    public DialogBuilder(Context context) {
        mContext = context;
    }

    public DialogBuilder setTitle(int resId) {
        return setTitle(mContext.getResources().getString(resId));
    }

    public DialogBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public DialogBuilder setMessage(int resId) {
        return setMessage(mContext.getResources().getString(resId));
    }

    public DialogBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    public DialogBuilder setItems(String[] items, OnClickListener clickListener) {
        mItems = items;
        mItemsClickListener = clickListener;
        return this;
    }

    public DialogBuilder setPositiveButton(int resId, OnClickListener listener) {
        mPositiveClickListener = listener;
        mPositiveButtonId = resId;
        return this;
    }

    /**
     * Keeps any label id set earlier; with an id of 0, create() uses the default ok string.
     */
    public DialogBuilder setPositiveButton(OnClickListener listener) {
        mPositiveClickListener = listener;
        return this;
    }

    public DialogBuilder setCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
        return this;
    }

    public DialogBuilder setNegativeButton(int resId, OnClickListener listener) {
        mNegativeClickListener = listener;
        mNegativeButtonId = resId;
        return this;
    }

    public DialogBuilder setNegativeButton(OnClickListener listener) {
        mNegativeClickListener = listener;
        return this;
    }

    public DialogBuilder setNotTransparentBackground(boolean isNotTransparent) {
        isTransparentBackground = !isNotTransparent;
        return this;
    }

    public Dialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Dialog);

        if (mTitle != null) {
            builder.setTitle(mTitle);
            mTitle = null;
        }

        // A message wins over a list: when both are set, only the message is shown and the items
        // are kept for the next create().
        if (mMessage != null) {
            builder.setMessage(mMessage);
            mMessage = null;
        } else if (mItems != null) {
            builder.setItems(mItems, mItemsClickListener);
            mItems = null;
        }

        // There is always a positive button. With a listener it shows the given label, or ok when
        // the id is 0; without a listener it shows ok and just cancels the dialog.
        if (mPositiveClickListener != null) {
            if (mPositiveButtonId != 0) {
                builder.setPositiveButton(mPositiveButtonId, mPositiveClickListener);
            } else {
                builder.setPositiveButton(R.string.ok, mPositiveClickListener);
            }

            mPositiveClickListener = null;
        } else {
            builder.setPositiveButton(R.string.ok, new OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.cancel();
                }
            });
        }

        // The negative button appears only when a listener is set, and is labelled cancel when no
        // id was given.
        if (mNegativeClickListener != null) {
            if (mNegativeButtonId != 0) {
                builder.setNegativeButton(mNegativeButtonId, mNegativeClickListener);
            } else {
                builder.setNegativeButton(R.string.cancel, mNegativeClickListener);
            }

            mNegativeClickListener = null;
        }

        builder.setCancelable(isCancelable);

        Dialog alertDialog = builder.create();

        // Window settings come after builder.create(), because the Dialog and its window exist
        // only from then: a transparent or black background, centred, full width and content
        // height.
        if (isTransparentBackground) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } else {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
        }

        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        return alertDialog;

    }
    
}
