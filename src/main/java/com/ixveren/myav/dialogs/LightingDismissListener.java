/*
 * When the lighting popup is dismissed, constructs a SettingsLoader for the activity with
 * "lightingsettings" and true, then recreates the activity. The AVHOME click in
 * LightingClickListener takes the same two steps.
 */
package com.ixveren.myav.dialogs;

import android.widget.PopupWindow;

import com.ixveren.myav.storage.SettingsLoader;

class LightingDismissListener implements PopupWindow.OnDismissListener {

    final LightingSettingsDialog dialog;
    LightingDismissListener(LightingSettingsDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onDismiss() {
        // save the lighting settings and rebuild the screen
        new SettingsLoader(dialog.activity, "lightingsettings", true);
        dialog.activity.recreate();
    }
}
