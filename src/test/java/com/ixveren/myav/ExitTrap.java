/*
 * Installs a SecurityManager whose exit check throws, then clicks the button and expects exit
 * status 0 to come back as that exception; every other permission check passes.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

/** Clicks a dialog button that must end the app, and traps the app's System.exit. */
class ExitTrap {

	static void clickAndExpectExit(Button button) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			button.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// fail throws an AssertionError, not a SecurityException, so it is not caught below.
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The manager is removed in every outcome, so later code in the JVM runs without it.
			System.setSecurityManager(null);
		}
	}
}
