package com.ixveren.myav.storage;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Inner thread class writes new auth cookie to the shared preferences file
 */
class AuthCookieWriteThread extends Thread {
    final AuthCookieSaver owner;
    final String token;
    final Activity activity;
    final String prefsKey;
    final String replacement;

    AuthCookieWriteThread(AuthCookieSaver authCookieSaver, String newToken,
                          Activity parentActivity, String key, String newCookie) {
        owner = authCookieSaver;
        token = newToken;
        activity = parentActivity;
        prefsKey = key;
        replacement = newCookie;
    }

    public void run() {
        //sub-thread to store AuthCookies for pairs of IP address and long cookie
        if (token != null) {
            SharedPreferences AuthCookie = activity.getSharedPreferences("UserInfo", 0);
            String out = AuthCookie.getString(prefsKey, "");
            SharedPreferences.Editor PrefsEdit;
            // A value of three characters or fewer, including an absent key, counts as empty and
            // is overwritten.
            if (out == null || out.length() <= 3) { //key is empty - very first save straight to it
                out = replacement + "%@" + token;
            }
            // The address is matched whole, between "%@" and the next "----", so one that
            // begins another (.1 and .10) is not taken for it.
            else if (out != null && (out + "----").contains("%@" + token + "----")) {
                int ipString = (out + "----").indexOf("%@" + token + "----");
                int last = out.lastIndexOf("----", ipString - 1);
                last = last + 4;
                // For the first entry lastIndexOf returns -1, so last becomes 3 and is reset to 0.
                if (last <= 4) {
                    last = 0;
                }
                String gotcookie = out.substring(last, ipString); //get existing cookie for this entry
                String OLD = "----" + gotcookie + "%@" + token + "----";
                String NEW = "----" + replacement + "%@" + token + "----";
                out = ("----" + out + "----").replace(OLD, NEW); //replace existing entry
                out = out.substring(4, out.length() - 4);
            }
            else {
                out = out + "----" + replacement + "%@" + token; //add new entry
            }
            PrefsEdit = AuthCookie.edit();
            PrefsEdit.putString(prefsKey, out);
            // commit blocks until the value is written, and this runs off the UI thread.
            PrefsEdit.commit(); //save preferences to file
        }
        //end of sub-thread for writing AuthCookie
    }
}
