package mimelor.machine;

import java.util.List;

import mimelor.machine.data.LotteryParams;

/**
 * Interfejs do metod zapisujących wylosowane kombinacje liczb.
 *
 */
public interface DrawnNumbersMemory {

	/**
	 * Zapisuje wylosowane liczby.
	 *
	 * @param drawn wylosowane liczby
	 * @param lotteryParams parametry losowania
	 */
	void saveNumbers(List<Integer> drawn, LotteryParams lotteryParams);

	/**
	 * Zapisuje wylosowane liczby (dwie fazy).
	 *
	 * @param drawn wylosowane liczby
	 * @param lotteryParams parametry losowania
	 */
	public void saveNumbersWithSecondPhase(List<Integer> drawn, LotteryParams lotteryParams);
}
