/*
 * A circle-list item that shows a music track's title centred in a round background, sized to
 * getW() on both sides.
 */
package com.mitevex.humanetcore.views.widgets.items;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.mitevex.audio.AudioTrack;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.utils.UiUtil;
import com.mitevex.humanetcore.views.widgets.CircleLayout;

/**
 * Circle list item of a music track: its title in a circle.
 */
public class AudioItemView extends CircleLayout.ItemWrapper {

    private TextView mTitleView;

    public AudioItemView(Context context) {
        super(context);

        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setBackgroundResource(R.drawable.circle_shape);
        mTitleView.setTextColor(UiUtil.getColor(context, R.color.infoTextColor));
        // Insets the text from the round edge by one eighth of getW() on each side.
        int padding = getW() / 8;
        mTitleView.setPadding(padding, padding, padding, padding);
        addView(mTitleView, new LayoutParams(getW(), getW()));
    }

    public void setData(AudioTrack track) {
        // The cast calls the superclass setData(Object) overload rather than this method again,
        // which would recurse without end.
        setData((Object) track);
        mTitleView.setText(track.getTitle());
    }
}
