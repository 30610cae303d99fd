/*
 * Starts pairing for device row index. The constructor scans MyAV.buttons[index] column by column,
 * up to 400 entries, and stops at the first null in column 2. A PAIRINGMSG entry supplies the
 * message from column 8 and the input type from column 0. A PAIRINGSTART entry sends its column-0
 * command unless that is ENTRYONLY, and records its position in startIndex; later matches replace
 * earlier ones. PairingLayoutTask then builds the prompt on the UI thread. AuthPollThread starts
 * only if a start command was sent and column 1 at startIndex is non-null.
 */
package com.ixveren.myav.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_pioneer_trial.R;

public class PairingDialog {
    Activity activity;
    Context context;
    String message = "";
    /**
     * 999 means no start command was sent, so the prompt shows without polling.
     */
    int startIndex = 999;
    String inputType = "";
    TextView statusText = null;
    public View.OnClickListener submitComms = new InputToggleClickListener(this);
    int secondsLeft = 15;

    public PairingDialog(Activity activity, Context context, int index) {
        this.context = context;
        this.activity = activity;
        statusText = new TextView(this.context);
        LinearLayout mainlayout = (LinearLayout) this.activity.findViewById(R.id.main);
        RelativeLayout newrelativelayout = (RelativeLayout) this.activity.findViewById(50001);

        for (int i = 0; i < 400; i++) {

            if (MyAV.buttons[index][2][i] != null) {
                if (MyAV.buttons[index][2][i].equals("PAIRINGMSG")) {
                    // holds the message to display for pairing
                    message = MyAV.buttons[index][8][i];
                    inputType = MyAV.buttons[index][0][i];
                }
                if (MyAV.buttons[index][2][i].equals("PAIRINGSTART")) {
                    if (!MyAV.buttons[index][0][i].equals("ENTRYONLY")) {
                        MyAV.sendCommand(this.context, MyAV.buttons[index][0][i], index,
                                MyAV.buttons[index][0][i], i, null);
                        startIndex = i;
                    }
                }
            } else {
                break;
            }
        }

        // 50010 is the id PairingLayoutTask gives its layout, so a prompt already on screen is not
        // built twice; index 900 or above gets no prompt.
        if (this.activity.findViewById(50010) == null && index < 900) {

            this.activity.runOnUiThread(new PairingLayoutTask(this,newrelativelayout, mainlayout, index));
            // if the startindex is 999 then only the message is shown
            if (startIndex != 999 && MyAV.buttons[index][1][startIndex] != null) {
                new AuthPollThread(this, index).start();
            }

        }

    }
}
