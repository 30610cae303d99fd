/*
 * Click handler that reads a device index from the clicked view's content description. It sends
 * the text typed in view 60001 to that device, wrapped in the device's stored prefix and suffix,
 * then toggles the soft keyboard.
 */
package com.ixveren.myav.dialogs;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixveren.myav.MyAV;

/**
 * Listener class for form buttons
 */
class InputToggleClickListener implements View.OnClickListener {
    final PairingDialog owner;

    InputToggleClickListener(PairingDialog pairingDialog) {
        owner = pairingDialog;
    }

    @Override
    public void onClick(View v) {
        String buttonID = (String) v.getTag();
        // The content description must hold a plain integer; anything else throws
        // NumberFormatException.
        int thisID = Integer.parseInt((String) v.getContentDescription());

        EditText messageText = owner.activity.findViewById(60001);
        String Selected = null;
        // When the text field is absent, nothing is sent, but the keyboard is still toggled.
        if (messageText != null) {
            Selected = messageText.getText().toString();
            // The typed text goes to the device, in its prefix and suffix.
            MyAV.sendCommand(owner.context, MyAV.deviceSettings[thisID][5] + Selected + MyAV.deviceSettings[thisID][6], thisID, Selected, 9999, null);
        }
        InputMethodManager im = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling shows the keyboard if it is hidden and hides it if it is shown.
        im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
