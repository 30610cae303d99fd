/*
 * Drives auto-repeating buttons. Each touch event looks up the view's entry in MyAV.buttons,
 * taking the label from column 0 and the repeat delay from column 5. A press posts a
 * RepeatRunnable at once and launches a ButtonPressTask, and release, cancel or outside events
 * remove it and launch a ButtonResetTask. In debug mode, long labels on rows whose setting 32
 * starts with "9" are handed to owner.performExtendedAction instead. Unlike HoldTouchListener, it
 * does not touch owner.buttonHeld.
 */
package com.ixveren.myav;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class RepeatTouchListener implements View.OnTouchListener {
    Handler handler;
    View view;
    int row;
    int slot;
    int index;
    String label;
    final MyAV owner;
    Runnable repeatTask;

    RepeatTouchListener(MyAV myav) {
        owner = myav;
        row = 0;
        slot = 0;
        index = 9999;
        label = "";
        repeatTask = new RepeatRunnable(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String[] parts;
        String tag;
        String description;
        String delayValue;
        // Cleared on every event, so a button without a column-5 delay makes the runnable send
        // nothing.
        owner.repeatDelay = 0;
        MyAV.pendingClick = null;
        view = v;
        tag = (String) v.getTag();
        int id = v.getId();
        // content description is either "row" or "row%-%slot"
        description = (String) v.getContentDescription();
        // For example, "3%-%12" gives row 3 and starts the search at slot 12, while "3" searches
        // row 3 from slot 0.
        if (description.contains("%-%")) {
            parts = description.split("%-%");
            row = Integer.parseInt(parts[0]);
            slot = Integer.parseInt(parts[1]);
        } else {
            row = Integer.parseInt(description);
            slot = 0;
        }
        // Stops at the first null or at slot 400; with no match, label and index keep their
        // earlier values.
        while (slot < 400 && MyAV.buttons[row][2][slot] != null) {
            if (!MyAV.buttons[row][2][slot].equals(tag)) {
                slot++;
            } else {
                label = MyAV.buttons[row][0][slot];
                index = slot;
                if (MyAV.buttons[row][5][slot] != null) {
                    delayValue = MyAV.buttons[row][5][slot];
                    owner.repeatDelay = Integer.parseInt(delayValue);
                }
                break;
            }
        }
        // The slot < 400 test keeps the lookup inside the bound the scan uses; a label longer than
        // 15 characters skips the repeat and press tasks entirely.
        if (AppState.debugEnabled && (slot < 400) && (MyAV.buttons[row][0][slot] != null) && (MyAV.buttons[row][0][slot].length() > 15) && (MyAV.deviceSettings[row][32].startsWith("9"))) {
            owner.performExtendedAction(tag, row, slot, v);
            return false;
        }
        switch (event.getAction()) {
            // ACTION_DOWN: a second down while a handler exists cancels the repeat and consumes
            // the event without restarting it.
            case 0:
                if (handler != null) {
                    handler.removeCallbacks(repeatTask);
                    handler = null;
                    return true;
                }
                handler = new Handler();
                handler.post(repeatTask);
                // Volume and channel tags pass "true" to the press task, and all other tags pass
                // "false".
                if (!tag.equals("VOLUP") && !tag.equals("VOLDOWN") && !tag.equals("TVVOLDOWN") && !tag.equals("TVVOLUP") && !tag.equals("CHANNELUP") && !tag.equals("CHANNELDOWN")) {
                    new ButtonPressTask(owner).execute(id+"", "false", row+"");
                    break;
                } else {
                    new ButtonPressTask(owner).execute(id+"", "true", row+"");
                    break;
                }
            // ACTION_UP stops the repeat, clears label and runs the reset task; without a live
            // handler it does nothing.
            case 1:
                if (handler == null) {
                    return true;
                }
                handler.removeCallbacks(repeatTask);
                label = "";
                handler = null;
                if (!tag.equals("VOLUP") && !tag.equals("VOLDOWN") && !tag.equals("TVVOLDOWN") && !tag.equals("TVVOLUP") && !tag.equals("CHANNELUP") && !tag.equals("CHANNELDOWN")) {
                    new ButtonResetTask(owner).execute(id+"", "false", row+"");
                } else {
                    new ButtonResetTask(owner).execute(id+"", "true", row+"");
                }
                v.setPressed(false);
                break;
            // ACTION_CANCEL runs the reset task only for VOLUP and VOLDOWN and leaves label null.
            case 3:
                if (handler == null) {
                    return true;
                }
                handler.removeCallbacks(repeatTask);
                label = null;
                handler = null;
                if (tag.equals("VOLUP") || tag.equals("VOLDOWN")) {
                    new ButtonResetTask(owner).execute(id+"", "true", row+"");
                }
                v.setPressed(false);
                break;
            // ACTION_OUTSIDE ends the repeat like ACTION_UP.
            case 4:
                if (handler == null) {
                    return true;
                }
                handler.removeCallbacks(repeatTask);
                label = "";
                handler = null;
                if (!tag.equals("VOLUP") && !tag.equals("VOLDOWN") && !tag.equals("TVVOLDOWN") && !tag.equals("TVVOLUP") && !tag.equals("CHANNELUP") && !tag.equals("CHANNELDOWN")) {
                    new ButtonResetTask(owner).execute(id+"", "false", row+"");
                } else {
                    new ButtonResetTask(owner).execute(id+"", "true", row+"");
                }
                v.setPressed(false);
                break;
        }
        // False lets the view's own touch handling run, while the early returns of true consume
        // the event.
        return false;
    }
}
