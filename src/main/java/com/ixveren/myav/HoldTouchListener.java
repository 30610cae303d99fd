/*
 * Drives press-and-hold buttons. On each touch event it finds the view's entry in MyAV.buttons,
 * taking the command label from column 0 and a repeat delay from column 5, then starts or stops a
 * HoldRunnable on a Handler. A press starts the repeat at once and launches a ButtonPressTask.
 * Release, cancel and outside events stop the repeat and launch a ButtonResetTask. The listener's
 * fields hold the state the runnable reads, and owner.buttonHeld records whether a hold is in
 * progress.
 */
package com.ixveren.myav;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class HoldTouchListener implements View.OnTouchListener {
    int index;
    String label;
    Handler handler;
    View view;
    int row;
    int slot;
    final MyAV owner;
    Runnable repeatTask;

    HoldTouchListener(MyAV myav) {
        owner = myav;
        row = 0;
        slot = 0;
        // 9999 is also the index ChannelClickListener passes to sendCommand.
        index = 9999;
        label = "";
        repeatTask = new HoldRunnable(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String[] parts;
        String tag;
        String description;
        String delayValue;
        // Cleared on every event, so a button with no column-5 delay leaves the runnable sending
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
        // Scans column 2 for an entry equal to the tag, stopping at the first null or at slot 400;
        // when nothing matches, label and index keep their earlier values.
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
        System.out.println("repeatbut===" + owner.repeatDelay);
        switch (event.getAction()) {
            // ACTION_DOWN: a second down while a handler exists cancels the repeat and consumes
            // the event without restarting it.
            case 0:
                owner.buttonHeld = true;
                if (handler != null) {
                    handler.removeCallbacks(repeatTask);
                    handler = null;
                    return true;
                }
                handler = new Handler();
                handler.post(repeatTask);
                // Volume and channel tags pass "true" as the second argument to the press task,
                // and every other tag passes "false".
                if (!tag.equals("VOLUP") && !tag.equals("VOLDOWN") && !tag.equals("TVVOLDOWN") && !tag.equals("TVVOLUP") && !tag.equals("CHANNELUP") && !tag.equals("CHANNELDOWN")) {
                    new ButtonPressTask(owner).execute(id+"", "false", row+"");
                    break;
                } else {
                    new ButtonPressTask(owner).execute(id+"", "true", row+"");
                    break;
                }
            // ACTION_UP stops the repeat and clears label before starting the reset task; without
            // a live handler it does nothing.
            case 1:
                if (handler == null) {
                    return true;
                }
                handler.removeCallbacks(repeatTask);
                label = "";
                handler = null;
                owner.buttonHeld = false;
                if (!tag.equals("VOLUP") && !tag.equals("VOLDOWN") && !tag.equals("TVVOLDOWN") && !tag.equals("TVVOLUP") && !tag.equals("CHANNELUP") && !tag.equals("CHANNELDOWN")) {
                    new ButtonResetTask(owner).execute(id+"", "false", row+"");
                } else {
                    new ButtonResetTask(owner).execute(id+"", "true", row+"");
                }
                v.setPressed(false);
                break;
            // ACTION_CANCEL stops the repeat but runs the reset task only for VOLUP and VOLDOWN,
            // and it sets label to null rather than to an empty string.
            case 3:
                if (handler == null) {
                    return true;
                }
                handler.removeCallbacks(repeatTask);
                label = null;
                handler = null;
                owner.buttonHeld = false;
                if (tag.equals("VOLUP") || tag.equals("VOLDOWN")) {
                    new ButtonResetTask(owner).execute(id+"", "true", row+"");
                }
                v.setPressed(false);
                break;
            // ACTION_OUTSIDE ends a hold the same way ACTION_UP does.
            case 4:
                if (handler == null) {
                    return true;
                }
                handler.removeCallbacks(repeatTask);
                label = "";
                owner.buttonHeld = false;
                handler = null;
                if (!tag.equals("VOLUP") && !tag.equals("VOLDOWN") && !tag.equals("TVVOLDOWN") && !tag.equals("TVVOLUP") && !tag.equals("CHANNELUP") && !tag.equals("CHANNELDOWN")) {
                    new ButtonResetTask(owner).execute(id+"", "false", row+"");
                } else {
                    new ButtonResetTask(owner).execute(id+"", "true", row+"");
                }
                v.setPressed(false);
                break;
        }
        // Returning false leaves the event to the view's own handling, while the early returns of
        // true consume it.
        return false;
    }
}
