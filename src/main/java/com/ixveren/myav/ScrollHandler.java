/*
 * Scrolls a view as described by a Message's Bundle: svID is the view id, scrolltoX and scrolltoY
 * the target, and isvertical chooses ScrollView over HorizontalScrollView. Missing keys read as 0
 * or false, so a message without isvertical scrolls horizontally.
 */
package com.ixveren.myav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

class ScrollHandler extends Handler {
    final MyAV myAV;

    ScrollHandler(MyAV myAV) {
        this.myAV = myAV;
    }

    public void handleMessage(Message msg) {
        Bundle msgData = msg.getData();
        int st_sY = msgData.getInt("scrolltoY");
        int st_sX = msgData.getInt("scrolltoX");
        int svID = msgData.getInt("svID");
        if (msgData.getBoolean("isvertical")) {
            ScrollView sidescroll = myAV.findViewById(svID);
            // findViewById returns null for an unknown id, and the message is then ignored.
            if (sidescroll != null) {
                sidescroll.scrollTo(st_sX, st_sY);
            }
        } else {
            HorizontalScrollView scrollview = myAV.findViewById(svID);
            if (scrollview != null) {
                scrollview.scrollTo(st_sX, st_sY);
            }
        }
    }
}
