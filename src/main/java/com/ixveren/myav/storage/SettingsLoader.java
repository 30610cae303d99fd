/*
 * Starts a SettingsSyncThread to write or read a settings table, unless the shared loading flag
 * shows one is already running.
 */
package com.ixveren.myav.storage;

import android.app.Activity;

public class SettingsLoader {

    public static boolean loading = false;

    public SettingsLoader(Activity parentActivity, String tableName, boolean write) {
        if (!loading) {
            new SettingsSyncThread(this, parentActivity, write, tableName).start();
        }
    }

}
