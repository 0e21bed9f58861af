/*
 * Drives the start screen under Robolectric and checks it from outside. start builds the activity
 * and drains the main looper. The tests then read the tab strip, spinners and options menu to
 * check four things: the default six-of-49 state, which tab a fresh start brings back, when the
 * clear-list item is visible, and what the first two menu items open. The three static helpers are
 * public because the drawn-results and own-lotteries tests reuse them, so changing what they do
 * changes those tests too.
 */
package mimelor.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

	/**
	 * setup() takes the activity through create, start and resume. The idle call afterwards runs
	 * any work posted to the main looper during those steps, so callers get a settled screen.
	 */
	public static AppStartActivity start() {
		AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Runs everything queued on the main looper. Tests call it after clicks so that work posted by
	 * tab switches or list loads has run before they assert.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the indicator's first child as the row holding one view per tab, so index 0 is My
	 * games and index 1 is Results, as the first test checks.
	 */
	public static ViewGroup tabs(AppStartActivity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
	}

	@Test
	public void startShowsBothTabsAndMyGames() {
		AppStartActivity activity = start();

		assertEquals(2, tabs(activity).getChildCount());
		assertEquals("My games", ((TextView) tabs(activity).getChildAt(0)).getText().toString());
		assertEquals("Results", ((TextView) tabs(activity).getChildAt(1)).getText().toString());

		Spinner balls = (Spinner) activity.findViewById(R.id.appStartBallToDrawSpinner);
		assertEquals("6", balls.getSelectedItem());
		assertEquals("49", ((Spinner) activity.findViewById(R.id.appStartMaxBallNumberSpinner)).getSelectedItem());
		assertTrue(balls.isShown());
		assertTrue(activity.findViewById(R.id.appStartDrawButton).isShown());
		assertTrue(activity.findViewById(R.id.myLottGridView).isShown());
		// The second-phase spinners stay gone until the two-phases checkbox is ticked.
		assertEquals(View.GONE, activity.findViewById(R.id.appStartChooseSpinnersLayout2).getVisibility());
	}

	@Test
	public void lastTabComesBackOnFreshStartUntilSettingsVersionRises() {
		// The controller is kept so this first activity can be paused, stopped and destroyed while
		// Results is selected, before a new start checks which tab comes back.
		ActivityController<AppStartActivity> controller = Robolectric.buildActivity(AppStartActivity.class).setup();
		tabs(controller.get()).getChildAt(1).performClick();
		controller.pause().stop().destroy();

		ViewPager pager = (ViewPager) start().findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());

		// After settingsVersion 7 is written to machine.settings, the next start is expected to
		// open tab 0 instead of the remembered tab 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("machine.settings", Context.MODE_PRIVATE)
				.edit().putInt("settingsVersion", 7).commit();
		pager = (ViewPager) start().findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void clearListShowsOnResultsOnly() {
		AppStartActivity activity = start();
		// Item 2 is clear list; at start, with My games showing, the activity's menu has no such
		// item.
		assertNull(shadowOf(activity).getOptionsMenu().findItem(2));

		// Asked while My games shows, the results tab hides its own item, not the activity's.
		Fragment results = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		// A fresh RoboMenu gets the activity's items and then the results fragment's, so the
		// fragment's onPrepareOptionsMenu can be checked on its own. Item 0 stays visible while
		// item 2 is hidden, because the pager is still on tab 0.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		results.onCreateOptionsMenu(menu, activity.getMenuInflater());
		results.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(0).isVisible());
		assertFalse(menu.findItem(2).isVisible());

		// Once Results is selected, the activity's own menu shows item 2 next to item 0.
		tabs(activity).getChildAt(1).performClick();
		idle();
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(0).isVisible());
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(2).isVisible());
	}

	@Test
	public void privacyPolicyOpensThePolicyAddress() {
		AppStartActivity activity = start();

		// Item 0 is expected to start an ACTION_VIEW intent for the privacy policy address.
		shadowOf(activity).clickMenuItem(0);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://policy-site.example/privacy", intent.getDataString());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AppStartActivity activity = start();

		// Item 1 opens a dialog whose text is the app name and the version, joined by a newline.
		shadowOf(activity).clickMenuItem(1);

		TextView about = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.aboutTextView);
		assertEquals("Lottery Machine\nVersion 1.0", about.getText().toString());
	}
}
