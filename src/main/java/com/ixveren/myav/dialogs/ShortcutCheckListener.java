/*
 * Writes the shortcut checkbox state as "true" or "false" into column 15 of the light's row in
 * AppState.discoveredList. LightingSettingsDialog reads that column to set the checkbox when it
 * opens. lightIndex is fixed when the listener is created.
 */
package com.ixveren.myav.dialogs;

import android.widget.CompoundButton;

import com.ixveren.myav.AppState;

import java.util.List;

class ShortcutCheckListener implements CompoundButton.OnCheckedChangeListener {

    final LightingSettingsDialog dialog;

    ShortcutCheckListener(LightingSettingsDialog dialog, int lightIndex) {
        this.dialog = dialog;
        this.lightIndex = lightIndex;
    }

    final int lightIndex;

    @Override
    @SuppressWarnings("unchecked")
    public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
        // column 15 holds the shortcut bar flag
        List<String> lightInfo = (List<String>) AppState.discoveredList.get(lightIndex);
        if (selected) {
            lightInfo.set(15, "true");

        } else {
            lightInfo.set(15, "false");
        }
        AppState.discoveredList.set(lightIndex, lightInfo);
    }


}
