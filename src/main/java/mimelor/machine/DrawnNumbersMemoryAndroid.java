/*
 * Saves drawn numbers as rows through DatabaseHelper. The numbers are sorted on a copy first, and
 * each row is labelled with the lottery's name or a name built from its parameters.
 */
package mimelor.machine;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mimelor.machine.data.LotteryParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementacja {@link DrawnNumbersMemory} dla Androida.
 * Zapisywane zestawy liczb przechowuje w lokalnej bazie danych.
 */
public class DrawnNumbersMemoryAndroid implements DrawnNumbersMemory {
	private static final Logger log = LoggerFactory.getLogger(DrawnNumbersMemoryAndroid.class);

	private DatabaseHelper dbHelper;
	private Resources resources;

	public DrawnNumbersMemoryAndroid(DatabaseHelper dbHelper, Resources resources) {
		this.dbHelper = dbHelper;
		this.resources = resources;
	}

	@Override
	public void saveNumbers(List<Integer> originalNumbers, LotteryParams lotteryParams) {
		// The numbers are sorted on a copy, so the caller's list keeps the draw order.
		List<Integer> numbers = new ArrayList<Integer>(originalNumbers);
		Collections.sort(numbers);

		dbHelper.insert(createName(lotteryParams), numbers, new Date());
	}

	@Override
	public void saveNumbersWithSecondPhase(List<Integer> originalNumbers, LotteryParams lotteryParams) {
		List<Integer> allNumbers = new ArrayList<Integer>(originalNumbers);
		// Both subLists are views of the same copy, so each phase is sorted within its own range;
		// e.g. [12,3,7,40,2] with 3 first-phase balls stores 3,7,12 and 2,40.
		// firstPhaseBallsToDraw must not exceed the list size.
		List<Integer> firstPhaseNumbers = allNumbers.subList(0, lotteryParams.firstPhaseBallsToDraw);
		Collections.sort(firstPhaseNumbers);
		List<Integer> secondPhaseNumbers = allNumbers.subList(lotteryParams.firstPhaseBallsToDraw, allNumbers.size());
		Collections.sort(secondPhaseNumbers);


		dbHelper.insert(createName(lotteryParams), firstPhaseNumbers, secondPhaseNumbers, new Date());
	}

	/**
	 * Without a name, 6 of 49 plus 2 of 10 gives "6/49, 2/10", with the from_0 text in brackets
	 * added when numbering starts at zero.
	 */
	private String createName(LotteryParams lotteryParams) {

		String name;
		if (lotteryParams.name != null) {
			name = lotteryParams.name;
		} else {
			name = lotteryParams.firstPhaseBallsToDraw + "/" + lotteryParams.firstPhaseMaxBallNumber;
			if (lotteryParams.secondPhaseBallsToDraw > 0) {
				name += ", " + lotteryParams.secondPhaseBallsToDraw + "/" + lotteryParams.secondPhaseMaxBallNumber;
			}
			if (lotteryParams.startFromZero) {
				name += " (" + resources.getString(R.string.from_0) + ")";
			}
		}

		return name;
	}
}
