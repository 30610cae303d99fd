package com.ixveren.myav.storage;

import android.app.Activity;

/**
 * Class to save an auth cookie to system preferences
 */
public class AuthCookieSaver {

    /**
     * Writes on a new thread. IpAddress becomes the entry's token and Cookie its value.
     */
    public AuthCookieSaver(Activity parentActivity, String Key, String IpAddress, String Cookie) {
        new AuthCookieWriteThread(this, IpAddress, parentActivity, Key, Cookie).start();
    }

}
