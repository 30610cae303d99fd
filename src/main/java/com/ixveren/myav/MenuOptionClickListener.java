/*
 * Handles clicks on the menu and settings views of the MyAV activity. Each clicked view carries a
 * command string in its tag and a device index in its content description. onClick parses the
 * index, then tests the command against a long run of independent if blocks, most of them using
 * contains, so every block is checked rather than stopping at the first match. The blocks edit the
 * static tables shared through MyAV and AppState (deviceSettings, inputTable, the parallel device
 * lists, profiles, DLNA state) and persist changes through saveSetting, saveDevices or the
 * "UserInfo" SharedPreferences. They then redraw through goHome, showMenu, openMenu, showProduct
 * or refreshItem, and many of these redraws are bracketed by AppState.stopFlag 10 and 11. Slower
 * work is passed to threads or tasks such as ChannelLoaderThread, BackupThread, ListUpdateThread,
 * DlnaRefreshTask, DlnaBrowseTask and ImageTileTask.
 */
package com.ixveren.myav;

import android.app.Service;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import beacon.JellyBeanBeaconScanner;
import beacon.LollipopBeaconScanner;
import com.ixveren.myav.dialogs.BackgroundColourApplier;
import com.ixveren.myav.dialogs.ButtonColourApplier;
import com.ixveren.myav_pioneer_trial.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One listener instance serves any number of views, because everything it needs comes from the
 * clicked view's tag and content description plus the activity it was built with.
 */
class MenuOptionClickListener implements View.OnClickListener {
    /**
     * The activity whose views, dialog, handlers and helper methods every command uses. It is
     * package visible, so the threads started below, which receive this listener rather than the
     * activity, can reach it through this field.
     */
    final MyAV activity;

