package com.mitevex.humanetcore.views.widgets.items;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.views.widgets.CircleImageView;
import com.mitevex.humanetcore.views.widgets.CircleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Carousel item for a category: its round thumbnail above its title, inflated from item_circle.
 * The category is kept as the item's data.
 */
public class BaseItemView extends CircleLayout.ItemWrapper {
    private CircleImageView mImageView;
    private TextView mTitleView;

    public BaseItemView(Context context) {
        super(context);

        inflate(context, R.layout.item_circle, this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);

        // The editor preview skips the lookups, so setData must not be called there.
        if (isInEditMode()) return;

        mImageView = (CircleImageView) findViewById(R.id.item_image);
        mTitleView = (TextView) findViewById(R.id.item_title);
    }

    /**
     * A null category clears the item.
     */
    public void setData(Category category) {
        super.setData(category);

        // Cleared first, so a recycled item never shows the previous category's thumbnail while
        // the new one loads.
        mImageView.setImageDrawable(null);
        if (category == null) {
            mTitleView.setText("");
            return;
        }

        mTitleView.setText(category.getTitle());
        ImageLoader.getInstance().displayImage(category.getImage(), mImageView);
    }
}
