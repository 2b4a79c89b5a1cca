/*
 * Sends taps on URL spans in a TextView to onLinkClick instead of LinkMovementMethod's own click
 * handling. Only the finger-up event is intercepted, and all other events go to the superclass.
 */
package com.mitevex.humanetcore.views.behaviour;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class TextViewLinkMovementMethod extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates become layout coordinates by removing padding and adding scroll,
            // so the character offset matches the text on screen.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                onLinkClick(link[0].getURL());
            }
            // The up event is consumed even when no link is under it, and the span's own onClick
            // is never run.
            return true;
        } else {
            return super.onTouchEvent(widget, buffer, event);
        }
    }

    public abstract void onLinkClick(String url);
}