    MenuOptionClickListener(final MyAV activity) {
        this.activity = activity;
    }

    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal, for
     * example O'Neil becomes O''Neil. A null value comes back as null, and string concatenation
     * then writes it as the text null. Only the RESETINPUTS queries use this helper.
     */
    private static String escapeLiteral(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs every block whose test matches the command. No block returns early, so after one block
     * acts, the later tests still run against the same command string. Commands carry their
     * arguments after dashes, so an argument itself cannot contain a dash.
     */
    @Override
    public void onClick(final View view) {

        // Clears the shared pending click before any command runs, whichever command follows.
        MyAV.pendingClick = null;

        // The tag must be the String command, and the content description must be a non-null
        // String. A non-String value fails at these casts, and a null description fails at
        // contains before any command runs.
        final String cmd = (String) view.getTag();
        final int viewId = view.getId();
        final String cd = (String) view.getContentDescription();
        int ttn;
        int iii;
        // The description is one decimal index, or two joined by %-%. For example, "3%-%7" gives
        // ttn 3 and iii 7, while "3" gives ttn 3 alone. Text that is not a number throws
        // NumberFormatException from parseInt.
        if (cd.contains("%-%")) {
            final String[] cdParts = cd.split("%-%");
            ttn = Integer.parseInt(cdParts[0]);
            iii = Integer.parseInt(cdParts[1]);
        } else {
            ttn = Integer.parseInt(cd);

        }
        // This is a prefix test, so any command that begins with AVHOME returns home first, and
        // the later blocks are still tested afterwards.
        if(cmd.startsWith("AVHOME")){
            activity.goHome(0);
        }
        // The id of the first child of the main layout tells which menu screen is showing. An
        // empty layout leaves screenId at 0, which matches no case, so nothing happens.
        if (cmd.equals("MENUBACK")) {
            int screenId = 0;
            LinearLayout ll = (LinearLayout) activity.findViewById(R.id.main);
            if (ll != null) {
                if (ll.getChildCount() > 0) {
                    screenId = ll.getChildAt(0).getId();
                }

                // Each recognised screen id lowers MyAV.menuDepth by 2 before redrawing. 50051
                // reopens this device's menu at activity.pendingMenu. 50058 and 50052 show the
                // menu for MyAV.menuMode, and 50058 first drops modeTable. 50054 and 50056 call
                // showMenu with null.
                if (screenId == 50051) {
                    MyAV.menuDepth -= 2;
                    activity.openMenu(ttn, activity.pendingMenu);
                }
                if (screenId == 50058) {
                    MyAV.menuDepth -= 2;
                    activity.modeTable = null;
                    activity.showMenu(MyAV.menuMode);
                }
                if (screenId == 50052) {
                    MyAV.menuDepth -= 2;
                    activity.showMenu(MyAV.menuMode);
                }
                if (screenId == 50054 || screenId == 50056) {
                    MyAV.menuDepth -= 2;
                    activity.showMenu(null);
                }
            }
        }
        // Format is NOAVR-REASSIGN-<slot>-<device>. It moves the device's type (inputTable row 2)
        // and owner (row 6) from the slot that held it to newSlot.
        if (cmd.contains("NOAVR-REASSIGN-")) {
            // For example, NOAVR-REASSIGN-4-2 splits into vals[2] "4", the target slot, and
            // vals[3] "2", the device index whose column 2 type is moved.
            final String[] vals = cmd.split("-");
            final int newSlot = Integer.parseInt(vals[2]);
            int swap = 999;
            // Scans at most 35 slots and stops at the first slot with no name in row 1. When
            // several slots hold the device's type in row 2, the last one scanned is the one
            // emptied below.
            for (int i = 0; i < 35; i++) {
                if (MyAV.inputTable[1][i] == null) {
                    break;
                }
                if (MyAV.inputTable[2][i] != null) {
                    if (MyAV.inputTable[2][i].equals(MyAV.deviceSettings[Integer.parseInt(vals[3])][2])) {
                        swap = i;
                    }
                }
            }
            AppState.stopFlag = 10;
            // assign new
            MyAV.inputTable[2][newSlot] = MyAV.deviceSettings[Integer.parseInt(vals[3])][2];
            MyAV.inputTable[6][newSlot] = vals[3];
            // remove from existing
            MyAV.inputTable[2][swap] = null;
            MyAV.inputTable[6][swap] = null;


            // When the emptied slot was the selected input, its tile is redrawn with the
            // btn_inputs image. This happens only when the slot has a view id in row 3 and an AVR
            // index is set, that is, avrDevice is not 999.
            if (MyAV.selectedInputSlot == swap) {
                if (MyAV.inputTable[3][swap] != null && MyAV.avrDevice != 999) {
                    final ImageTileTask art = new ImageTileTask(activity);
                    art.execute(new String[]{MyAV.inputTable[3][swap], "images/" + "btn_inputs.png", "0.06", "" + activity.inputAspect, "", null});
                }

            }
            // update new
            if (MyAV.inputTable[3][newSlot] != null) {
                // The slot that now holds the device is redrawn with the btn_input_prod image at
                // the same 0.06 scale and the activity's inputAspect.
                final ImageTileTask art = new ImageTileTask(activity);
                art.execute(new String[]{MyAV.inputTable[3][newSlot], "images/" + "btn_input_prod.png", "0.06", "" + activity.inputAspect, "", null});
            }
            // currentDevice is switched to the reassigned device before any open dialog is closed
            // and goHome redraws.
            MyAV.currentDevice = Integer.parseInt(vals[3]);
            if (activity.dialog != null) activity.dialog.dismiss();
            activity.goHome(0);
            AppState.stopFlag = 11;
            // The assignment is saved under AVRINPUTASS- plus the device's column 1 and stored
            // against the AVR's column 1. Its value is the input name in row 1 of the target slot.
            activity.saveSetting("AVRINPUTASS-" + MyAV.deviceSettings[Integer.parseInt(vals[3])][1], MyAV.deviceSettings[MyAV.avrDevice][1], MyAV.inputTable[1][Integer.parseInt(vals[2])]);
        }
        if (cmd.contains("NOAVR-ASSIGN-")) {
            // The command looks like NOAVR-ASSIGN-<slot>-<info>, where info is at least four
            // fields joined by @.
            final String[] vals = cmd.split("-");
            final int newSlot = Integer.parseInt(vals[2]);
            // A limit of -1 keeps trailing empty fields, so "A@B@C@" still yields four parts, with
            // the last one empty, and pinfo[3] exists.
            final String[] pinfo = vals[3].split("@", -1);
            // The setting key uses the first three fields only, while setEntry below gets all four
            // fields joined back with @, the same shape IRLEARNMAKE passes as
            // make@type@set@inputs.
            activity.saveSetting("AVRINPUTASS-" + pinfo[0] + "@" + pinfo[1] + "@" + pinfo[2], MyAV.deviceSettings[MyAV.avrDevice][1], MyAV.inputTable[1][Integer.parseInt(vals[2])]);

            // setEntry returns an Object that is unboxed as a Boolean, so it must not be null. A
            // false result produces the "assigned" toast, and a true result produces the "Already
            // found" toast.
            if (!(Boolean) activity.setEntry(pinfo[0] + "@" + pinfo[1] + "@" + pinfo[2] + "@" + pinfo[3], false, false)) {

                MyAV.showToast(activity, pinfo[0] + " " + pinfo[1] + " has been asssigned to an input, please check", true);
            } else {
                MyAV.showToast(activity, pinfo[0] + " " + pinfo[1] + "Already found", true);
            }
        }
        if (cmd.contains("APPLIST")) {
            MyAV.showToast(activity, "Resetting, please wait", true);
            // The channel reload runs on its own thread so the click returns at once. The thread
            // receives this listener and the device index.
            final ChannelLoaderThread cll = new ChannelLoaderThread(this, ttn);
            cll.start();
        }
        if (cmd.contains("RESETAUTH")) {
            MyAV.showToast(activity, "Resetting", true);
            // Clears the device's column 38 and every cached AppState session value, then saves
            // null as the AUTHCOOKIE setting keyed by the device's column 31.
            MyAV.deviceSettings[ttn][38] = null;
            AppState.lastCookie = null;
            AppState.lastSessionId = null;
            AppState.lastDeviceId = null;
            AppState.lastSessionName = null;
            activity.saveSetting("AUTHCOOKIE", MyAV.deviceSettings[ttn][31], null);
            activity.goHome(0);
        }
        if (cmd.contains("CHLANGUAGE-")) {
            // For example, CHLANGUAGE-EN stores "EN" in column 43 and in UserInfo. commit writes
            // the preference synchronously before the menu is reopened at page 0.
            final String[] vals = cmd.split("-");
            MyAV.deviceSettings[ttn][43] = vals[1];
            final SharedPreferences prefs = activity.getSharedPreferences("UserInfo", 0);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("CHLANGUAGE", vals[1]);
            editor.commit();
            activity.openMenu(ttn, 0);
        }
        if (cmd.contains("IRLEARNMAKE-")) {
            final String[] vals = cmd.split("-");
            // The command is IRLEARNMAKE-<type>. The type string goes straight into the SQL text
            // below, while make and notes come from the two edit fields.
            final String dtype = vals[1];
            String make = "TESTMAKE";
            String notes = "";
            // When the make field 60001 is absent, make stays TESTMAKE and notes stay empty. When
            // it is present, field 60002 is read as well.
            final EditText inputText = (EditText) activity.findViewById(60001);
            if (inputText != null) {
                make = "" + inputText.getText();
                // Locale.US keeps the upper-casing independent of the device language, so the
                // stored make compares the same way everywhere.
                make = make.toUpperCase(Locale.US);
                final EditText inputnText = (EditText) activity.findViewById(60002);
                notes = "" + inputnText.getText();
            }
            String rs = "";
            Cursor crsr = null;
            // Both the products and buttons tables of the myuserIRDB database are read and written
            // through this one helper and closed together at the end.
            final ChannelDatabaseHelper controlDB = new ChannelDatabaseHelper(activity.getBaseContext(), "myuserIRDB", null, 1);
            SQLiteDatabase dataB = controlDB.getReadableDatabase();
            // The next product id is MAX(_id) plus 1. The code treats a 0 result as an empty table
            // and starts at 1000 instead, so a largest id of 1042 gives 1043.
            crsr = dataB.rawQuery("SELECT MAX(_id)FROM products", null);
            int IC = crsr.getCount();
            int tno = 1000;
            int totCodeSets = 900;
            String inputs = "";
            if (crsr != null && IC > 0) {
                crsr.moveToFirst();
                tno = crsr.getInt(0);
                if (tno == 0) {
                    tno = 1000;
                } else {
                    tno += 1;
                }

                // The code set is one past the highest setnumber already stored for this type and
                // make, or 900 when there is none. A second learned set for the same make
                // therefore gets 901.
                crsr = dataB.rawQuery("SELECT MAX(setnumber)FROM products WHERE type='" + dtype + "' AND make=?", new String[]{make});
                if (crsr != null && IC > 0) {
                    crsr.moveToFirst();
                    totCodeSets = crsr.getInt(0);
                    if (totCodeSets == 0) {
                        totCodeSets = 900;
                    } else {
                        totCodeSets += 1;
                    }
                }
                // The template product for the type is the blankproducts row with make BLANKMAKE
                // and setnumber 999. Its column 6 supplies the inputs list, and its column 4
                // supplies the year.
                crsr = dataB.rawQuery("SELECT * FROM blankproducts WHERE type='" + dtype + "' AND make='BLANKMAKE' AND setnumber=999", null);
            }
            IC = crsr.getCount();
            if (crsr != null && IC > 0) {
                crsr.moveToFirst();
                inputs = crsr.getString(6);
                dataB = controlDB.getWritableDatabase();
                // make and notes are user input, so they are bound rather than concatenated
                rs = "INSERT INTO products (type,setnumber,_id,make,year,notes,inputs,irratio) values (\"" + dtype + "\"," + totCodeSets + "," + tno + ",?," + crsr.getString(4) + ",?,\"" + inputs + "\",1)";
                dataB.execSQL(rs, new Object[]{make, notes});
                crsr.close();
            }
            // Button ids start at 90000. When buttons already exist, the base is the largest id
            // plus 50, so a largest id of 90120 makes the new buttons start at 90170.
            tno = 90000;
            IC = crsr.getCount();
            if (crsr != null && IC > 0) {
                crsr = dataB.rawQuery("SELECT MAX(_id)FROM buttons", null);


                if (crsr != null && IC > 0) {
                    crsr.moveToFirst();
                    tno = crsr.getInt(0);
                    if (tno == 0) {
                        tno = 90000;
                    } else {
                        tno += 50;
                    }
                }
            }


            // The template buttons for the type are the blankbuttons rows with make BLANKMAKE and
            // codeset 999. Each template becomes one new button.
            crsr = dataB.rawQuery("SELECT * FROM blankbuttons WHERE type='" + dtype + "' AND make='BLANKMAKE' AND codeset=999", null);
            IC = crsr.getCount();
            System.out.println("IRLEARN=dk" + IC);
            // All template buttons go into one multi-row INSERT. Because make is written inline
            // here rather than bound, its quotes are doubled first.
            rs = "INSERT INTO buttons (codeset,command,type,make,_id,name,repeat,code,delay,replylogic,loop) VALUES";
            final String escapedMake = make.replace("'", "''");
            final int ICNUM = IC;
            for (int i = 0; i < ICNUM; i++) {
                crsr.moveToPosition(i);

                // Columns 5 to 10 are quoted only when non-null. A null value is concatenated as
                // the bare word null, which SQL reads as NULL. For example, the name POWER becomes
                // 'POWER'.
                String vv5 = crsr.getString(5);
                if (vv5 != null) {
                    vv5 = "'" + vv5 + "'";
                }
                String vv6 = crsr.getString(6);
                if (vv6 != null) {
                    vv6 = "'" + vv6 + "'";
                }
                String vv7 = crsr.getString(7);
                if (vv7 != null) {
                    vv7 = "'" + vv7 + "'";
                }
                String vv8 = crsr.getString(8);
                if (vv8 != null) {
                    vv8 = "'" + vv8 + "'";
                }
                String vv9 = crsr.getString(9);
                if (vv9 != null) {
                    vv9 = "'" + vv9 + "'";
                }
                String vv10 = crsr.getString(10);
                if (vv10 != null) {
                    vv10 = "'" + vv10 + "'";
                }
                // Each row takes the new code set, the template's command from column 1, the type,
                // the make and a consecutive id. Three templates starting at 90170 give ids 90170,
                // 90171 and 90172.
                rs += " ('" + totCodeSets + "','" + crsr.getString(1) + "','" + dtype + "','" + escapedMake + "'," + tno + "," + vv5 + "," + vv6 + "," + vv7 + "," + vv8 + "," + vv9 + "," + vv10 + ")";
                // Rows are separated by commas, and the last row ends the statement with a
                // semicolon.
                if (i < ICNUM - 1) {
                    rs += ",";
                } else {
                    rs += ";";
                }
                tno += 1;
            }
            // With no template buttons there are no rows to insert.
            if (ICNUM > 0) {
                dataB.execSQL(rs);
            }
            crsr.close();
            controlDB.close();
            // The learned set is registered as make@type@codeset@inputs, with activity.saveFlag
            // passed through as the third argument.
            activity.setEntry(make + "@" + dtype + "@" + totCodeSets + "@" + inputs, false, activity.saveFlag);
            activity.goHome(0);
        } else {

            // Every block from here to the end of onClick sits in the else of the IRLEARNMAKE-
            // test, so none of them runs for a learn command. CHGENRE- writes column 28, which
            // ZONE- also writes.
            if (cmd.contains("CHGENRE-")) {
                final String[] vals = cmd.split("-");
                MyAV.deviceSettings[ttn][28] = vals[1];
                final SharedPreferences prefs = activity.getSharedPreferences("UserInfo", 0);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("CHGENRE", vals[1]);
                editor.commit();
                activity.openMenu(ttn, 0);
            }
            if (cmd.contains("DLNADISPLAY-")) {
                final String[] vals = cmd.split("-");
                // The display choice is saved per device under its column 1 and also kept in
                // MyAV.dlnaDisplay. The toast asks for the input to be reselected, because nothing
                // is redrawn here.
                activity.saveSetting("DLNADISPLAY", MyAV.deviceSettings[ttn][1], vals[1]);
                MyAV.dlnaDisplay = vals[1];

                if (activity.dialog != null) {
                    if (activity.dialog.isShowing()) {
                        activity.dialog.dismiss();
                    }
                }
                MyAV.showToast(activity, "Setting updated, please select input again to refresh", true);
            }
            // This is a prefix test. Column 42 must hold a number, which is the device's index in
            // the discovery lists, and useIrList is updated at that index so it matches column 45
            // before saving.
            if (cmd.startsWith("USEIR-")) {
                final String[] vals = cmd.split("-");
                MyAV.deviceSettings[ttn][45] = vals[1];
                final int ia = Integer.parseInt(MyAV.deviceSettings[ttn][42]);
                MyAV.useIrList.set(ia, MyAV.deviceSettings[ttn][45]);
                activity.saveDevices();
                activity.refreshItem(ttn, "DEVICE", 99999);
            }
            if (cmd.contains("DLNACONTROLS-")) {
                final String[] vals = cmd.split("-");
                // The mode is saved first. Each mode then rewrites column 17: BASIC gives type +
                // "-DLNA", NET gives type + "-NET", and BROWSER gives plain "DLNA". Each mode also
                // sets dlnaDirty.
                activity.saveSetting("DLNACONTROLS", MyAV.deviceSettings[ttn][1], vals[1]);
                if (vals[1].equals("BASIC")) {
                    MyAV.deviceSettings[ttn][17] = MyAV.deviceSettings[ttn][2] + "-DLNA";
                    MyAV.dlnaDirty = true;

                    if (activity.dialog != null) {
                        if (activity.dialog.isShowing()) {
                            activity.dialog.dismiss();
                        }
                    }
                    AppState.stopFlag = 10;
                    // The BASIC controls appear by redrawing the device's product screen with 1 as
                    // the second argument.
                    activity.showProduct(ttn, 1);
                    AppState.stopFlag = 11;
                }
                if (vals[1].equals("NET")) {

                    MyAV.deviceSettings[ttn][17] = MyAV.deviceSettings[ttn][2] + "-NET";
                    MyAV.dlnaDirty = true;

                    if (activity.dialog != null) {
                        if (activity.dialog.isShowing()) {
                            activity.dialog.dismiss();
                        }
                    }
                    MyAV.dlnaMode = 1;
                    AppState.stopFlag = 10;
                    // The three list icons are loaded from the data path's images folder and
                    // wrapped as drawables for the NET browser.
                    final Bitmap btm = MyAV.loadBitmap("folder_icon", MyAV.dataPath + "images/" + "folder_icon.png");
                    MyAV.folderIcon = new BitmapDrawable(btm);
                    final Bitmap btm2 = MyAV.loadBitmap("music_icon", MyAV.dataPath + "images/" + "music_icon.png");
                    MyAV.musicIcon = new BitmapDrawable(btm2);
                    final Bitmap btm3 = MyAV.loadBitmap("video_icon", MyAV.dataPath + "images/" + "video_icon.png");
                    MyAV.videoIcon = new BitmapDrawable(btm3);
                    // Sizes come from the screen. For example, a 1920 pixel high screen gives text
                    // size 44, and small text 34, or 28 when screenScale is below 1.
                    MyAV.dlnaTextSize = (int) (MyAV.screenHeight * 0.023);
                    if (MyAV.screenScale < 1) {
                        MyAV.dlnaSmallTextSize = (int) (MyAV.screenHeight * 0.015);
                    } else {
                        MyAV.dlnaSmallTextSize = (int) (MyAV.screenHeight * 0.018);
                    }
                    // Icon bounds are 9% of the width by 10% of the height, or 5% of the height on
                    // screens scaled below 1. A 1080 by 1920 screen gives 97 by 192. The drawables
                    // need these bounds to be drawn at that size.
                    int scw = (int) (MyAV.screenWidth * 0.09);
                    System.out.println("screenwidth=" + MyAV.screenWidth + " iconwidth" + ((int) (MyAV.screenWidth * 0.07)));
                    int sch = (int) (MyAV.screenHeight * 0.100);
                    if (MyAV.screenScale < 1) {
                        sch = (int) (MyAV.screenHeight * 0.05);
                    }
                    MyAV.folderIcon.setBounds(0, 0, scw, sch);
                    MyAV.musicIcon.setBounds(0, 0, scw, sch);
                    MyAV.videoIcon.setBounds(0, 0, scw, sch);

                    System.out.println("starting gui");
                    activity.setupLayout(1, ttn);

                    AppState.stopFlag = 11;
                    // Empties column 13 of each entry for the device, stopping at the first entry
                    // with no column 0 or after 200 entries.
                    for (int pii = 0; pii < 200; pii++) {
                        if (MyAV.entries[ttn][pii][0] != null) {
                            MyAV.entries[ttn][pii][13] = "";
                        } else {
                            break;
                        }
                    }

                    MyAV.dlnaPosition = 0;
                }
                if (vals[1].equals("BROWSER")) {
                    MyAV.deviceSettings[ttn][17] = "DLNA";

                    MyAV.dlnaDirty = true;
                    if (activity.dialog != null) {
                        if (activity.dialog.isShowing()) {
                            activity.dialog.dismiss();
                        }
                    }
                    // Slot 1 carries the start folder for the refresh task and stays null until a
                    // preferred server is found.
                    final String[] fastReturn = new String[2];
                    // The preferred server is stored as uuid+serial under the DEFAULT key, and it
                    // must match uuid+serial of a discovered device with a URL path.
                    final String serverToUse = activity.getSetting("DLNASERVER", "DEFAULT");
                    if (serverToUse != null) {
                        over_I_loop:
                        for (int i = 0; i < MyAV.deviceNames.size(); i++) {
                            if (MyAV.deviceServiceUrls.get(i) != null) {
                                String uuid = (String) MyAV.deviceUuids.get(i);
                                String serial = (String) MyAV.deviceMacs.get(i);
                                if (uuid != null && serial != null) {

                                    if (serverToUse.equals(uuid + serial)) {
                                        // the preferred server is present
                                        MyAV.dlnaServerUrl = "http://" + ((String) MyAV.deviceIps.get(i)) + ((String) MyAV.deviceServiceUrls.get(i));
                                        // now load the selected folder if available
                                        final String defFold = activity.getSetting("DEFDLNAFOLDER", uuid + serial);
                                        // The start folder comes from DEFDLNAFOLDER keyed by the
                                        // same uuid plus MAC. A saved value of NONE is turned into
                                        // "0".
                                        fastReturn[1] = defFold;
                                        if (fastReturn[1] != null) {
                                            if (fastReturn[1].equals("NONE")) {
                                                fastReturn[1] = "0";
                                            }
                                        }

                                        MyAV.dlnaPosition = 0;
                                        MyAV.dlnaDirty = true;
                                        break over_I_loop;
                                    }
                                }
                            }
                        }
                    }
                    // When no server URL is set by this point, the DLNA handler is sent itt 999,
                    // the same message CHANGEDLNASERVER sends.
                    if (MyAV.dlnaServerUrl == null) {
                        if (activity.dialog != null) {
                            if (activity.dialog.isShowing()) {
                                activity.dialog.dismiss();
                            }
                        }
                        final Bundle bundle = new Bundle();
                        bundle.putInt("itt", 999);
                        final Message msg = new Message();
                        msg.setData(bundle);
                        activity.dlnaHandler.sendMessage(msg);
                    }

                    AppState.stopFlag = 10;
                    // The layout is rebuilt and the old item list is emptied before the refresh
                    // task starts. Without a folder the task gets "0".
                    activity.setupLayout(0, ttn);
                    MyAV.dlnaItems.clear();

                    AppState.stopFlag = 11;
                    if (fastReturn[1] == null) {
                        fastReturn[1] = "0";
                    }
                    final DlnaRefreshTask snt = new DlnaRefreshTask(activity);
                    // The task receives the device index, the column 17 mode just set and the
                    // start folder.
                    snt.execute(new String[]{"" + ttn, MyAV.deviceSettings[ttn][17], fastReturn[1]});

                }
            }
            if (cmd.equals("CHANGEDLNASERVER")) {
                // The stored default server is erased by saving null, so a later BROWSER finds no
                // preferred server and falls to the itt 999 path.
                MyAV.dlnaDirty = true;
                MyAV.dlnaServerUrl = null;
                activity.saveSetting("DLNASERVER", "DEFAULT", null);
                final Bundle bundle = new Bundle();
                bundle.putInt("itt", 999);
                final Message msg = new Message();
                msg.setData(bundle);
                activity.dlnaHandler.sendMessage(msg);
                // The refresh always restarts at folder "0" after a server change.
                final String[] vals = {"" + ttn, MyAV.deviceSettings[ttn][17], "0"};
                AppState.stopFlag = 10;
                activity.setupLayout(0, ttn);
                AppState.stopFlag = 11;
                MyAV.dlnaItems.clear();

                final DlnaRefreshTask snt = new DlnaRefreshTask(activity);
                snt.execute(vals);

            }
            if (cmd.contains("DEFDLNAFOLDER-")) {
                final String[] vals = cmd.split("-");
                int foundint = 999;
                String serverAddress = MyAV.dlnaServerUrl.replace("http://", "");
                String a = null;
                String b = null;
                // find the device whose address and path make up the current server url
                over_ii_loop:
                for (int ii = 0; ii < MyAV.deviceNames.size(); ii++) {
                    // a and b are reset on every pass, so after a match they hold that device's
                    // MAC and uuid.
                    a = null;
                    b = null;
                    if (MyAV.dlnaServerUrl != null) {
                        String ip = (String) MyAV.deviceIps.get(ii);
                        String servicePath = (String) MyAV.deviceServiceUrls.get(ii);
                        a = (String) MyAV.deviceMacs.get(ii);
                        b = ((String) MyAV.deviceUuids.get(ii));

                        if (a != null) {
                            if (ip != null) {
                                if (servicePath != null) {
                                    if (serverAddress.equals(ip + servicePath)) {

                                        foundint = ii;

                                        break over_ii_loop;
                                    }
                                }
                            }
                        }
                    }
                }
                if (foundint != 999) {
                    // Both settings are keyed by uuid then MAC, the order BROWSER and
                    // PRODUCTPICKED use to read them back. The chosen server also becomes the
                    // default.
                    activity.saveSetting("DEFDLNAFOLDER", b + a, vals[1]);
                    activity.saveSetting("DLNASERVER", "DEFAULT", b + a);
                    System.out.println("DEFFOLD=" + b + a + " +++++" + vals[1]);
                    if (activity.dialog != null) {
                        activity.dialog.dismiss();
                    }
                }

            }
            // The layout is reset before goHome so the new style (column 37) is drawn from
            // scratch. needsRefresh is raised for later redraws.
            if (cmd.startsWith("CHANGEBUTTONSTYLE-")) {
                final String[] vals = cmd.split("-");

                activity.resetLayout(ttn);
                // The style number must parse as an int, or parseInt throws before the new style
                // is stored in column 37 and saved under BUTSTYLE.
                int vmm = Integer.parseInt(vals[1]);
                MyAV.deviceSettings[ttn][37] = vals[1];
                activity.saveSetting("BUTSTYLE", MyAV.deviceSettings[ttn][1], vals[1]);

                AppState.stopFlag = 10;
                if (MyAV.menuDepth == 0) {
                }
                activity.goHome(0);
                AppState.stopFlag = 11;
                MyAV.pendingStyle = "";
                activity.needsRefresh = 1;
            }
            if (cmd.contains("DISCOL-")) {
                final String[] vals = cmd.split("-");
                // The colour is stored in column 13 and saved under DISCOL. Color.parseColor
                // accepts forms such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException
                // for anything else.
                MyAV.deviceSettings[ttn][13] = vals[1];
                activity.saveSetting("DISCOL", MyAV.deviceSettings[ttn][1], vals[1]);
                final TextView vw2 = (TextView) activity.findViewById(60707);
                if (vw2 != null) {
                    vw2.setTextColor(Color.parseColor(vals[1]));
                }
            }
            if (cmd.contains("ROTATE-")) {
                final String[] vals = cmd.split("-");

                // Rotation 0 lets the user orientation apply, 1 locks to sensor portrait and 2 to
                // sensor landscape. Other values are stored but request no new orientation.
                MyAV.rotation = Integer.parseInt(vals[1]);

                final SharedPreferences prefs = activity.getSharedPreferences("UserInfo", 0);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ROTATE", MyAV.rotation);
                editor.commit();


                activity.goHome(0);
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                if (MyAV.rotation == 0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
                if (MyAV.rotation == 1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                if (MyAV.rotation == 2) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }

                // recreate rebuilds the activity, so the stored rotation and the new orientation
                // request take effect on a fresh layout.
                activity.recreate();


            }
            //RESETINPUTS
            if (cmd.equals("RESETINPUTS")) {

                // stopFlag is set to 9 here and only goes back to 11 when the query returns at
                // least one row.
                AppState.stopFlag = 9;
                final String[] DB = new String[]{"myDB"};
                List array_list = null;
                // Devices whose column 3 starts with IR are looked up in both IR databases by
                // type, make and set number. Other devices are looked up in myDB by type, make and
                // model.
                if (MyAV.deviceSettings[ttn][3] != null && MyAV.deviceSettings[ttn][3].startsWith("IR")) {
                    String[] DBIR = new String[]{"myIRDB", "myuserIRDB"};
                    array_list = activity.queryList(DBIR, "SELECT inputs FROM products WHERE type='" + escapeLiteral(MyAV.deviceSettings[ttn][2]) + "' AND make='" + escapeLiteral(MyAV.deviceSettings[ttn][0]) + "' AND setnumber='" + escapeLiteral(MyAV.deviceSettings[ttn][11]) + "'  GROUP by setnumber ORDER BY setnumber DESC");
                } else {
                    array_list = activity.queryList(DB, "SELECT inputs FROM products WHERE type='" + escapeLiteral(MyAV.deviceSettings[ttn][2]) + "' AND make='" + escapeLiteral(MyAV.deviceSettings[ttn][0]) + "' AND model='" + escapeLiteral(MyAV.deviceSettings[ttn][1]) + "' ");
                }
                if (array_list != null) {
                    if (array_list.size() > 0) {
                        // A home entry is always placed first. For example, "HDMI
                        // 1!HDMI1;Game!GAME" becomes "AVHOME!AVHOME;HDMI 1!HDMI1;Game!GAME", which
                        // fills slots 0 to 2.
                        MyAV.deviceSettings[ttn][9] = "AVHOME!AVHOME;" + (String) array_list.get(0);
                        System.out.println("inptus==" + MyAV.deviceSettings[ttn][9]);
                        final String[] inputList = MyAV.deviceSettings[ttn][9].split(";");
                        int length = inputList.length;
                        for (int ii = 0; ii < length; ii++) {
                            // Each entry is label!name. The label goes into row 0 and the name
                            // into row 1, so an entry without ! fails at vals[1].
                            String[] vals = inputList[ii].split("!");
                            MyAV.inputTable[0][ii] = vals[0];
                            MyAV.inputTable[1][ii] = vals[1];
                            // Finds the device button whose name equals the input name, or whose
                            // bracketed form does, so input [BD] matches button BD. Its rows 0 and
                            // 1 are copied into rows 4 and 5, and the last match wins.
                            for (int jj = 0; jj < 400; jj++) {
                                if (MyAV.buttons[ttn][2][jj] == null) {
                                    break;
                                } else {
                                    if (MyAV.buttons[ttn][2][jj].equals(vals[1]) || vals[1].equals("[" + MyAV.buttons[ttn][2][jj] + "]")) {
                                        MyAV.inputTable[4][ii] = MyAV.buttons[ttn][0][jj];
                                        MyAV.inputTable[5][ii] = MyAV.buttons[ttn][1][jj];
                                    }
                                }
                            }
                        }
                        activity.goHome(0);
                        activity.refreshInputs();
                        AppState.stopFlag = 11;
                    }
                }
            }
            if (cmd.startsWith("IRDB")) {
                // The backup thread receives the whole command, so the text after IRDB travels
                // with it.
                final BackupThread bkpT = new BackupThread(this, cmd);
                bkpT.start();

            }
            if (cmd.contains("ADDCEC-")) {
                int found = 999;
                final String[] filter = cmd.split("-");

                // Toggles the bracketed CEC form of the first BD slot within 20 slots. BD becomes
                // [BD] only while no device is assigned in row 2, and [BD] turns back into BD.
                if (filter[1].equals("BD")) {
                    for (int i = 0; i < 20; i++) {
                        if (MyAV.inputTable[1][i] == null) {
                            break;
                        } else {
                            if (MyAV.inputTable[1][i].equals("BD")) {

                                if (MyAV.inputTable[2][i] != null) {
                                    MyAV.showToast(activity, "A device already assigned to Blu-Ray, please reassign to a different input", true);
                                    found = 999;
                                    break;
                                } else {

                                    MyAV.inputTable[1][i] = "[BD]";
                                    MyAV.inputTable[2][i] = null;
                                    MyAV.showToast(activity, "CEC Control has been added to Blu-Ray", true);
                                    found = i;
                                    break;
                                }
                            } else {
                                if (MyAV.inputTable[1][i].equals("[BD]")) {
                                    MyAV.inputTable[1][i] = "BD";
                                    MyAV.showToast(activity, "BD CEC Control has been removed", true);
                                    found = i;
                                    break;
                                }
                            }
                        }
                    }
                }

                // For TV the bracket is added without checking row 2, which it empties. This
                // branch leaves found unset, so no view is retagged afterwards.
                if (filter[1].equals("TV")) {
                    for (int i = 0; i < 20; i++) {
                        if (MyAV.inputTable[1][i] == null) {
                            break;
                        } else {
                            if (MyAV.inputTable[1][i].equals("TV")) {

                                MyAV.inputTable[1][i] = "[TV]";
                                MyAV.inputTable[2][i] = null;
                                MyAV.showToast(activity, "CEC Control has been added to TV", true);
                                break;

                            } else {
                                if (MyAV.inputTable[1][i].equals("[TV]")) {
                                    MyAV.inputTable[1][i] = "TV";
                                    MyAV.showToast(activity, "TV CEC Control has been removed", true);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The BD slot's view, whose id is in row 3, is retagged with the new name so later
                // clicks on that input carry it.
                if (found != 999) {
                    if (MyAV.inputTable[1][found] != null) {
                        final LinearLayout vv3 = (LinearLayout) activity.findViewById(Integer.parseInt(MyAV.inputTable[3][found]));
                        if (vv3 != null) {
                            vv3.setTag(MyAV.inputTable[1][found]);
                        }
                    }
                    activity.refreshInputs();
                }


            }
            if (cmd.contains("VOLCHANGE-")) {
                // Column 14 holds two values separated by a comma, and each click swaps them. For
                // example, "0,100" becomes "100,0", and volumeState[2] becomes "100".
                if (MyAV.deviceSettings[ttn][14].contains(",")) {
                    if (MyAV.deviceSettings[ttn][14] != null) {
                        Long existval = null;
                        if (MyAV.volumeState[0] != null) {
                            existval = Long.parseLong(MyAV.volumeState[0]);
                        }
                        final String[] vals = MyAV.deviceSettings[ttn][14].split(",");
                        MyAV.volumeState[2] = vals[1];
                        MyAV.deviceSettings[ttn][14] = vals[1] + "," + vals[0];
                        activity.saveSetting("VOLCHANGE", MyAV.deviceSettings[ttn][1], vals[1] + "," + vals[0]);
                        // The volume text view 50026 is updated only when volumeState[0] is set,
                        // and both state values must parse as long integers.
                        if (MyAV.volumeState[0] != null) {
                            if (existval != null) {
                                final Long newval = Long.parseLong(MyAV.volumeState[2]);

                                final View vol = activity.findViewById(50026);
                                if (vol != null) {
                                    final TextUpdateTask txtt = new TextUpdateTask(activity);
                                    txtt.execute(new String[]{"50026", "" + newval, ""});
                                }
                            }
                        }
                        activity.refreshItem(ttn, "DEVICE", 99999);
                    }
                }


            }
            if (cmd.contains("CHTYPE-")) {
                final String[] vals = cmd.split("-");
                // The type filter goes into column 29 and UserInfo. CHANGECOUNTRY resets the same
                // column to ALL, and ZONE- may overwrite it.
                MyAV.deviceSettings[ttn][29] = vals[1];
                final SharedPreferences prefs = activity.getSharedPreferences("UserInfo", 0);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("CHTYPE", vals[1]);
                editor.commit();
                activity.openMenu(ttn, 0);
            }
            if (cmd.equals("BUTTONCOLOUR")) {

                final ButtonColourApplier ap = new ButtonColourApplier();
                // Both colour choices are handed to their applier classes with the main layout and
                // MyAV.currentDevice, not the clicked index.
                ap.apply(activity, 0, activity.getApplicationContext(), (LinearLayout) activity.findViewById(R.id.main), MyAV.currentDevice);
            }
            if (cmd.equals("BACKGROUNDCOLOUR")) {
                final BackgroundColourApplier ap = new BackgroundColourApplier();
                ap.apply(activity, 0, activity.getApplicationContext(), (LinearLayout) activity.findViewById(R.id.main), MyAV.currentDevice);
            }
            // reset socket
            if (cmd.contains("RESET-")) {
                // The command is RESET-<n>-<socket>. The socket at that index is closed and its
                // slot emptied. The dialog is then dismissed without a null check, so it must be
                // open.
                final String[] filter = cmd.split("-");
                int itt = Integer.parseInt(filter[1]);
                final int socketNo = Integer.parseInt(filter[2]);
                if (MyAV.sockets[socketNo] != null) {
                    try {
                        MyAV.sockets[socketNo].close();
                        MyAV.sockets[socketNo] = null;
                        System.out.println("CLOSING SOCKET for" + socketNo);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                activity.dialog.dismiss();
                // scanCount is zeroed after the socket reset.
                MyAV.scanCount = 0;
            }
            if (cmd.contains("REFRESH-")) {
                activity.dialog.dismiss();
            }



// MANIP
            if (cmd.equals("MANIP")) {


                if (activity.dialog != null) {
                    if (activity.dialog.isShowing()) {
                        activity.dialog.dismiss();
                    }
                }
                // Each of the eight columns describes one device type: row 0 a comma-separated
                // code list, row 1 a long label, row 2 a short label, row 3 a colour and row 4 a
                // name beginning device_.
                activity.typeTable = new String[5][8];
                activity.typeTable[0][0] = "AVR";
                activity.typeTable[1][0] = "AV/Home Cinema Receiver";
                activity.typeTable[2][0] = "AVR";
                activity.typeTable[3][0] = "#F967F7";
                activity.typeTable[4][0] = "device_avr";
                activity.typeTable[0][1] = "BDP";
                activity.typeTable[1][1] = "Blu-Ray Player";
                activity.typeTable[2][1] = "BDP";
                activity.typeTable[3][1] = "#4980FB";
                activity.typeTable[4][1] = "device_bdp";
                activity.typeTable[0][2] = "HDR,CABLE,SAT";
                activity.typeTable[1][2] = "Set-Top-Box";
                activity.typeTable[2][2] = "STB";
                activity.typeTable[3][2] = "#000000";
                activity.typeTable[4][2] = "device_set-top-box";
                activity.typeTable[0][3] = "TV";
                activity.typeTable[1][3] = "Television";
                activity.typeTable[2][3] = "TV";
                activity.typeTable[3][3] = "#6AD46A";
                activity.typeTable[4][3] = "device_tv";
                activity.typeTable[0][4] = "STREAMER,IPTV";
                activity.typeTable[1][4] = "Streamer, Roku, IPTV";
                activity.typeTable[2][4] = "Streamer";
                activity.typeTable[3][4] = "#000000";
                activity.typeTable[4][4] = "device_streamer";
                activity.typeTable[0][5] = "!LIGHTS";
                activity.typeTable[1][5] = "Home Lighting System";
                activity.typeTable[2][5] = "Lights";
                activity.typeTable[3][5] = "#F4B760";
                activity.typeTable[4][5] = "device_lights";
                activity.typeTable[0][6] = "PC";
                activity.typeTable[1][6] = "Home Cinema PC, XBMC";
                activity.typeTable[2][6] = "PC";
                activity.typeTable[3][6] = "#8100FA";
                activity.typeTable[4][6] = "device_hcpc";
                activity.typeTable[0][7] = "!PROJECTOR";
                activity.typeTable[1][7] = "Projector";
                activity.typeTable[2][7] = "Projector";
                activity.typeTable[3][7] = "#C0C0C0";
                activity.typeTable[4][7] = "device_projector";


                // menuMode is set before showMenu, so the menu and any later MENUBACK use mode 0.
                MyAV.menuMode = 0;
                activity.showMenu(0);

            }
            if (cmd.equals("MANIR")) {


                if (activity.dialog != null) {
                    if (activity.dialog.isShowing()) {
                        activity.dialog.dismiss();
                    }
                }
                // The IR variant keeps nine types in the same five-row layout as MANIP and uses
                // mode 1. modeTable is dropped only after the menu is shown.
                MyAV.menuMode = 1;
                activity.typeTable = new String[5][9];
                activity.typeTable[0][0] = "AVR";
                activity.typeTable[1][0] = "AV/Home Cinema Receiver";
                activity.typeTable[2][0] = "AVR";
                activity.typeTable[3][0] = "#F967F7";
                activity.typeTable[4][0] = "device_avr";
                activity.typeTable[0][1] = "BDP,DVD,LD,MD,CD";
                activity.typeTable[1][1] = "Blu-Ray, DVD, LD, MD, CD Player";
                activity.typeTable[2][1] = "Disc";
                activity.typeTable[3][1] = "#4980FB";
                activity.typeTable[4][1] = "device_bdp";
                activity.typeTable[0][2] = "HDR,CABLE,SAT,IPTV";
                activity.typeTable[1][2] = "Set-Top-Box, Cable, SAT, IPTV";
                activity.typeTable[2][2] = "STB";
                activity.typeTable[3][2] = "#000000";
                activity.typeTable[4][2] = "device_set-top-box";
                activity.typeTable[0][3] = "TV";
                activity.typeTable[1][3] = "Television";
                activity.typeTable[2][3] = "TV";
                activity.typeTable[3][3] = "#6AD46A";
                activity.typeTable[4][3] = "device_tv";
                activity.typeTable[0][4] = "!PROJECTOR";
                activity.typeTable[1][4] = "Projector";
                activity.typeTable[2][4] = "Projector";
                activity.typeTable[3][4] = "#C0C0C0";
                activity.typeTable[4][4] = "device_projector";
                activity.typeTable[0][5] = "!LIGHTS";
                activity.typeTable[1][5] = "Home Lighting System";
                activity.typeTable[2][5] = "Lights";
                activity.typeTable[3][5] = "#F4B760";
                activity.typeTable[4][5] = "device_lights";
                activity.typeTable[0][6] = "AMP";
                activity.typeTable[1][6] = "Stereo Hi-Fi Amplifier";
                activity.typeTable[2][6] = "Amp";
                activity.typeTable[3][6] = "#8100FA";
                activity.typeTable[4][6] = "device_amp";
                activity.typeTable[0][7] = "STREAMER";
                activity.typeTable[1][7] = "Streamer";
                activity.typeTable[2][7] = "Streamer";
                activity.typeTable[3][7] = "#000000";
                activity.typeTable[4][7] = "device_streamer";
                activity.typeTable[0][8] = "!AC";
                activity.typeTable[1][8] = "AC/Heating";
                activity.typeTable[2][8] = "AC/Heating";
                activity.typeTable[3][8] = "#FFC001";
                activity.typeTable[4][8] = "device_ac";


                activity.showMenu(1);
                activity.modeTable = null;
            }
            if (cmd.equals("MANSEARCH")) {

                // The current device lists are saved before searching starts, and MyAV.searching
                // marks the search as running.
                activity.saveDevices();
                MyAV.showToast(activity, "Searching, Please Wait", false);
                MyAV.searching = true;
                activity.startDeviceSearch("");
            }
            if (cmd.equals("UPDATEIP")) {
                final EditText inputText = (EditText) activity.findViewById(60001);
                if (inputText != null) {
                    // Prefixing with "" turns getText into a String that is never null, so only
                    // emptiness is checked. No field is checked to be numeric.
                    final String ip1 = "" + inputText.getText();
                    final EditText inputText2 = (EditText) activity.findViewById(60002);
                    final String ip2 = "" + inputText2.getText();
                    final EditText inputText3 = (EditText) activity.findViewById(60003);
                    final String ip3 = "" + inputText3.getText();
                    final EditText inputText4 = (EditText) activity.findViewById(60004);
                    final String ip4 = "" + inputText4.getText();
                    if (ip1 != null && ip1.length() > 0) {
                        if (ip2 != null && ip2.length() > 0) {
                            if (ip3 != null && ip3.length() > 0) {
                                if (ip4 != null && ip4.length() > 0) {
                                    // For example, fields a, b, c and d join into a.b.c.d, which
                                    // becomes column 3.
                                    final String newip = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
                                    // all filled
                                    MyAV.deviceSettings[ttn][3] = newip;
                                    // The discovery list, saving, socket close and return home
                                    // happen only when column 42 holds the device's list index.
                                    // Otherwise only column 3 changes.
                                    if (MyAV.deviceSettings[ttn][42] != null) {
                                        final int ii = Integer.parseInt(MyAV.deviceSettings[ttn][42]);
                                        MyAV.deviceIps.set(ii, newip);


                                        activity.saveDevices();
                                        try {
                                            // Any connected socket for this device index is
                                            // closed, so the next use has to connect to the new
                                            // address.
                                            if (MyAV.sockets[ttn] != null) {
                                                if (MyAV.sockets[ttn].isConnected()) {
                                                    MyAV.sockets[ttn].close();
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        activity.goHome(0);
                                    }

                                }
                            }
                        }
                    }


                }
            }
            if (cmd.contains("CHANGECOUNTRY")) {
                // The bare command opens the country picker. CHANGECOUNTRY-<code> stores the code
                // in UserInfo and in MyAV.countryCode.
                if (cmd.equals("CHANGECOUNTRY")) {
                    activity.changeCountry(ttn);
                } else {
                    final String[] vals = cmd.split("-");
                    final String newCountry = vals[1];
                    final SharedPreferences prefs = activity.getSharedPreferences("UserInfo", 0);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("COUNTRYCODE", newCountry);
                    editor.commit();


                    MyAV.countryCode = newCountry;
                    final File oldchan = new File(MyAV.dataPath + "databases/user_channels");
                    // Channels reload only when moveChannels reports the old user_channels
                    // database moved. Column 29 returns to ALL either way.
                    final boolean deleted = activity.moveChannels(oldchan);
                    if (deleted) {

                        MyAV.channelReload = 1;
                        activity.goHome(0);
                        activity.reloadChannels(ttn);
                    }
                    MyAV.deviceSettings[ttn][29] = "ALL";
                }
            }
            if (cmd.equals("REMOVEDEV")) {


                // An IR device is removed by passing setEntry its column 1 and its input list
                // without the home entry, with true as the second argument. The boolean result
                // picks the toast.
                if (MyAV.deviceSettings[ttn][3] != null && MyAV.deviceSettings[ttn][3].startsWith("IR")) {
                    String inputList = MyAV.deviceSettings[ttn][9];
                    if (inputList != null) {
                        inputList = inputList.replace("AVHOME!AVHOME;", "");
                    }
                    if ((Boolean) activity.setEntry(MyAV.deviceSettings[ttn][1] + "@" + inputList, true, false)) {
                        MyAV.showToast(activity, "Device removed", false);
                    } else {
                        MyAV.showToast(activity, "ERROR: Device Not Found", false);
                    }
                } else {
                    // For other devices the discovery entry at currentDevice's column 42 is
                    // blanked across the nine parallel lists. This uses MyAV.currentDevice, not
                    // the clicked index.
                    if (MyAV.deviceSettings[MyAV.currentDevice][42] != null) {
                        final int gg = Integer.parseInt(MyAV.deviceSettings[MyAV.currentDevice][42]);
                        MyAV.deviceNames.set(gg, null);
                        MyAV.deviceIps.set(gg, null);
                        MyAV.deviceProfiles.set(gg, null);
                        MyAV.deviceFingerprints.set(gg, null);
                        MyAV.deviceTypes.set(gg, null);
                        MyAV.deviceModels.set(gg, null);
                        MyAV.deviceMacs.set(gg, null);
                        MyAV.deviceMakes.set(gg, null);
                        MyAV.deviceExtras.set(gg, null);
                        activity.saveDevices();
                    }
                }
                // All 50 setting columns of the removed device are cleared and the device table is
                // saved again.
                for (int i = 0; i < 50; i++) {
                    MyAV.deviceSettings[ttn][i] = null;
                }
                activity.saveDevices();
                // Only the first slot owned by the device, whose row 6 equals its index as text,
                // is cleared. Its label and name survive unless there is no AVR or the removed
                // device is the AVR.
                for (int i = 0; i < 35; i++) {
                    if (MyAV.inputTable[1][i] == null) {
                        break;
                    } else {
                        if (MyAV.inputTable[6][i] != null) {
                            if (MyAV.inputTable[6][i].equals("" + ttn)) {
                                if (MyAV.avrDevice == 999 || MyAV.avrDevice == ttn) {
                                    MyAV.inputTable[0][i] = null;
                                    MyAV.inputTable[1][i] = null;
                                }
                                MyAV.inputTable[2][i] = null;
                                MyAV.inputTable[3][i] = null;
                                MyAV.inputTable[4][i] = null;
                                MyAV.inputTable[5][i] = null;
                                MyAV.inputTable[6][i] = null;
                                break;
                            }
                        }
                    }
                }

                AppState.stopFlag = 10;
                // Without an AVR, or when the AVR itself is removed, the first of the 20 device
                // rows with column 3 set becomes current. Otherwise the AVR does.
                if (MyAV.avrDevice == 999 || MyAV.avrDevice == ttn) {

                    if (MyAV.avrDevice == ttn) {
                        MyAV.avrDevice = 999;
                    }
                    MyAV.currentDevice = 999;
                    for (int ii = 0; ii < 20; ii++) {
                        if (MyAV.deviceSettings[ii][3] != null) {
                            MyAV.currentDevice = ii;
                            break;
                        }
                    }
                } else {
                    MyAV.currentDevice = MyAV.avrDevice;
                }

                // When no device is left, the main layout is emptied instead of drawing a product.
                if (MyAV.currentDevice != 999) {
                    activity.showProduct(MyAV.currentDevice, 0);
                } else {
                    final LinearLayout layout = (LinearLayout) activity.findViewById(R.id.main);
                    layout.removeAllViewsInLayout();
                    layout.removeAllViews();
                }
                AppState.stopFlag = 11;
            }

            if (cmd.contains("KEEPSCANING")) {
                activity.dialog.dismiss();
                // Scanning continues for 5000 ms from now. The dialog is dismissed without a null
                // check, so it must be open.
                MyAV.keepScanUntil = new Date().getTime() + 5000;
            }
            if (cmd.contains("MULTIPRODUCT-")) {

                if (activity.dialog != null) {
                    if (activity.dialog.isShowing()) {
                        activity.dialog.dismiss();
                    }
                }
                //  multi product return from list
                final String[] vals = cmd.split("-");
                int aamount = MyAV.selectedProducts.size();
                int i;
                for (i = 0; i < aamount; i++) {
                    // Selected products are stored offset by 9000, so 9003 refers to list index 3.
                    int theval = ((Integer) MyAV.selectedProducts.get(i)).intValue() - 9000;

                    final String oldProf = (String) MyAV.deviceHandled.get(theval);
                    // The profile entry is the current profile number followed by the type from
                    // the command. Profile 2 with TV gives "2TV".
                    MyAV.deviceProfiles.set(theval, MyAV.currentProfile + vals[1]);
                    // Only entries not handled yet are added and saved. Each one is marked Y
                    // before addUpnpDevice, so picking it again does not add it a second time.
                    if (oldProf == null) {
                        final String ipp = (String) MyAV.deviceIps.get(theval);
                        final String mmm = (String) MyAV.deviceMakes.get(theval);
                        final String devname = (String) MyAV.deviceNames.get(theval);
                        final String name = (String) MyAV.deviceLabels.get(theval);
                        final String type = (String) MyAV.deviceServices.get(theval);
                        final String model = (String) MyAV.deviceModels.get(theval);
                        final String serial = (String) MyAV.deviceMacs.get(theval);
                        MyAV.deviceHandled.set(theval, "Y");
                        activity.addUpnpDevice(ipp, model, vals[1], name, devname, mmm, serial, type, false, theval);

                        activity.saveDevices();
                    }
                }
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                    activity.dialog = null;
                }
                final Bundle bundle = new Bundle();
                bundle.putInt("itt", MyAV.currentProfile);
                final Message msg = new Message();
                msg.setData(bundle);
                // The profile handler receives the current profile after the dialog is closed and
                // dropped.
                activity.profileHandler.sendMessage(msg);
            }
            if (cmd.contains("PRODUCTPICKED-")) {

                if (activity.dialog != null) {
                    if (activity.dialog.isShowing()) {
                        activity.dialog.dismiss();
                    }
                }
                final String[] vals = cmd.split("-");
                // The command is PRODUCTPICKED-<kk>-<jj>. jj indexes the discovery lists, and kk
                // 999 marks a DLNA server pick instead of a device.
                final int kk = Integer.parseInt(vals[1]);
                final int jj = Integer.parseInt(vals[2]);

                final String type = (String) MyAV.deviceTypes.get(jj);
                if (type != null) {
                    // Go by the reads here: name and nokia hold the make, and mmm holds the label.
                    // addUpnpDevice below therefore receives label, name and make in the same
                    // order MULTIPRODUCT passes them.
                    final String name = (String) MyAV.deviceMakes.get(jj);
                    final String devname = (String) MyAV.deviceNames.get(jj);
                    final String mmm = (String) MyAV.deviceLabels.get(jj);
                    final String type2 = (String) MyAV.deviceServices.get(jj);
                    final String model = (String) MyAV.deviceModels.get(jj);
                    final String uuid = (String) MyAV.deviceUuids.get(jj);
                    final String nokia = (String) MyAV.deviceMakes.get(jj);
                    final String tmpurl = (String) MyAV.deviceServiceUrls.get(jj);
                    final String serial = (String) MyAV.deviceMacs.get(jj);
                    final String ipp = (String) MyAV.deviceIps.get(jj);
                    if (kk == 999) {
                        // The pick becomes the saved default only when saveDlnaDefault is 1, and
                        // the flag is cleared after one use.
                        if (MyAV.saveDlnaDefault == 1) {
                            activity.saveSetting("DLNASERVER", "DEFAULT", uuid + serial);
                            MyAV.saveDlnaDefault = 0;
                        }
                        MyAV.dlnaServerIndex = jj;
                        MyAV.dlnaServerUrl = "http://" + ipp + tmpurl;
                        String defFold = activity.getSetting("DEFDLNAFOLDER", uuid + serial);
                        if (defFold != null) {
                            if (defFold.equals("NONE")) {
                                defFold = "0";
                            }
                        }
                        MyAV.dlnaPosition = 0;
                        MyAV.dlnaDirty = true;
                        if (defFold == null) {
                            defFold = "0";
                        }
                        // The folder browsed is the one shown, as DlnaRefreshTask makes it.
                        MyAV.folderLevel = 0;
                        MyAV.parentFolders[0] = defFold;
                        final DlnaBrowseTask snt = new DlnaBrowseTask(activity);
                        snt.execute(new String[]{defFold, "0", "10", "0", "0"});
                    } else {

                        // stopFlag is set to 9 here and not set back within this block.
                        AppState.stopFlag = 9;
                        // got the productname and type

                        final ListUpdateThread ltt = new ListUpdateThread(this, type, serial, jj);
                        // The list update runs on its own thread with the type, the MAC and the
                        // list index.
                        ltt.start();

                        MyAV.saveDlnaDefault = 0;

                        MyAV.deviceProfiles.set(jj, MyAV.currentProfile + type);
                        // Beacons only get their profile entry. Other devices are marked handled
                        // and added as IR devices when their MAC starts with IR, or as UPnP
                        // devices otherwise.
                        if (type.equals("BEACON") == false) {
                            MyAV.deviceHandled.set(jj, "Y");
                            if (serial != null && serial.startsWith("IR")) {
                                final String devPrint = (String) MyAV.deviceFingerprints.get(jj);
                                activity.addIrDevice(devPrint, type, model, true, nokia, jj, serial);
                            } else {
                                activity.addUpnpDevice(ipp, model, type, mmm, devname, name, serial, type2, true, jj);
                            }
                        }
                    }
                    // Both discovery counters are zeroed for every pick with a known type.
                    MyAV.scanCount = 0;
                    activity.discoveryCount = 0;
                }
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                    activity.dialog = null;
                }
            }


            if (cmd.contains("HDMI-")) {
                final String[] vals = cmd.split("-");

                // The HDMI choice goes into column 39 and the TVHDMI setting. OFF stops there.
                MyAV.deviceSettings[ttn][39] = vals[1];
                activity.saveSetting("TVHDMI", MyAV.deviceSettings[ttn][1], vals[1]);
                if (vals[1].equals("OFF") == false) {

                    // Finds the first button of MyAV.hdmiDevice named after the choice, stopping
                    // at the first empty name or after 400. The code sent is that device's column
                    // 5, then the button code, then column 6.
                    for (int ii = 0; ii < 400; ii++) {
                        if (MyAV.buttons[MyAV.hdmiDevice][2][ii] != null) {
                            if (MyAV.buttons[MyAV.hdmiDevice][2][ii].equals(vals[1])) {
                                final String cddddo = MyAV.deviceSettings[MyAV.hdmiDevice][5] + MyAV.buttons[MyAV.hdmiDevice][0][ii] + MyAV.deviceSettings[MyAV.hdmiDevice][6];
                                MyAV.showHdmiPrompt(activity, cddddo, MyAV.hdmiDevice, MyAV.buttons[MyAV.hdmiDevice][0][ii], ii, view);
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                }
            }


            if (cmd.equals("RENAMEINPUT")) {

                // The new label from field 60042 goes into row 0 of the selected slot, and a
                // missing field stores null. The keyboard is hidden and the inputs redrawn only
                // when the slot has a view id in row 3.
                final int ibn = MyAV.selectedInputSlot;
                String getBackN = null;
                final EditText inputText = (EditText) activity.findViewById(60042);
                if (inputText != null) {
                    getBackN = inputText.getText().toString();

                }
                MyAV.inputTable[0][ibn] = getBackN;
                if (MyAV.inputTable[3][ibn] != null) {
                    final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
                    activity.goHome(0);
                    activity.refreshInputs();
                }

            }
            if (cmd.equals("EDITPROFILENAME") || cmd.equals("EXTRAROOMPROFILE")) {
                String showing_ = "9 room profiles max";
                final int aa = MyAV.profileNames.size();
                if (cmd.equals("EXTRAROOMPROFILE")) {
                    // A profile is added only while fewer than 10 names exist. It is named Room
                    // plus the current count, so three names add Room3. Otherwise the limit toast
                    // is shown.
                    if (aa < 10) {
                        MyAV.profileNames.add("Room" + aa);
                        showing_ = "Profile Room" + aa + " added";
                    }
                } else {
                    final EditText inputText = (EditText) activity.findViewById(60001);
                    String getBack = null;
                    if (inputText != null) {

                        getBack = inputText.getText().toString();

                    }
                    // The rename replaces the name at MyAV.currentProfile with the text of field
                    // 60001.
                    MyAV.profileNames.set(MyAV.currentProfile, getBack);
                    showing_ = "Profile " + MyAV.currentProfile + " renamed to " + getBack;
                    final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
                }
                // The separator follows every name, the last one included, so names A and B are
                // stored as A----B----.
                String newList = "";
                final int aamount = MyAV.profileNames.size();
                for (int i = 0; i < aamount; i++) {
                    newList += (String) MyAV.profileNames.get(i);


                    if (i == aamount) {
                        break;
                    } else {
                        newList += "----";
                    }
                }
                final SharedPreferences prefs = activity.getSharedPreferences("UserInfo", 0);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("PROFILELIST", newList);
                editor.commit();
                MyAV.showToast(activity, showing_, true);
                activity.refreshItem(ttn, "PROFILES", 99999);
            }


            if (cmd.equals("SETPROF")) {
                // An IR device's profile is written at its column 42 index as the profile number
                // followed by its type.
                if (MyAV.deviceSettings[MyAV.currentDevice][3].startsWith("IR")) {
                    final int gg = Integer.parseInt(MyAV.deviceSettings[MyAV.currentDevice][42]);
                    MyAV.deviceProfiles.set(gg, MyAV.currentProfile + MyAV.deviceSettings[MyAV.currentDevice][2]);
                } else {
                    final int aa = MyAV.deviceNames.size();
                    for (int i = 0; i < aa; i++) {

                        final String ipp = (String) MyAV.deviceIps.get(i);
                        if (ipp != null) {

                            // Other devices match discovery entries by IP, with or without a $
                            // prefix, by model, and by type with $ removed. Every match gets the
                            // current profile.
                            if (ipp.equals(MyAV.deviceSettings[MyAV.currentDevice][3]) || ipp.equals("$" + MyAV.deviceSettings[MyAV.currentDevice][3])) {
                                final String mmm = (String) MyAV.deviceModels.get(i);
                                if (mmm != null) {
                                    if (mmm.equals(MyAV.deviceSettings[MyAV.currentDevice][1])) {
                                        final String name = (String) MyAV.deviceTypes.get(i);
                                        final String type = name.replace("$", "");
                                        if (type != null) {
                                            if (type.equals(MyAV.deviceSettings[MyAV.currentDevice][2])) {
                                                System.out.println("SET PROF=" + i);
                                                MyAV.deviceProfiles.set(i, MyAV.currentProfile + type);

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                activity.saveDevices();
                activity.refreshItem(ttn, "DEVICE", 99999);
            }
            if (cmd.contains("REMOVEPROF")) {

                final int aa = MyAV.deviceNames.size();
                for (int i = 0; i < aa; i++) {

                    final String ipp = (String) MyAV.deviceIps.get(i);
                    final String serial = (String) MyAV.deviceMacs.get(i);
                    // Matching follows SETPROF, but an entry whose MAC equals column 31 also
                    // matches. Matches lose their profile entry entirely.
                    if ((ipp != null && (ipp.equals(MyAV.deviceSettings[MyAV.currentDevice][3]) || ipp.equals("$" + MyAV.deviceSettings[MyAV.currentDevice][3]))) || (serial != null && serial.equals(MyAV.deviceSettings[MyAV.currentDevice][31]))) {

                        final String mmm = (String) MyAV.deviceModels.get(i);
                        if (mmm != null) {
                            if (mmm.equals(MyAV.deviceSettings[MyAV.currentDevice][1])) {
                                final String name = (String) MyAV.deviceTypes.get(i);
                                if (name != null) {
                                    if (name.replace("$", "").equals(MyAV.deviceSettings[MyAV.currentDevice][2])) {
                                        System.out.println("SET PROF=" + i);
                                        // remove from current profile
                                        MyAV.deviceProfiles.set(i, null);

                                    }
                                }
                            }
                        }
                    }
                }


                activity.saveDevices();
                activity.refreshItem(ttn, "DEVICE", 99999);
            }


            if (cmd.contains("UPNPSEARCH-")) {
                final String[] vals = cmd.split("-");

                // The discovery choice is kept in MyAV and saved as an int. The value must parse,
                // or the preference is never written.
                MyAV.upnpDiscovery = Integer.parseInt(vals[1]);
                final SharedPreferences prefs = activity.getSharedPreferences("UserInfo", 0);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("UPNPAUTODISCOVERY", MyAV.upnpDiscovery);
                editor.commit();
            }
            if (cmd.contains("MDNSSEARCH-")) {
                final String[] vals = cmd.split("-");

                MyAV.mdnsDiscovery = Integer.parseInt(vals[1]);
                final SharedPreferences prefs = activity.getSharedPreferences("UserInfo", 0);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("MDNSAUTODISCOVERY", MyAV.mdnsDiscovery);
                editor.commit();
            }
            if (cmd.contains("BTEBEACONS-")) {
                final String[] vals = cmd.split("-");

                MyAV.beaconDiscovery = Integer.parseInt(vals[1]);
                // Automatic switching follows the same threshold as the scan: values above 7 turn
                // it on, and anything else turns it off.
                MyAV.autoSwitchEnabled = MyAV.beaconDiscovery > 7;
                System.out.println("beaconDiscovery==" + MyAV.beaconDiscovery);
                final SharedPreferences prefs = activity.getSharedPreferences("UserInfo", 0);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("BEACONDISCOVERY", MyAV.beaconDiscovery);
                editor.commit();
                // Values above 7 start a scan. API 21 and up use LollipopBeaconScanner, API 18 to 20
                // use JellyBeanBeaconScanner, and lower levels start none.
                if (MyAV.beaconDiscovery > 7) {

                    if (MyAV.apiLevel >= 21) {
                        final LollipopBeaconScanner ak = new LollipopBeaconScanner();
                        ak.scan(0);

                    } else {
                        if (MyAV.apiLevel >= 18) {
                            final JellyBeanBeaconScanner ak = new JellyBeanBeaconScanner();
                            ak.scan(0);
                        }

                    }
                }
            }


            if (cmd.contains("SETBEACON")) {


                // indexOf gives the first BEACON entry, or -1 when there is none, and setBeacon
                // receives that value as it is.
                final int startBeacon = MyAV.deviceTypes.indexOf("BEACON");
                activity.setBeacon(startBeacon);
            }

            if (cmd.contains("CLEARBEACONS")) {
                final int startBeacon = MyAV.deviceTypes.indexOf("BEACON");
                final int endBeacon = MyAV.deviceTypes.lastIndexOf("BEACON");
                // Walks from the first to the last BEACON entry, clearing those whose profile
                // entry starts with the current profile number; with none (-1) it walks none.
                for (int i = Math.max(startBeacon, 0); i < endBeacon + 1; i++) {
                    final String beaco = (String) MyAV.deviceTypes.get(i);
                    if (beaco != null) {
                        if (beaco.equals("BEACON")) {

                            final String mac = (String) MyAV.deviceProfiles.get(i);
                            if (mac != null) {
                                // Profile entries start with the profile number as text, so
                                // profile 1 matches entries such as "1BEACON".
                                if (mac.startsWith(MyAV.currentProfile + "")) {
                                    MyAV.deviceProfiles.set(i, null);
                                }
                            }
                        }
                    }
                }
                activity.saveDevices();
                if (activity.dialog != null) {
                    if (activity.dialog.isShowing()) {
                        activity.dialog.dismiss();
                    }
                }
            }
            if (cmd.contains("BEACONONOFF-")) {
            }

            if (cmd.contains("SETTINGS-ADV")) {
                // stopFlag is set to 9 and is not set back in this block. The advanced menu opens
                // for MyAV.currentDevice with a null page.
                AppState.stopFlag = 9;

                if (activity.dialog != null) {
                    if (activity.dialog.isShowing()) {
                        activity.dialog.dismiss();
                    }
                }
                activity.openMenu(MyAV.currentDevice, null);

            }

            if (cmd.contains("PROFILE-")) {
                final String[] vals = cmd.split("-");
                // The new profile is committed to UserInfo and posted to the profile handler. This
                // block leaves MyAV.currentProfile unchanged.
                final int newProfile = Integer.parseInt(vals[1]);
                final SharedPreferences prefs = activity.getSharedPreferences("UserInfo", 0);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("CURRENTPROFILE", newProfile);
                editor.commit();


                final Bundle bundle = new Bundle();
                bundle.putInt("itt", newProfile);
                final Message msg = new Message();
                msg.setData(bundle);
                activity.profileHandler.sendMessage(msg);
            }

            if (cmd.contains("ZONE-")) {

                AppState.stopFlag = 9;

                final String[] vals = cmd.split("-");
                // Nothing changes when the zone is already current, but stopFlag still returns to
                // 11 below. A new zone is saved under ZONESET keyed by column 31.
                if (vals[1].equals(MyAV.deviceSettings[ttn][26]) == false) {
                    MyAV.deviceSettings[ttn][26] = vals[1];
                    activity.saveSetting("ZONESET", MyAV.deviceSettings[ttn][31], vals[1]);
                    // Buttons named ZONE<n>REPLACES, then ...REPLY, ...REGEX and ...LOGIC fill
                    // columns 28, 29, 30 and 36. Zone 2 looks for ZONE2REPLACES and the rest.
                    for (int i = 0; i < 400; i++) {
                        if (MyAV.buttons[ttn][2][i] != null) {
                            if (MyAV.buttons[ttn][2][i].equals("ZONE" + vals[1] + "REPLACES")) {
                                MyAV.deviceSettings[ttn][28] = MyAV.buttons[ttn][0][i];
                            }
                            if (MyAV.buttons[ttn][2][i].equals("ZONE" + vals[1] + "REPLACESREPLY")) {
                                MyAV.deviceSettings[ttn][29] = MyAV.buttons[ttn][0][i];
                            }
                            if (MyAV.buttons[ttn][2][i].equals("ZONE" + vals[1] + "REPLACESREGEX")) {
                                MyAV.deviceSettings[ttn][30] = MyAV.buttons[ttn][0][i];
                            }
                            if (MyAV.buttons[ttn][2][i].equals("ZONE" + vals[1] + "REPLACESLOGIC")) {
                                MyAV.deviceSettings[ttn][36] = MyAV.buttons[ttn][0][i];
                            }

                        } else {
                            break;
                        }
                    }

                    final ScrollView vv2 = (ScrollView) activity.findViewById(50021);

                    System.out.println("productsPICKED[tn][26]==" + MyAV.deviceSettings[ttn][26] + vv2);
                    // Scroll view 50021 is emptied, and a zone input list is rebuilt in it only
                    // for an AVR on zone 1.
                    if (vv2 != null) {
                        vv2.removeAllViews();
                        final int[] ac = new int[2];
                        ac[0] = 0;
                        if (MyAV.deviceSettings[ttn][2] != null) {
                            if (MyAV.deviceSettings[ttn][26] != null) {
                                if (MyAV.deviceSettings[ttn][2].equals("AVR")) {
                                    if (MyAV.deviceSettings[ttn][26].equals("1")) {
                                        LinearLayout lll = new LinearLayout(activity);
                                        lll.setId(50045);
                                        lll.setOrientation(LinearLayout.VERTICAL);
                                        double scc = 0;
                                        if (MyAV.screenScale < 1) {
                                            scc = 0.75;
                                        }
                                        // Lists up to 10 zone inputs, stopping at the first empty
                                        // one. The selected input uses the btn_inputs image when
                                        // an AVR is set, and each button's returned id is kept in
                                        // column 4.
                                        for (int z = 0; z < 10; z++) {
                                            if (MyAV.zoneInputs[z][0] == null) {
                                                break;
                                            } else {
                                                final String atest = "TEXT:" + MyAV.zoneInputs[z][3] + ":" + "#FFFFFF" + ":" + "0.8";
                                                int[] tempp = null;
                                                if (z == MyAV.selectedZoneInput) {
                                                    if (MyAV.avrDevice != 999) {

                                                        tempp = activity.createInputButton(0, ttn, lll, "btn_inputs", atest, MyAV.zoneInputs[z][0], 0.06, activity.iconScale, 0.9, scc, 0, 0);

                                                    } else {
                                                        tempp = activity.createInputButton(0, ttn, lll, "btn_input", atest, MyAV.zoneInputs[z][0], 0.06, activity.iconScale, 0.9, scc, 0, 0);
                                                    }
                                                } else {
                                                    tempp = activity.createInputButton(0, ttn, lll, "btn_input", atest, MyAV.zoneInputs[z][0], 0.06, activity.iconScale, 0.9, scc, 0, 0);
                                                }
                                                MyAV.zoneInputs[z][4] = "" + tempp[0];


                                            }
                                        }
                                        vv2.addView(lll);
                                    }
                                }
                            }
                        }
                    }
                    // The zone label reads MyAV.currentDevice's column 26, not the clicked index.
                    // Zone 1 is shown in blue, and higher zones in red.
                    final TextView vw3 = (TextView) activity.findViewById(50030);
                    if (vw3 != null) {
                        final int ivl = Integer.parseInt(MyAV.deviceSettings[MyAV.currentDevice][26]);
                        String newzone = "Zone " + ivl;
                        String color = "#1AB4F4";
                        if (ivl > 1) {
                            color = "#FF0000";
                        }
                        final TextUpdateTask txtt = new TextUpdateTask(activity);
                        txtt.execute(new String[]{"50030", newzone, color});
                    }
                    // Column 5 of each entry is reset to "0", stopping at the first entry where it
                    // is null or after 200 entries.
                    for (int i = 0; i < 200; i++) {
                        if (MyAV.entries[ttn][i][5] != null) {
                            MyAV.entries[ttn][i][5] = "0";
                        } else {
                            break;
                        }
                    }
                    if (activity.dialog != null) {
                        if (activity.dialog.isShowing()) {
                            activity.dialog.dismiss();
                        }
                    }
                }
                AppState.stopFlag = 11;
            }

        }
    }
}
