package com.ixveren.myav.dialogs;

import android.view.KeyEvent;
import android.view.View;

import com.ixveren.myav.AppState;
import com.ixveren.myav.storage.SettingsLoader;

import java.util.List;

/**
 * Handles the tags GROUP-n, PROFILE-n, AVHOME and MENUBACK. The group and profile buttons carry
 * the light index in their content description.
 */
class LightingClickListener implements View.OnClickListener {
    final LightingSettingsDialog dialog;

    LightingClickListener(LightingSettingsDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View view) {

        String curtag = (String) view.getTag();


        // if tag is null its just a main view
        if (curtag != null) {

            // "GROUP-3".split("-") gives ["GROUP","3"], and "3" is stored as a string in column
            // 14.
            if (curtag.contains("GROUP-")) {
                // tag is GROUP-n, the content description holds the light index
                String[] inputsplit = curtag.split("-");

                // parseInt throws NumberFormatException if the description is not a decimal index.
                int selectedlight = Integer.parseInt(view.getContentDescription() + "");
                List<String> lightInfo = (List<String>) AppState.discoveredList.get(selectedlight);
                lightInfo.set(14, inputsplit[1]);  //set the group
                AppState.discoveredList.set(selectedlight, lightInfo);

            }

            if (curtag.contains("PROFILE-")) {
                // tag is PROFILE-n, the content description holds the light index
                String[] inputsplit = curtag.split("-");

                int selectedlight = Integer.parseInt(view.getContentDescription() + "");
                List<String> lightInfo = (List<String>) AppState.discoveredList.get(selectedlight);
                // Same split as above, with the number stored in column 13.
                lightInfo.set(13, inputsplit[1]);  //set the profile
                AppState.discoveredList.set(selectedlight, lightInfo);
            }

            if (curtag.equals("AVHOME")) {

                // Same save-then-recreate sequence as LightingDismissListener.
                new SettingsLoader(dialog.activity, "lightingsettings", true);

                dialog.activity.recreate();

            }
            if (curtag.equals("MENUBACK")) {
                // pump a back button event into the dispatch

                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                // Sending down then up makes it act as a full back press.
                dialog.activity.dispatchKeyEvent(event);
                event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                dialog.activity.dispatchKeyEvent(event);


            }

        }

    }
}
