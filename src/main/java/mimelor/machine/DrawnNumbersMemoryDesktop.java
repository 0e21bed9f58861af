/*
 * Does not persist anything; it only logs the numbers.
 */
package mimelor.machine;

import java.util.Collections;
import java.util.List;

import mimelor.machine.data.LotteryParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrawnNumbersMemoryDesktop implements DrawnNumbersMemory {

	private static final Logger log = LoggerFactory.getLogger(DrawnNumbersMemoryDesktop.class);

	@Override
	public void saveNumbersWithSecondPhase(List<Integer> numbers, LotteryParams lotteryParams) {
		log.debug("zapisuje wylosowane numery (dwie fazy)  " + numbers);
	}

	@Override
	public void saveNumbers(List<Integer> numbers, LotteryParams lotteryParams) {
		// Sorts the caller's list in place before it is logged.
		Collections.sort(numbers);
		log.debug("zapisuje wylosowane numery " + numbers);
	}
}
