/*
 * Syncs AppState.discoveredList with one table of the settings database in the background. With
 * write set, the table is emptied and, for lightingsettings only, refilled with one row per list
 * entry. Otherwise every row is read back into a fresh discoveredList. SettingsLoader.loading is
 * set during the run so SettingsLoader starts no second thread meanwhile.
 */
package com.ixveren.myav.storage;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixveren.myav.AppState;
import com.ixveren.myav.ChannelDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Inner thread class populates the appropriate table with settings, reading or writing the database as appropriate
 */
class SettingsSyncThread extends Thread {
    final SettingsLoader owner;
    final Activity activity;
    final boolean reset;
    final String table;

    SettingsSyncThread(SettingsLoader settingsLoader, Activity parentActivity, boolean write, String tableName) {
        owner = settingsLoader;
        activity = parentActivity;
        reset = write;
        table = tableName;
    }

        public void run() {
            SettingsLoader.loading = true;
            Cursor myCursor; //restore settings from db
            ChannelDatabaseHelper mydbh = new ChannelDatabaseHelper(activity.getBaseContext(), "settings", null, 1);
            if (reset) {
                //delete database contents
                SQLiteDatabase smartDB = mydbh.getWritableDatabase();
                // Every write first clears the whole table; for any table other than
                // lightingsettings it is left empty.
                smartDB.execSQL("DELETE FROM " + table);
                if (table.equals("lightingsettings")) {
                    int itemCount = AppState.discoveredList.size();
                    for (int d = 0; d < itemCount; d++) {
                        // Each entry must hold at least 25 strings, one per column after _id, and
                        // the list position d becomes the row's _id.
                        List<String> dualList = (List<String>) AppState.discoveredList.get(d);
                        //populate db (rewrite everything)
                        String sqlInsert = "INSERT INTO " + table + " (_id,uuid,system,tn,type,name,brightscale,bri,onoff,hue,sat,ct,xy,reachable,profilenumber,lightgroup,favbar,lightnum,lightoncode,lightoffcode,briupcode,bridowncode,commandelay,hsvcode,hsvrange,rgbcolourcode) VALUES (" + d;
                        for (int i = 0; i < 25; i++) {
                            String strThis = dualList.get(i);
                            if (strThis != null) {
                                // Single quotes are doubled so the value survives inside the
                                // quoted SQL literal, e.g. it's becomes 'it''s'.
                                strThis = strThis.replace("'", "''");
                            }
                            if (strThis != null) {
                                sqlInsert += ",'" + strThis + "'";
                            }
                            else {
                                // A null entry is written as SQL NULL, not as the text null.
                                sqlInsert = sqlInsert + ",null";
                            }
                        }
                        sqlInsert = sqlInsert + ");";
                        SQLiteDatabase smartDBw = mydbh.getWritableDatabase();
                        // One INSERT is executed per entry, so an entry of 3 items writes row _id
                        // 0, 1 and 2 for d values 0 to 2.
                        smartDBw.execSQL(sqlInsert); //send statement to db
                    }
                }
            }
            else {
                String fromDBsql = "SELECT * FROM " + table;
                myCursor = mydbh.getReadableDatabase().rawQuery(fromDBsql, null);
                int itemCount = myCursor.getCount();
                // The list is replaced before reading, so an empty table yields an empty list
                // rather than keeping old entries.
                AppState.discoveredList = new ArrayList<List<String>>();
                if (itemCount > 0 && myCursor != null) {
                    for (int d = 0; d < itemCount; d++) {
                        //extract data from db
                        myCursor.moveToPosition(d);
                        List<String> dualList = new ArrayList<String>();
                        // Columns 1 to 25 are read, skipping _id at column 0, which mirrors the 25
                        // values written above.
                        for (int i = 1; i < 26; i++) {
                            String strThis = myCursor.getString(i);
                            if (strThis != null) {
                                // Any doubled quote in a stored value is reduced to a single one.
                                strThis = strThis.replace("''", "'");
                            }
                            dualList.add(strThis);
                        }
                        //populate list from db
                        AppState.discoveredList.add(dualList);
                    }
                }
                myCursor.close();
            }
            // The helper is closed on both the write and read paths before loading is cleared.
            mydbh.close();
            SettingsLoader.loading = false;
        }

}
