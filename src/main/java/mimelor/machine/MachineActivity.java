package mimelor.machine;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.Locale;

import mimelor.machine.data.LotteryParams;

/**
 * Runs the draw machine for the LotteryParams passed in the "lotteryParams" extra and stores the
 * drawn numbers in the local database.
 */
public class MachineActivity extends AndroidApplication {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LotteryParams lotteryParams = (LotteryParams) getIntent().getSerializableExtra("lotteryParams");
		DrawnNumbersMemory drawnNumbersMemory = new DrawnNumbersMemoryAndroid(new DatabaseHelper(this), getResources());

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Model reads the accelerometer while the balls are shaken.
		config.useAccelerometer = true;
		initialize(new MachineScreen(lotteryParams, Locale.getDefault().getLanguage(), drawnNumbersMemory), config);
	}
}
