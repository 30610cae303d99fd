/*
 * Sends a select command for a tapped list entry to the device row named in the view's content
 * description, taking the entry number from the view's tag; some models first get a return
 * command.
 */
package com.ixveren.myav;

import android.view.View;

class ChannelClickListener implements View.OnClickListener {

    final MyAV app;

    ChannelClickListener(MyAV av) {
        app = av;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        MyAV.pendingCommands++;
        int row = Integer.parseInt((String) v.getContentDescription());
        MyAV.selectionState = 1;
        // Only models whose flag string has "2" as its third character get the return command and
        // the 950 ms wait, which blocks this thread before the select is sent.
        if (MyAV.modelFlags != null && MyAV.modelFlags.substring(2, 3).equals("2")) {
            MyAV.sendCommand(app, MyAV.deviceSettings[MyAV.currentDevice][5] + "NTCRETURN" + MyAV.deviceSettings[MyAV.currentDevice][6], MyAV.currentDevice, "NTCRETURN", 9999, null);
            try {
                Thread.sleep(950);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MyAV.pendingCommands--;
        }
        // The entry number becomes two-digit lowercase hex: tag "10" gives "a", padded to "0a", so
        // the command body is "NLAI00000a----".
        String s = Integer.toHexString(Integer.parseInt(tag));
        if (s.length() == 1) {
            s = "0" + s;
        }
        MyAV.sendCommand(app, MyAV.deviceSettings[row][5] + "NLAI0000" + s + "----" + MyAV.deviceSettings[row][6], row, "NLAI0000" + s + "----", 9999, null);
    }
}
