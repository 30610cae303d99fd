/*
 * Dims a tagged view to half opacity on press and restores full opacity on release or cancel. It
 * returns false, so the view's click listener still receives the click.
 */
package com.ixveren.myav.dialogs;

import android.view.MotionEvent;
import android.view.View;

class ButtonColourTouchListener implements View.OnTouchListener {

    final ButtonColourDialog dialog;
    ButtonColourTouchListener(ButtonColourDialog dialog) {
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
