package com.mitevex.humanetcore.views.widgets.items;

import android.content.Context;
import android.graphics.Bitmap;

import com.mitevex.filters.videofilter.IFilter;
import com.mitevex.humanetcore.utils.FilePathHelper;
import com.mitevex.humanetcore.views.utils.BitmapDecoder;
import com.mitevex.humanetcore.views.widgets.CircleImageView;
import com.mitevex.humanetcore.views.widgets.CircleLayout;

import java.io.File;

/**
 * Circle list item of a filter: the frame as the filter makes it, from the filter pack that
 * NewVideoInfo.rebuildFilterPack builds; the plain image while the filter has none.
 */
public class VideoFilterItemView extends CircleLayout.ItemWrapper {

    private CircleImageView mImageView;

    public VideoFilterItemView(Context context) {
        super(context);

        mImageView = new CircleImageView(context);
        addView(mImageView, new LayoutParams(getW(), getW()));
    }

    public void setData(String imagePath, IFilter filter) {
        setData(filter);

        File filteredImage = FilePathHelper.getFilteredImagePreview(filter.getName());
        String path = filteredImage.exists() ? filteredImage.getAbsolutePath() : imagePath;

        Bitmap bitmap = path == null ? null : BitmapDecoder.decodeFile(path, getW(), getW(), false);
        if (bitmap == null) {
            mImageView.setImageDrawable(null);
        } else {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
