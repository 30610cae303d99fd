/*
 * Gives touch feedback on tagged views: half opacity on press and full opacity again on release or
 * cancel. Untagged views are left alone. It always returns false, so the click listener still gets
 * the event and handles the tag's action.
 */
package com.ixveren.myav.dialogs;

import android.view.MotionEvent;
import android.view.View;

class LightingTouchListener implements View.OnTouchListener {
    final LightingSettingsDialog dialog;
    LightingTouchListener(LightingSettingsDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)  {
        String curtag = (String) view.getTag();
        if (curtag != null)
        {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.setAlpha(1.0f);
                    break;
                case MotionEvent.ACTION_UP:
                    view.setAlpha(1.0f);
                    break;
            }
        }
        return false;
    }
}
