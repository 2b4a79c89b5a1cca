/*
 * A circle-layout item showing a round icon above a title. It inflates the item layout into itself
 * and arranges the content as a centered vertical column. Data comes either from resource ids or
 * from a title string plus an icon URL loaded through Universal Image Loader.
 */
package com.mitevex.humanetcore.views.widgets.items;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.utils.ConverterUtil;
import com.mitevex.humanetcore.views.widgets.CircleImageView;
import com.mitevex.humanetcore.views.widgets.CircleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OkItemView extends CircleLayout.ItemWrapper {
    private CircleImageView mImageView;
    private TextView mTitleView;

    public OkItemView(Context context) {
        super(context);
        // The default icon padding is 10 dp.
        init(context, 10);
    }

    public OkItemView(Context context, int padding) {
        super(context);
        init(context, padding);
    }

    private void init(Context context, int padding) {
        inflate(context, R.layout.item_circle, this);

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        // In the layout editor the child lookups are skipped, so both fields stay null there.
        if (isInEditMode()) return;

        mImageView = (CircleImageView) findViewById(R.id.item_image);
        mImageView.setBackgroundResource(R.drawable.circle_shape);
        // The padding is given in dp and converted to pixels: 10 dp at density 2 gives 20 px on
        // each side.
        padding = (int) ConverterUtil.dpToPix(context, padding);
        mImageView.setPadding(padding, padding, padding, padding);
        mTitleView = (TextView) findViewById(R.id.item_title);
    }

    public void setData(@StringRes int title, @DrawableRes int iconRes) {
        // Id 0 stands for no title; passing it to setText would make the resource lookup fail.
        if (title == 0) {
            mTitleView.setText("");
        } else {
            mTitleView.setText(title);
        }
        mImageView.setImageResource(iconRes);
    }

    public void setData(String title, String iconUrl) {
        mTitleView.setText(title);
        ImageLoader.getInstance().displayImage(iconUrl, mImageView);
    }
}
