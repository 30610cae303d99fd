package com.ixveren.myav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class DialogMessageHandler extends Handler {
    final MyAV myAV;

    DialogMessageHandler(MyAV myAV) {
        this.myAV = myAV;
    }

    /**
     * Sets the progress dialog text from the "My Key" string; messages arriving with no dialog
     * shown are ignored.
     */
    public void handleMessage(Message msg) {
        // Handle messages from the child thread here
        if (MyAV.progressDialog != null) {
            Bundle msgData = msg.getData();
            // Retrieve the string from the message data
            String progressText = msgData.getString("My Key");
            MyAV.progressDialog.setMessage(progressText);
        }
    }
}
