/*
 * Drives MyAV's whole start under Robolectric and checks what survives a restart: device tabs and
 * their buttons, the last page shown, the tab strip's scroll position, and the layout on small and
 * landscape screens. The @Before writes the licence acceptance and the host address to the
 * "UserInfo" preferences, then resets the static device tables with restartProcess, because those
 * statics outlive any one activity in the same JVM. start builds the activity and pumps the main
 * looper until installedVersion reaches appVersion and the tab strip (view 50022) exists. restart
 * destroys the old activity and resets the statics first, so the next start must load everything
 * from what was saved. The layout checks rely on fullyShown, which asks the scrolling parents to
 * bring a view in and then compares its visible rect with its full size.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixveren.myav_pioneer_trial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standins.IscpStandIn;
import standins.TelnetStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {

	/**
	 * Kept by start() so that restart() can pause, stop and destroy the same activity.
	 */
	private ActivityController<MyAV> controller;

	@Before
	public void agree() {
		// commit() writes synchronously, so both values are in place before setup reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
				.putString("EULA@NOMODEL", "OK").putString("HOSTADDRESS", "127.0.0.1").commit();
		restartProcess();
	}

	@After
	public void stop() {
		// These are the same values ScreenTest.stopApp sets to end the app's background work once
		// a test is done.
		MyAV.runState = 10;
		AppState.stopFlag = 1;
	}

	/** What a new process starts with: no devices loaded and the start not yet run. */
	private static void restartProcess() {
		// Fresh arrays for 20 device rows; 999 is the value these tests treat as no device chosen.
		MyAV.deviceSettings = new String[20][60];
		MyAV.buttons = new String[20][20][400];
		MyAV.currentDevice = 999;
		MyAV.selectedDevice = 999;
		// Zero makes start wait for the first-run setup to raise it to appVersion.
		MyAV.installedVersion = 0;
	}

	/** Starts MyAV as the host does and waits until its start has run and built its screen. */
	static MyAV start(ActivityController<MyAV>[] holder) throws InterruptedException {
		// setup() runs create, start and resume in order, as the host would.
		holder[0] = Robolectric.buildActivity(MyAV.class).setup();
		MyAV activity = holder[0].get();
		// Up to 300 rounds of 20 ms plus looper time; the loop ends only when both the version
		// matches and the tab strip exists.
		for (int i = 0; i < 300 && (MyAV.installedVersion != MyAV.appVersion || activity.findViewById(50022) == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Only the version is asserted, so a start that never built view 50022 but did set the
		// version still passes here.
		assertEquals("the start did not finish", MyAV.appVersion, MyAV.installedVersion);
		return activity;
	}

	private MyAV start() throws InterruptedException {
		// Java cannot create a generic array directly, hence the raw array and the suppressed
		// unchecked warning.
		@SuppressWarnings("unchecked")
		ActivityController<MyAV>[] holder = new ActivityController[1];
		MyAV activity = start(holder);
		controller = holder[0];
		return activity;
	}

	private MyAV restart() throws InterruptedException {
		// The old activity is torn down before the statics are reset, so it cannot write into the
		// fresh arrays.
		controller.pause().stop().destroy();
		restartProcess();
		return start();
	}

	/**
	 * Ten rounds of looper idling with 20 ms sleeps between them let work that background threads
	 * post reach the main thread.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void firstRunSetupCopiesTheDatabases() throws Exception {
		start();
		// Each of these five database files must exist with some content after the first start.
		for (String name : new String[] { "myDB", "products_found", "settings", "myIRDB", "myuserIRDB" }) {
			assertTrue(name, new File(MyAV.dataPath + "databases/" + name).length() > 0);
		}
	}

	@Test
	public void savedDevicesComeBackAsTabsWithTheirButtons() throws Exception {
		MyAV activity = start();
		// Row 0 comes from an entry string and row 1 from a UPnP discovery with a MAC; the tests
		// below check both after the restart.
		activity.setEntry("SONY@TV@1@HDMI 1!HDMI1", false, true);
		activity.addUpnpDevice("127.0.0.1", "TX-NR509", "AVR", null, "uuid-onkyo", null, "00:11:22:33:44:55", null, true, 0);
		idle();

		activity = restart();
		assertEquals("SONY TV", ((TextView) activity.findViewById(R.id.main).findViewWithTag("TAB-0")).getText().toString());
		assertEquals("ONKYO AVR", ((TextView) activity.findViewById(R.id.main).findViewWithTag("TAB-1")).getText().toString());
		View power = activity.findViewById(R.id.main).findViewWithTag("POWER");
		// Content descriptions are compared as the exact strings the screen stores for each
		// button.
		assertEquals("0%-%0", power.getContentDescription());
		assertTrue(MyAV.buttons[0][0][0].startsWith("IR--"));

		activity.findViewById(R.id.main).findViewWithTag("TAB-1").performClick();
		idle();
		assertEquals("1%-%2", activity.findViewById(R.id.main).findViewWithTag("VOLUP").getContentDescription());
		assertEquals("127.0.0.1", MyAV.deviceSettings[1][3]);
		assertEquals("ISCP;Dc0;Dc0;Dc0;Dc16;Dc0;Dc0;Dc0;<onklen>;Dc1;Dc0;Dc0;Dc0;!1", MyAV.deviceSettings[1][5]);
	}

	@Test
	public void theTabStripStaysWhereItWasScrolledWhenATabIsChosen() throws Exception {
		MyAV activity = start();
		// Eight tabs make the strip wide enough to scroll, which the next assertion confirms.
		for (int i = 0; i < 8; i++) {
			activity.setEntry("MAKER" + i + "@TV@1@", false, false);
		}
		activity.showProduct(0, 0);
		idle();
		activity.findViewById(50022).scrollTo(100, 0);
		assertEquals(100, activity.findViewById(50022).getScrollX());
		activity.findViewById(R.id.main).findViewWithTag("TAB-3").performClick();
		// idleFor advances the looper clock by 200 ms, so delayed posts from the tab click also
		// run before the scroll is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals(3, MyAV.currentDevice);
		assertEquals(100, activity.findViewById(50022).getScrollX());
	}

	@Test
	public void theLastPageOfADeviceComesBack() throws Exception {
		MyAV activity = start();
		activity.setEntry("SONY@TV@1@", false, true);
		activity.showProduct(0, 0);
		idle();
		// View 50109 is the device's page pager; this TV has two pages.
		ViewPager pager = (ViewPager) activity.findViewById(50109);
		assertEquals(2, pager.getAdapter().getCount());
		// View 50114 moves the pager forward one page and view 50113 moves it back, as the
		// assertions after each click show.
		activity.findViewById(50114).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		Thread.sleep(200);

		activity = restart();
		assertEquals(1, ((ViewPager) activity.findViewById(50109)).getCurrentItem());
		activity.findViewById(50113).performClick();
		idle();
		assertEquals(0, ((ViewPager) activity.findViewById(50109)).getCurrentItem());
	}

	@Test
	public void aResetRebuildsTheLayout() throws Exception {
		MyAV activity = start();
		activity.setEntry("SONY@TV@1@", false, true);
		activity.showProduct(0, 0);
		idle();
		View before = activity.findViewById(50109);
		assertNotNull(before);
		// The reset must give a new pager instance and leave AppState.stopFlag at 11.
		activity.resetLayout(0);
		idle();
		assertNotSame(before, activity.findViewById(50109));
		assertNotNull(activity.findViewById(50109));
		assertEquals(11, AppState.stopFlag);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void onASmallScreenTabsKeepOneLineAndEveryButtonOfAPageCanBeScrolledTo() throws Exception {
		MyAV activity = start();
		activity.setEntry("SONY@TV@1@", false, true);
		for (String model : new String[] { "TX-NR616", "AVR-X2300W", "AVR-X2000" }) {
			activity.addUpnpDevice("127.0.0.2", model, "AVR", null, "uuid-" + model, null, null, null, true, 0);
		}
		View main = activity.findViewById(R.id.main);
		// Showing the last of the four devices; its tab is furthest along the strip.
		main.findViewWithTag("TAB-3").performClick();
		idle();
		for (int dev = 0; dev < 4; dev++) {
			TextView tab = (TextView) main.findViewWithTag("TAB-" + dev);
			assertTrue("tab " + dev + " whole", fullyShown(tab));
			assertEquals(1, tab.getLineCount());
		}
		assertNull("a zone's mapping is no button", main.findViewWithTag("ZONE2REPLACES"));
		ViewPager pager = (ViewPager) activity.findViewById(50109);
		// Counts buttons only on the page in view at each position.
		int shown = 0;
		for (int p = 0; p < pager.getAdapter().getCount(); p++) {
			pager.setCurrentItem(p, false);
			idle();
			for (int i = 0; i < pager.getChildCount(); i++) {
				// ViewPager lays its pages side by side and scrolls, so the child whose left edge
				// equals the scroll offset is the page on screen.
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					shown += assertEachOnScreen(pager.getChildAt(i));
				}
			}
		}
		// The last device's pages hold 8 buttons in all.
		assertEquals("the Denon's buttons", 8, shown);
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void inLandscapeEveryButtonOfAPageCanBeTappedAndReachesItsDevice() throws Exception {
		// Ports 23 and 60128 receive the two receivers' commands; try-with-resources closes both
		// afterwards.
		try (TelnetStandIn denon = new TelnetStandIn(23); IscpStandIn onkyo = new IscpStandIn(60128)) {
			MyAV activity = start();
			for (String model : new String[] { "AVR-X2000", "TX-NR616" }) {
				activity.addUpnpDevice("127.0.0.1", model, "AVR", null, "uuid-" + model, null, null, null, true, 0);
			}
			activity.findViewById(R.id.main).findViewWithTag("SETTINGS-MYAV").performClick();
			activity.findViewById(R.id.main).findViewWithTag("ROTATE-2").performClick();
			// The rotation setting rebuilds the activity, so from here on the new instance is
			// reached through MyAV.running, not through activity.
			ScreenTest.await("the screen built again", () -> MyAV.running != activity && MyAV.running.findViewById(50022) != null);
			for (int dev = 0; dev < 2; dev++) {
				String tab = "TAB-" + dev;
				MyAV.running.findViewById(R.id.main).findViewWithTag(tab).performClick();
				idle();
				// Device 0 records the text lines it receives and device 1 the commands it
				// receives; the check below looks in the matching list.
				List<String> received = dev == 0 ? denon.lines : onkyo.commands;
				List<View> buttons = new ArrayList<View>();
				collectButtons(MyAV.running.findViewById(50109), buttons);
				// The first device has 8 buttons and the second 9.
				assertEquals(dev == 0 ? 8 : 9, buttons.size());
				for (View button : buttons) {
					// The remote again, as a tuner or net input's button leaves another screen.
					MyAV.running.findViewById(R.id.main).findViewWithTag(tab).performClick();
					idle();
					// The button is looked up again by id in the freshly shown pager, because the
					// view collected earlier may no longer be attached.
					tap(MyAV.running.findViewById(50109).findViewById(button.getId()));
					// A button's id is 70000 plus its slot in buttons[dev][0], and the code sent
					// is the text before the first comma; for example, id 70003 reads
					// MyAV.buttons[dev][0][3].
					String code = MyAV.buttons[dev][0][button.getId() - 70000].split(",")[0];
					ScreenTest.await(code + " at the device", () -> received.contains(code));
				}
			}
		}
	}

	/**
	 * Collects depth first, in child order; a Button is added and its children are visited too if
	 * it is also a group.
	 */
	private static void collectButtons(View view, List<View> buttons) {
		if (view instanceof Button) {
			buttons.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collectButtons(((ViewGroup) view).getChildAt(i), buttons);
		}
	}

	/** Taps the middle of the view, as a finger does, once it is scrolled in view. */
	private static void tap(View view) throws InterruptedException {
		// fullyShown scrolls the view into view first, so the coordinates read next are those of
		// its visible place.
		assertTrue(view.getTag() + " on screen", fullyShown(view));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// Down and then up at the same moment and spot, so the gesture counts as a tap, not a long
		// press.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Dispatching from the root view routes the event by position through the real hit
			// testing, as a finger press would.
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
		}
		idle();
	}

	/** Scrolls each button in view to it, as a user does, and checks that all of it shows; returns how many. */
	private static int assertEachOnScreen(View view) throws InterruptedException {
		// A Button is counted and its children are not visited.
		if (view instanceof Button) {
			assertTrue(view.getTag() + " on screen", fullyShown(view));
			return 1;
		}
		int count = 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += assertEachOnScreen(((ViewGroup) view).getChildAt(i));
		}
		return count;
	}

	/** Whether all of the view shows once its scrolling parents are scrolled to it. */
	private static boolean fullyShown(View view) throws InterruptedException {
		// Passing true asks for an immediate scroll with no animation, so one idle settles the
		// position.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		idle();
		Rect seen = new Rect();
		// The visible rect must equal the view's full size; any clipping by a parent or the screen
		// edge fails the check.
		return view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight();
	}
}
