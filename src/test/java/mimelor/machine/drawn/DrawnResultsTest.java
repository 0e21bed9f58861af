/*
 * Checks the results tab against four draws saved beforehand through the same memory class the
 * machine activity wires up. It covers row order, number formatting, labels and the red span on
 * second-phase numbers, then the row menu's copy, send and delete items and the clear-list menu
 * item. The setup saves the draws, starts the activity and switches to tab 1. list, text and
 * pickFromRowMenu drain the main looper before reading, so each test sees the rows as the adapter
 * last built them.
 */
package mimelor.machine.drawn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import mimelor.machine.AppStartActivity;
import mimelor.machine.AppStartActivityTest;
import mimelor.machine.DatabaseHelper;
import mimelor.machine.DrawnNumbersMemoryAndroid;
import mimelor.machine.data.LotteryParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawnResultsTest {

	private AppStartActivity activity;

	@Before
	public void saveResultsAndShowThem() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		// As MachineActivity wires it.
		DrawnNumbersMemoryAndroid memory = new DrawnNumbersMemoryAndroid(new DatabaseHelper(context), context.getResources());
		// Numbers are saved unsorted; the row is expected to show them ascending, so 40, 7, 12
		// appears as 7,12,40.
		memory.saveNumbers(Arrays.asList(40, 7, 12), new LotteryParams(6, 49, false));
		// Each pause keeps two saves from sharing the same moment, so the newest-first order the
		// tests check is fixed.
		Thread.sleep(5);
		// Of the five numbers, the first three are phase one (3/50) and the last two phase two
		// (2/10), shown as 2,5,9 then 1,7.
		memory.saveNumbersWithSecondPhase(Arrays.asList(9, 2, 5, 7, 1), new LotteryParams(3, 50, 2, 10, false));
		Thread.sleep(5);
		// Counting from zero makes 0 a valid ball and adds "(from 0)" to the row's label.
		memory.saveNumbers(Arrays.asList(0, 3), new LotteryParams(2, 10, true));
		Thread.sleep(5);
		// For a named lottery the row's label is its name instead of the ball counts.
		memory.saveNumbers(Arrays.asList(8), new LotteryParams("Mine", 1, 20, 0, 0, false));

		activity = AppStartActivityTest.start();
		AppStartActivityTest.tabs(activity).getChildAt(1).performClick();
		AppStartActivityTest.idle();
	}

	private ListView list() {
		AppStartActivityTest.idle();
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/**
	 * Child indexes within a row: 0 is the position, 1 the numbers, 3 a text the tests only expect
	 * to be non-empty, and 4 the label.
	 */
	private String text(int row, int child) {
		return ((TextView) ((RelativeLayout) list().getChildAt(row)).getChildAt(child)).getText().toString();
	}

	/** Taps or long-presses the row and picks the item of the menu that opens. */
	private AlertDialog pickFromRowMenu(int row, int item, boolean longPress) {
		ListView list = list();
		// A long press goes to the row view; a tap goes through the list's item click with the
		// adapter's id. Either opens an AlertDialog whose items are 0 copy, 1 send and 2 delete.
		if (longPress) {
			list.getChildAt(row).performLongClick();
		} else {
			list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
		}
		AppStartActivityTest.idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		AppStartActivityTest.idle();
		return menu;
	}

	@Test
	public void resultsShowNewestFirstWithTheirNames() {
		// Newest first: the named one-ball draw, saved last, is row 0 and the first six-of-49 draw
		// is row 3.
		assertEquals(4, list().getChildCount());
		assertEquals("1.", text(0, 0));
		assertEquals("8", text(0, 1));
		assertEquals("Mine", text(0, 4));
		assertEquals("0,3", text(1, 1));
		assertEquals("2/10 (from 0)", text(1, 4));
		assertEquals("3.", text(2, 0));
		assertEquals("2,5,9 1,7", text(2, 1));
		assertEquals("3/50, 2/10", text(2, 4));
		assertEquals("7,12,40", text(3, 1));
		assertEquals("6/49", text(3, 4));
		assertTrue(text(3, 3).length() > 0);

		Spanned numbers = (Spanned) ((TextView) ((RelativeLayout) list().getChildAt(2)).getChildAt(1)).getText();
		// Only the second-phase part 1,7 carries a red foreground span; the first-phase numbers
		// keep the default colour.
		ForegroundColorSpan[] red = numbers.getSpans(0, numbers.length(), ForegroundColorSpan.class);
		assertEquals(1, red.length);
		assertEquals(Color.RED, red[0].getForegroundColor());
		assertEquals("1,7", numbers.subSequence(numbers.getSpanStart(red[0]), numbers.getSpanEnd(red[0])).toString());
	}

	@Test
	public void rowMenuCopiesTheNumbers() {
		AlertDialog menu = pickFromRowMenu(2, 0, false);

		// For the dialog title and the clipboard, the phases are joined with " - " rather than the
		// single space used in the list.
		assertEquals("2,5,9 - 1,7", shadowOf(menu).getTitle().toString());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("2,5,9 - 1,7", clipboard.getText().toString());
		assertEquals("Numbers copied to the clipboard.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowMenuSendsTheNumbersOrSaysNothingCanSend() {
		pickFromRowMenu(3, 1, false);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent message = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Drawn numbers", message.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("7,12,40", message.getStringExtra(Intent.EXTRA_TEXT));

		// checkActivities(true) makes starting an activity fail when nothing resolves the intent.
		// The second send therefore takes the no-app branch and its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		pickFromRowMenu(3, 1, false);
		assertEquals("No e-mail app is installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowMenuDeletesTheRow() {
		// Delete is picked from the long-press menu on the newest row; the remaining rows are
		// numbered from 1 again.
		AlertDialog menu = pickFromRowMenu(0, 2, true);

		assertEquals("8", shadowOf(menu).getTitle().toString());
		assertEquals(3, list().getChildCount());
		assertEquals("1.", text(0, 0));
		assertEquals("0,3", text(0, 1));
	}

	@Test
	public void clearListEmptiesIt() {
		// Item 2 is clear list, which is visible on this tab. The second assertion reads the
		// database to show the rows were removed, not just hidden.
		shadowOf(activity).clickMenuItem(2);

		assertEquals(0, list().getChildCount());
		assertEquals(0, new DatabaseHelper(activity).getAllDrawnNumbers(null).getCount());
	}
}
