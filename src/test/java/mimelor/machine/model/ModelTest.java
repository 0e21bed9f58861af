/*
 * Runs the physics model headlessly in fixed 1/40 s steps, with a memory that only records what it
 * is handed, to check the draw stages end to end. The tests cover how many numbers each phase
 * saves and their range, numbering from zero, what recreateModel resets, and that startDrawing
 * acts only while the balls shake. A headless libGDX application with a mocked GL is set up once
 * for the class, before any Model is built.
 */
package mimelor.machine.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mimelor.machine.DrawnNumbersMemory;
import mimelor.machine.data.LotteryParams;

import org.junit.BeforeClass;
import org.junit.Test;

public class ModelTest {

	/**
	 * At this step, MAX_SECONDS of 120 allows 4800 updates before drawUntil fails.
	 */
	private static final float DELTA = 1f / 40;
	/** Simulated seconds a test may take at most. */
	private static final float MAX_SECONDS = 120;

	/**
	 * Each saved number is appended in order, so a two-phase draw leaves the first-phase numbers
	 * followed by the second-phase ones.
	 */
	private final List<Integer> saved = new ArrayList<Integer>();
	private boolean savedWithSecondPhase;

	private final DrawnNumbersMemory memory = new DrawnNumbersMemory() {
		@Override
		public void saveNumbers(List<Integer> drawn, LotteryParams lotteryParams) {
			saved.addAll(drawn);
		}

		@Override
		public void saveNumbersWithSecondPhase(List<Integer> drawn, LotteryParams lotteryParams) {
			saved.addAll(drawn);
			savedWithSecondPhase = true;
		}
	};

	@BeforeClass
	public static void startGdx() {
		// Fills libGDX's static Gdx services, which the model needs, once for the whole class.
		new HeadlessApplication(new ApplicationAdapter() {
		});
		// NumbersTextArea loads the font's texture: a GL that does nothing.
		Gdx.gl = Gdx.gl20 = mock(GL20.class);
	}

	private Model startedModel(LotteryParams lotteryParams) {
		Model model = new Model(lotteryParams, memory);
		model.startSimulation();
		return model;
	}

	/** Steps the model, asking for the draw whenever it waits for one, until it reaches the stage. */
	private void drawUntil(Model model, Model.StageEnum stage) {
		// startDrawing is called on every step but only acts during shaking, as the last test
		// shows, so the loop both waits and triggers draws. The assertion stops a stuck stage from
		// looping forever.
		for (float time = 0; model.stage != stage; time += DELTA) {
			assertTrue("still " + model.stage + " after " + MAX_SECONDS + " s", time < MAX_SECONDS);
			model.startDrawing();
			model.update(DELTA);
		}
	}

	private static List<Integer> numbers(List<Body> balls) {
		List<Integer> numbers = new ArrayList<Integer>();
		for (Body ball : balls) {
			// Each ball body carries its number as user data.
			numbers.add((Integer) ball.getUserData());
		}
		return numbers;
	}

	@Test
	public void onePhaseDrawSavesDistinctNumbersAndEndsIdle() {
		Model model = startedModel(new LotteryParams(6, 49, false));

		drawUntil(model, Model.StageEnum.IDLE);

		assertEquals(6, saved.size());
		// A set the same size as the list means no number was drawn twice.
		assertEquals(6, new HashSet<Integer>(saved).size());
		for (int number : saved) {
			assertTrue(number >= 1 && number <= 49);
		}
		assertFalse(savedWithSecondPhase);
	}

	@Test
	public void twoPhaseDrawSavesBothPhases() {
		Model model = startedModel(new LotteryParams(5, 50, 2, 10, false));

		drawUntil(model, Model.StageEnum.IDLE);

		assertTrue(savedWithSecondPhase);
		// 5 first-phase plus 2 second-phase numbers make 7 saved; subList(5, 7) picks out the
		// second phase.
		assertEquals(7, saved.size());
		assertEquals(5, new HashSet<Integer>(saved.subList(0, 5)).size());
		assertEquals(2, new HashSet<Integer>(saved.subList(5, 7)).size());
		for (int number : saved.subList(5, 7)) {
			assertTrue(number >= 1 && number <= 10);
		}
	}

	@Test
	public void numberingFromZeroStartsAtZero() {
		// Ten balls numbered from zero run 0 to 9, so 0 is present and 10 is not.
		Model model = startedModel(new LotteryParams(3, 10, true));

		drawUntil(model, Model.StageEnum.FIRST_SHAKING);

		List<Integer> numbers = numbers(model.getVisibleBallsInBowl());
		assertEquals(10, numbers.size());
		assertTrue(numbers.contains(0));
		assertFalse(numbers.contains(10));
	}

	@Test
	public void recreateModelStartsOverWithNothingDrawn() {
		Model model = startedModel(new LotteryParams(6, 49, false));
		drawUntil(model, Model.StageEnum.IDLE);
		// The world is wrapped in a spy and stored back into the model, so the dispose that
		// recreateModel calls can be verified.
		World oldWorld = model.world = spy(model.world);

		model.recreateModel();

		verify(oldWorld).dispose();
		assertEquals(Model.StageEnum.FIRST_BALLS_APPEARS, model.stage);
		assertTrue(model.chosenBalls.isEmpty());
		assertEquals(0, model.getVisibleBallsInBowl().size());
		// After recreation the balls appear again, and all 49 are visible once shaking starts.
		drawUntil(model, Model.StageEnum.FIRST_SHAKING);
		assertEquals(49, model.getVisibleBallsInBowl().size());
	}

	@Test
	public void startDrawingWorksOnlyWhileShaking() {
		Model model = startedModel(new LotteryParams(6, 49, false));

		// Before shaking, startDrawing leaves the stage as it is. During shaking one call moves
		// the model to wind rising, and a second call changes nothing.
		model.startDrawing();
		assertEquals(Model.StageEnum.FIRST_BALLS_APPEARS, model.stage);

		drawUntil(model, Model.StageEnum.FIRST_SHAKING);
		model.startDrawing();
		assertEquals(Model.StageEnum.FIRST_WIND_RISING, model.stage);
		model.startDrawing();
		assertEquals(Model.StageEnum.FIRST_WIND_RISING, model.stage);
	}
}
