package mimelor.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

	@Test
	public void startShowsBothTabsAndMyGames() {
		AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();

		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("My games", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Results", ((TextView) tabs.getChildAt(1)).getText().toString());

		Spinner balls = (Spinner) activity.findViewById(R.id.appStartBallToDrawSpinner);
		assertEquals("6", balls.getSelectedItem());
		assertTrue(activity.findViewById(R.id.appStartDrawButton).isShown());
		assertNotNull(activity.findViewById(R.id.myLottGridView));
		assertEquals(View.GONE, activity.findViewById(R.id.appStartChooseSpinnersLayout2).getVisibility());
	}
}
