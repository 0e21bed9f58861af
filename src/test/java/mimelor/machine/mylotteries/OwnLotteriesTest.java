/*
 * Exercises the My games tab of a freshly started activity. It covers the spinner lists and how
 * they limit each other, the two checkboxes, keeping choices across starts, the draw button's
 * intent to MachineActivity, and adding, launching and deleting named lotteries in the grid. Every
 * helper that changes a view drains the main looper afterwards, so posted listeners have run
 * before the next assertion. startedLottery takes the LotteryParams from the lotteryParams extra
 * of the next started intent.
 */
package mimelor.machine.mylotteries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import mimelor.machine.AppStartActivity;
import mimelor.machine.AppStartActivityTest;
import mimelor.machine.MachineActivity;
import mimelor.machine.R;
import mimelor.machine.data.LotteryParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OwnLotteriesTest {

	/**
	 * JUnit makes a new instance for each test, so this initialiser gives each test its own
	 * freshly started activity.
	 */
	private final AppStartActivity activity = AppStartActivityTest.start();

	private Spinner spinner(int id) {
		return (Spinner) activity.findViewById(id);
	}

	/**
	 * Matches on the item's text, not its position, because the lists run in descending order. For
	 * example, "4" in the highest-number spinner sits at position 86, since 90 is at 0. An
	 * unlisted value throws, so a changed list fails loudly.
	 */
	private void select(int spinnerId, String value) {
		Spinner spinner = spinner(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (value.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				AppStartActivityTest.idle();
				return;
			}
		}
		throw new AssertionError(value + " is not listed");
	}

	private void check(int checkboxId) {
		((CheckBox) activity.findViewById(checkboxId)).performClick();
		AppStartActivityTest.idle();
	}

	/**
	 * Consumes the next started intent, so two calls in one test return the two draws in turn.
	 */
	private LotteryParams startedLottery() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MachineActivity.class.getName(), intent.getComponent().getClassName());
		return (LotteryParams) intent.getSerializableExtra("lotteryParams");
	}

	private GridView grid() {
		AppStartActivityTest.idle();
		return (GridView) activity.findViewById(R.id.myLottGridView);
	}

	/**
	 * Opens the add dialog, types the name and presses the positive button with the current
	 * spinner choices in place.
	 */
	private void addLottery(String name) {
		activity.findViewById(R.id.appStartAddButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.addMessageTitleEdit)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStartActivityTest.idle();
	}

	@Test
	public void spinnersListDescendingAndHighestNumberLimitsBallsToDraw() {
		// Balls to draw lists 20 down to 1, the highest number 90 down to 1, and the second-phase
		// balls start at 10.
		assertEquals(20, spinner(R.id.appStartBallToDrawSpinner).getCount());
		assertEquals("20", spinner(R.id.appStartBallToDrawSpinner).getItemAtPosition(0));
		assertEquals("90", spinner(R.id.appStartMaxBallNumberSpinner).getItemAtPosition(0));
		assertEquals("1", spinner(R.id.appStartMaxBallNumberSpinner).getItemAtPosition(89));
		assertEquals("10", spinner(R.id.appStartBallToDrawSpinner2).getItemAtPosition(0));

		// A highest number below the selected ball count (4 under 6) pulls balls to draw down to
		// 4.
		select(R.id.appStartMaxBallNumberSpinner, "4");

		assertEquals("4", spinner(R.id.appStartBallToDrawSpinner).getSelectedItem());
	}

	@Test
	public void secondPhaseCheckboxShowsItsSpinnersAndNarrowsBallsToDraw() {
		check(R.id.twoPhasesCheckbox);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.appStartChooseSpinnersLayout2).getVisibility());
		// With two phases the ball list shrinks to 10 entries; 6 still fits, so it stays selected.
		assertEquals(10, spinner(R.id.appStartBallToDrawSpinner).getCount());
		assertEquals("6", spinner(R.id.appStartBallToDrawSpinner).getSelectedItem());
	}

	@Test
	public void secondPhaseLowersBallsToDrawAboveItsMaximum() {
		// 20 is above the two-phase maximum of 10, so ticking the box lowers the choice to 10, and
		// the draw carries 10.
		select(R.id.appStartBallToDrawSpinner, "20");
		check(R.id.twoPhasesCheckbox);

		assertEquals("10", spinner(R.id.appStartBallToDrawSpinner).getSelectedItem());
		activity.findViewById(R.id.appStartDrawButton).performClick();
		assertEquals(10, startedLottery().firstPhaseBallsToDraw);
	}

	@Test
	public void fromZeroCheckboxShowsItsToast() {
		check(R.id.startFromZeroCheckbox);

		assertEquals(activity.getString(R.string.from_zero_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choicesComeBackOnNextStart() {
		// The highest number is chosen first because lowering it can clip balls to draw. Here 5
		// fits under 35, so nothing is clipped.
		select(R.id.appStartMaxBallNumberSpinner, "35");
		select(R.id.appStartBallToDrawSpinner, "5");
		select(R.id.appStartBallToDrawSpinner2, "2");
		select(R.id.appStartMaxBallNumberSpinner2, "12");
		check(R.id.startFromZeroCheckbox);

		AppStartActivity next = AppStartActivityTest.start();

		assertEquals("5", ((Spinner) next.findViewById(R.id.appStartBallToDrawSpinner)).getSelectedItem());
		assertEquals("35", ((Spinner) next.findViewById(R.id.appStartMaxBallNumberSpinner)).getSelectedItem());
		assertEquals("2", ((Spinner) next.findViewById(R.id.appStartBallToDrawSpinner2)).getSelectedItem());
		assertEquals("12", ((Spinner) next.findViewById(R.id.appStartMaxBallNumberSpinner2)).getSelectedItem());
		assertTrue(((CheckBox) next.findViewById(R.id.startFromZeroCheckbox)).isChecked());
	}

	@Test
	public void drawButtonStartsMachineWithTheChoices() {
		activity.findViewById(R.id.appStartDrawButton).performClick();

		// Pressing draw shows a progress dialog before the machine is started.
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		LotteryParams lottery = startedLottery();
		assertEquals(6, lottery.firstPhaseBallsToDraw);
		assertEquals(49, lottery.firstPhaseMaxBallNumber);
		assertEquals(0, lottery.secondPhaseBallsToDraw);
		assertFalse(lottery.startFromZero);

		// For the second draw, two phases and from-zero are turned on while the first phase keeps
		// 6.
		check(R.id.twoPhasesCheckbox);
		select(R.id.appStartBallToDrawSpinner2, "2");
		select(R.id.appStartMaxBallNumberSpinner2, "10");
		check(R.id.startFromZeroCheckbox);
		activity.findViewById(R.id.appStartDrawButton).performClick();

		lottery = startedLottery();
		assertEquals(6, lottery.firstPhaseBallsToDraw);
		assertEquals(2, lottery.secondPhaseBallsToDraw);
		assertEquals(10, lottery.secondPhaseMaxBallNumber);
		assertTrue(lottery.startFromZero);
	}

	@Test
	public void addedLotteriesShowInTheGridByName() {
		activity.findViewById(R.id.appStartAddButton).performClick();
		// The add dialog summarises the current choices as "balls from highest".
		TextView summary = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.addMessageNumbers);
		assertEquals("6 from 49", summary.getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		addLottery("Zeta");
		check(R.id.startFromZeroCheckbox);
		// Alpha is added after from-zero is ticked, so only Alpha carries it.
		addLottery("Alpha");

		GridView grid = grid();
		assertEquals(2, grid.getChildCount());
		// The grid lists lotteries by name, so Alpha comes before Zeta although it was added
		// later, and from-zero shows as a suffix.
		assertEquals("Alpha\n6/49 (from 0)", ((Button) grid.getChildAt(0)).getText().toString());
		assertEquals("Zeta\n6/49", ((Button) grid.getChildAt(1)).getText().toString());
		List<LotteryParams> stored = new OwnLotteriesDao(activity).getLotteries();
		// Stored Alpha has 50 as its highest number while its button shows 6/49 (from 0). Zeta,
		// without from-zero, stores the same 49 it shows.
		assertEquals(50, stored.get(0).firstPhaseMaxBallNumber);
		assertEquals(49, stored.get(1).firstPhaseMaxBallNumber);
	}

	@Test
	public void lotteryWithoutNameShowsToastAndDialogAgain() {
		// A name of only spaces is refused: a toast appears, the dialog shows again and the grid
		// stays empty.
		addLottery("  ");

		assertEquals(activity.getString(R.string.lottery_should_have_name), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, grid().getChildCount());
	}

	@Test
	public void tappingOwnLotteryStartsItsDraw() {
		addLottery("Mini");

		// Tapping a grid button starts the draw with that lottery's name and numbers.
		grid().getChildAt(0).performClick();

		LotteryParams lottery = startedLottery();
		assertEquals("Mini", lottery.name);
		assertEquals(6, lottery.firstPhaseBallsToDraw);
		assertEquals(49, lottery.firstPhaseMaxBallNumber);
	}

	@Test
	public void longPressDeletesOwnLotteryAfterConfirmation() {
		addLottery("Mini");

		grid().getChildAt(0).performLongClick();
		// The long press asks for confirmation; the positive button removes the lottery from both
		// the grid and the DAO.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals(0, grid().getChildCount());
		assertTrue(new OwnLotteriesDao(activity).getLotteries().isEmpty());
	}
}
