package mimelor.machine;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.util.Locale;

import mimelor.machine.data.LotteryParams;

/**
 * Runs the draw machine in a desktop window. Arguments: balls to draw and the highest number,
 * then optionally the second phase's two, e.g. "5 50 2 10"; with none, 6 of 49.
 */
public class MachineDesktop {

	public static void main(String[] args) {
		int[] numbers = {6, 49, 0, 0};
		for (int i = 0; i < args.length && i < numbers.length; i++) {
			numbers[i] = Integer.parseInt(args[i]);
		}
		LotteryParams lotteryParams = new LotteryParams(numbers[0], numbers[1], numbers[2], numbers[3], false);

		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Machine");
		config.setWindowedMode(480, 800);
		new Lwjgl3Application(new MachineScreen(lotteryParams, Locale.getDefault().getLanguage(),
				new DrawnNumbersMemoryDesktop()), config);
	}
}
