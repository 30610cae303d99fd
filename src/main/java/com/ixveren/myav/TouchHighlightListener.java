/*
 * Gives touch feedback by halving a view's alpha on press and restoring it on release or cancel.
 * Views whose tag contains "PRODUCTPICKED-", "RESET-" or "REFRESH-" also get a press background
 * colour, set back to 0xffffffff afterwards. It returns false, so the event is not consumed and
 * click handling still runs.
 */
package com.ixveren.myav;

import android.view.MotionEvent;
import android.view.View;

class TouchHighlightListener implements View.OnTouchListener {
    final MyAV myAV;

    TouchHighlightListener(MyAV myAV) {
        this.myAV = myAV;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // A view without a tag gets no feedback.
        String tag = (String) v.getTag();
        if (tag != null) {
            // Actions other than down, up and cancel, such as moves, leave the view unchanged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    if (tag.contains("PRODUCTPICKED-") || tag.contains("RESET-") || tag.contains("REFRESH-")) {
                        if (v != null) {
                            v.setBackgroundColor(0xff80ffff);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    v.setAlpha(1.0f);
                    if (tag.contains("PRODUCTPICKED-") || tag.contains("RESET-") || tag.contains("REFRESH-")) {
                        if (v != null) {
                            v.setBackgroundColor(0xffffffff);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (tag.contains("PRODUCTPICKED-") || tag.contains("RESET-") || tag.contains("REFRESH-")) {
                        if (v != null) {
                            v.setBackgroundColor(0xffffffff);
                        }
                    }
                    v.setAlpha(1.0f);
                    break;
            }
        }
        return false;
    }
}
