/*
 * Horizontal carousel that lays adapter items along an arc: a Scroller holds the horizontal
 * offset, each ItemWrapper child is placed by its adapter position against that offset, and its
 * alpha and scale shrink with distance from the centre. Touches go to a GestureDetector whose
 * scroll and fling callbacks move the Scroller; FlyingRunnable then calls rotateButtons every 30
 * ms, which repositions children, adds neighbours at the edges and recycles off-screen ones
 * through a cache, and once motion stops it snaps to the nearest item and selects it. setAdapter
 * must come before setSelectedItem, because update creates the Scroller and detector; until then
 * touches are ignored.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.mitevex.humanetcore.App;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CircleLayout extends FrameLayout implements View.OnTouchListener {
    /**
     * Static, so the values from the most recent init apply to every instance and to
     * ItemWrapper.getW.
     */
    private static int childWidth = -1;
    private static int childHeight = -1;

    static enum LayoutMode {
        LEFT, RIGHT;

        public int toInt() {
            // The value is the child index for addViewInLayout: 0 inserts at the front and -1
            // appends at the end.
            return this.equals(LEFT) ? 0 : -1;
        }
    }

    public static interface OnItemSelectedListener {
        public void onItemSelected(Object item);
    }

    private BaseAdapter mAdapter;
    private Scroller mScroller;
    private GestureDetector mGestureDetector;
    private ItemWrapper mSelectedItem;
    private ItemWrapper mTouchedItem;

    /**
     * Scroll bounds in pixels, from one child width before item 0 up to count child widths, set in
     * update.
     */
    private int mScrollMaxValue, mScrollMinValue;

    private float mStartViewTouchX;
    private OnItemSelectedListener mOnItemSelectedListener = null;

    private int halfOfCircleWidth = -1;
    private int halfOfChildWidth = -1;
    /**
     * Radius of the arc, 0.6 of App.WIDTH; a width of 1080 gives 648.
     */
    private int radius = 0;
    /**
     * Views removed off-screen by rotateButtons, handed back to the adapter as convertView when
     * neighbours are added.
     */
    private LinkedList<View> mCache = new LinkedList<>();

    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap stops any running scroll and, if the touch began on a child, scrolls that
            // child to the centre.
            mScroller.forceFinished(true);
            if (mTouchedItem != null) {
                scrollToItem(mTouchedItem);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mScroller.forceFinished(true);
            mTouchedItem = null;
            mScroller.computeScrollOffset();
            // The velocity is negated because a rightward swipe must lower the offset; the fling
            // is clamped to the scroll bounds.
            mScroller.fling(mScroller.getCurrX(), 0, -(int) velocityX, 0, mScrollMinValue, mScrollMaxValue, 0, 0);
            post(new FlyingRunnable());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mScroller.forceFinished(true);
            // Drags are followed only while the offset lies strictly between 1.5 widths before the
            // minimum and one width past the maximum; with childWidth 200 and 10 items that is
            // -500 to 2200, allowing some overscroll before the snap.
            if (mScroller.getCurrX() > (mScrollMinValue - halfOfChildWidth * 3) && mScroller.getCurrX() < (mScrollMaxValue + childWidth)) {
                // A zero-duration scroll lands on the shifted offset at the very next
                // computeScrollOffset.
                mScroller.startScroll(mScroller.getCurrX(), 0, (int) distanceX, 0, 0);
                if (mScroller.computeScrollOffset()) {
                    rotateButtons();
                }
            }
            return false;
        }
    };

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLayout(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        update();
    }

    public void update() {
        mScrollMinValue = -childWidth;
        // The bounds use childWidth from init, which the constructors run before any adapter is
        // set.
        mScrollMaxValue = mAdapter.getCount() * childWidth;
        // A new Scroller starts at offset 0, so calling update again drops the current position.
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
        mGestureDetector = new GestureDetector(getContext(), mSimpleOnGestureListener);
    }

    public void scrollToItem(ItemWrapper child) {
        if (child != null) {
            int startX = mScroller.getCurrX();
            // endX is a distance, not an end point: from offset 150 to item 3 with width 200 it is
            // 600 - 150 = 450.
            int endX = (child.getPosition() * childWidth) - startX;
            // When the item is already centred no animation runs, so it is selected here;
            // otherwise selection happens through scrollToCloserItem after FlyingRunnable sees the
            // scroll finish.
            if (endX != 0) {
                mScroller.startScroll(startX, 0, endX, 0, 500);
                post(new FlyingRunnable());
            } else {
                selectItem(child);
            }
        }
    }

    private void scrollToCloserItem() {
        // Nearest index from the offset: 530 / 200 = 2.65 rounds to 3, then it is clamped to 0
        // through count - 1.
        int pos = (int) Math.round((double) mScroller.getCurrX() / (double) childWidth);

        pos = Math.min(Math.max(pos, 0), mAdapter.getCount() - 1);

        int delta = (pos * childWidth) - mScroller.getCurrX();
        ItemWrapper item = null;
        if (mSelectedItem != null && mSelectedItem.getPosition() == pos) {
            item = mSelectedItem;
        } else {
            // falls back to the last child when none matches
            for (int i = 0; i < getChildCount(); i++) {
                item = (ItemWrapper) getChildAt(i);
                if (item.getPosition() == pos) {
                    break;
                }
            }
        }
        // More than 5 px away animates there; smaller gaps are closed at once and the children
        // repositioned.
        if (Math.abs(delta) > 5) {
            scrollToItem(item);
        } else {
            mScroller.startScroll(mScroller.getCurrX(), 0, delta, 0, 0);
            mScroller.computeScrollOffset();
            rotateButtons();
        }
        // With no children item stays null, and selectItem ignores it.
        selectItem(item);
    }

    private void selectItem(ItemWrapper item) {
        if (item == null) {
            return;
        }
        // The old item is deselected only when a different one is chosen; choosing the current
        // item again fires no listener call.
        if (mSelectedItem != null && !mSelectedItem.equals(item)) {
            mSelectedItem.setSelected(false);
        }
        if (mSelectedItem == null || !mSelectedItem.equals(item)) {
            if (mOnItemSelectedListener != null) {
                // The listener receives the adapter's item for that position, not the view.
                mOnItemSelectedListener.onItemSelected(mAdapter.getItem(item.getPosition()));
            }
            item.setSelected(true);
            mSelectedItem = item;
        }
    }

    protected void init() {
        radius = (int) (App.WIDTH * 1.2f / 2.0f);
        childWidth = App.IMAGE_SMALL_SIDE;
        // Children are twice as tall as they are wide.
        childHeight = (int) (childWidth * 2.0f);

        halfOfCircleWidth = radius;
        halfOfChildWidth = childWidth / 2;
    }


    public void setSelectedItem(int pos) {
        // Rebuilds from scratch with up to six items starting two before pos, with the offset set
        // directly so pos is centred; pos 7 renders items 5 through 10.
        this.removeAllViews();
        ItemWrapper selectedItem = null;
        int count = mAdapter.getCount();
        int start = pos - 2 > 0 ? pos - 2 : 0;
        int startScroll = pos * childWidth;

        mScroller.startScroll(0, 0, startScroll, 0, 0);
        mScroller.computeScrollOffset();
        for (int i = start, rendered = 0; i < count && rendered <= 5; i++, rendered++) {
            // convertView is null here, so the adapter builds a fresh view, which must be an
            // ItemWrapper.
            ItemWrapper item = (ItemWrapper) mAdapter.getView(i, null, this);
            if (i == pos) {
                selectedItem = item;
            }
            item.setPosition(i);
            updateItemScale(item, setChildPosition(startScroll, item));
            add(item, LayoutMode.RIGHT);
        }
        invalidateAll();
        selectItem(selectedItem);
        // The scroll is already finished when this delayed runnable runs, so it goes straight to
        // scrollToCloserItem, which settles the offset and fills or trims children through
        // rotateButtons.
        postDelayed(new FlyingRunnable(), 30);
    }

    public void clear() {
        removeAllViews();
    }

    public void invalidateAll() {
        invalidate();
        requestLayout();
        for (int i = 0; i < getChildCount(); i++) {
            ItemWrapper child = (ItemWrapper) getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                child.getChildAt(j).invalidate();
            }
        }
    }

    private void updateScale() {
        int count = getChildCount();
        int currX = mScroller.getCurrX();
        for (int i = 0; i < count; i++) {
            ItemWrapper item = (ItemWrapper) getChildAt(i);
            if (item != null) {
                updateItemScale(item, setChildPosition(currX, item));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, childHeight);
    }

    private void updateItemScale(ItemWrapper item, double rad) {
        // rad is pi/2 for the centred item and moves toward 0 or pi with distance, so sin squared
        // is 1 in the middle and fades outward; one width off centre with radius 648 and width 200
        // gives about 0.91.
        float delta = (float) Math.sin(rad);
        item.setAlpha(delta * delta);
        item.setScaleX(delta * delta);
        item.setScaleY(delta * delta);
    }

    public int rotateButtons() {
        // The return value is the time spent, in milliseconds.
        long startTime = System.currentTimeMillis();
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }

        int currX = mScroller.getCurrX();
        // All children are repositioned first so the edge checks below read current X values.
        updateScale();

        List<ItemWrapper> forRemove = new ArrayList<>(5);
        for (int i = 0; i < count; i++) {
            ItemWrapper child = (ItemWrapper) getChildAt(i);
            if (child != null) {
                if (child.getX() > App.WIDTH) {
                    forRemove.add(child);
                }
                if (child.getX() < -childWidth) {
                    forRemove.add(child);
                }
            }
        }

        boolean isChanged = false;

        ItemWrapper child = (ItemWrapper) getChildAt(0);
        if (child != null) {
            // Earlier items are prepended while the first child still starts right of one width
            // past the left edge, stopping at position 0.
            while (child.getX() > -childWidth && child.getPosition() > 0) {

                ItemWrapper temp = (ItemWrapper) mAdapter.getView(child.getPosition() - 1, getCachedView(), this);
                temp.setPosition(child.getPosition() - 1);
                updateItemScale(temp, setChildPosition(currX, temp));
                add(temp, LayoutMode.LEFT);
                isChanged = true;
                child = temp;
            }
        }
        child = (ItemWrapper) getChildAt(getChildCount() - 1);
        if (child != null) {
            // Later items are appended while the last child still starts left of the right edge,
            // stopping at the last adapter position.
            while (child.getX() < App.WIDTH && child.getPosition() < mAdapter.getCount() - 1) {

                ItemWrapper temp = (ItemWrapper) mAdapter.getView(child.getPosition() + 1, getCachedView(), this);
                temp.setPosition(child.getPosition() + 1);
                updateItemScale(temp, setChildPosition(currX, temp));
                add(temp, LayoutMode.RIGHT);
                isChanged = true;
                child = temp;
            }
        }
        // Removal happens only when more than one child existed on entry. Removed views go to
        // mCache for getCachedView to reuse.
        if (forRemove.size() > 0 && count > 1) { // don't clear it until last 1
            int lastVisibleIndex = -1;
            // When every child found on entry is off-screen, the one at the last position (offset
            // below 0) or at position 0 is spared if it is among them, so the layout does not
            // empty.
            if (forRemove.size() >= count) {
                lastVisibleIndex = currX < 0 ? mAdapter.getCount() - 1 : 0;
            }
            for (int i = forRemove.size() - 1; i >= 0; i--) {
                ItemWrapper item = forRemove.remove(i);
                if (item.getPosition() != lastVisibleIndex) {
                    removeViewInLayout(item);
                    // a reused view comes back unselected, and the selection is no longer on screen
                    item.setSelected(false);
                    if (item == mSelectedItem) {
                        mSelectedItem = null;
                    }
                    mCache.push(item);
                    isChanged = true;
                }
            }
        }

        if (isChanged) {
            invalidateAll();
        }

        return (int) (System.currentTimeMillis() - startTime);
    }

    public double setChildPosition(int currX, ItemWrapper child) {
        int delta = getChildPosition(currX, child.getPosition());

        // The angle grows with the item's horizontal distance from the offset relative to the
        // radius; an item exactly at the offset gets pi/2.
        double rad = Math.atan((float) (child.getPosition() * childWidth - currX) / radius) + Math.PI / 2.0f;
        // yDelta is 0 at the centre and grows as sin drops, lowering Y so off-centre items rise
        // along the arc.
        float yDelta = halfOfCircleWidth - (float) (halfOfCircleWidth * Math.sin(rad));
        child.setY(childWidth / 2 - yDelta);
        child.setX(delta);
        return rad;
    }

    private int getChildPosition(int currX, int position) {
        // deltaX centres the item at the offset: with width 1080 and childWidth 200, item 3 at
        // offset 600 sits at x = 440.
        int deltaX = (App.WIDTH / 2) - halfOfChildWidth;
        return (position * childWidth + deltaX) - currX;
    }

    public void add(View view, LayoutMode mode) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // Views without params get childWidth by childHeight; existing params are kept as they
            // are.
            params = new ViewGroup.LayoutParams(childWidth, childHeight);
        }
        // addViewInLayout skips the layout request, so callers follow with invalidateAll.
        addViewInLayout(view, mode.toInt(), params, true);
        // Each child reports its ACTION_DOWN to onTouch, which records mTouchedItem and returns
        // false so normal dispatch continues.
        view.setOnTouchListener(this);
    }

    private View getCachedView() {
        if (mCache.size() > 0) {
            // Taking from the head while rotateButtons pushes to the head means the most recently
            // removed view is reused first.
            return mCache.remove();
        }
        return null;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartViewTouchX = event.getX();
                    // While a gesture is under way the parent may not intercept, so an enclosing
                    // scroller cannot take horizontal drags.
                    requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // if finger swiped to long - it will be a scroll event
                    if (Math.abs(mStartViewTouchX - event.getX()) > halfOfChildWidth / 2) {
                        mTouchedItem = null;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    requestDisallowInterceptTouchEvent(false);
                    // Release snaps only when no scroll is running; a running fling snaps itself
                    // through FlyingRunnable.
                    if (mScroller.isFinished()) {
                        if (mTouchedItem != null) {
                            scrollToItem(mTouchedItem);
                        } else {
                            scrollToCloserItem();
                        }
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v instanceof ItemWrapper) {
                    mTouchedItem = (ItemWrapper) v;
                }
                break;

        }
        return false;
    }

    private class FlyingRunnable implements Runnable {

        @Override
        public void run() {
            // Steps every 30 ms while the Scroller moves, then snaps to the nearest item 30 ms
            // after it stops.
            if (mScroller.computeScrollOffset()) {
                rotateButtons();
                postDelayed(this, 30);
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToCloserItem();
                    }
                }, 30);
            }
        }
    }

    public static class ItemWrapper extends LinearLayout {

        private Object mData;
        private boolean mSelected;
        /**
         * Integer.MIN_VALUE marks a wrapper not yet given an adapter position.
         */
        private int position = Integer.MIN_VALUE;

        public ItemWrapper(Context context) {
            super(context);
            setGravity(Gravity.CENTER_HORIZONTAL);
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setData(Object data) {
            mData = data;
        }

        public Object getData() {
            return mData;
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);

            // The base selected state is always set; a redraw is posted only when the tracked flag
            // changes.
            if (mSelected == selected) {
                return;
            }

            mSelected = selected;
            postInvalidate();
        }

        public static int getW() {
            // Reads the static width shared by all CircleLayout instances.
            return childWidth;
        }
    }
}
