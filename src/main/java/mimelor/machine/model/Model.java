/*
 * Runs a lottery-drawing simulation on a Box2D world as a stage machine. The constructor builds
 * the world, machine, balls, gate and piston. startSimulation leaves BEFORE_START, and update is
 * called each frame to apply the current stage's forces, advance its timers, update gate and
 * piston and step the world. Stages advance by timers in update, by the user's draw request
 * through startDrawing, or by sensor contacts that Box2D reports to beginContact during the step.
 * Balls stay in balls while in the bowl and move to chosenBalls when they land in the box; their
 * Integer user data is saved to DrawnNumbersMemory as the drawn numbers.
 */
package mimelor.machine.model;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mimelor.machine.DrawnNumbersMemory;
import mimelor.machine.NumbersTextArea;
import mimelor.machine.data.LotteryParams;

/**
 * Here is place where game logic shall reside.
 * 1. Initial creation of objects.
 */
public class Model implements ContactListener {
	
	/**
	 * Declaration order is the flow: switchToNextStage moves to the next constant, so each stage
	 * reached that way must be followed by its successor, e.g. FIRST_WIND_RISING then
	 * FIRST_DRAWING.
	 */
	public enum StageEnum {
		/** Simulation not started yet */
		BEFORE_START,
		/** Balls appears from empty space */
		FIRST_BALLS_APPEARS,
		/** User shakes to get ball into a pipe */
		FIRST_SHAKING,
		/**
		 * Wind force grows from zero to full, then the stage moves to drawing.
		 */
		FIRST_WIND_RISING,
		/**
		 * Gate open and wind blowing until enough balls reach the box.
		 */
		FIRST_DRAWING,
		/** Wind fade out, afrer first set of balls drawn */
		FIRST_WIND_SILENCE,
		/** Big animated font showing balls' numbers. */
		FIRST_NUMBERS_FONT_ANIMATION,
		/** All balls dissappear. After this new set of balls appear. */
		BALLS_DISSAPEAR,
		/**
		 * Second-phase balls are created and fade in like the first set.
		 */
		SECOND_BALLS_APPEARS,
		SECOND_SHAKING,
		SECOND_WIND_RISING,
		SECOND_DRAWING,
		SECOND_WIND_SILENCE,
		SECOND_NUMBERS_FONT_ANIMATION,
		IDLE;
	}
	
	/**
	 * Changed through switchToStage, except in recreateModel, which sets it directly and so skips
	 * that method's side effects.
	 */
	public StageEnum stage = StageEnum.BEFORE_START;
	
	/**
	 * Full wind force; wind rises and falls at half of its y per second.
	 */
	public static final Vector2 DEFAULT_WIND_FORCE = new Vector2(0, 70);
	public static final float HEIGHT = 16;
	public static final float HEIGHT_HALF = HEIGHT / 2;
	public static final float WIDTH = 10;
	public static final float WIDTH_HALF = WIDTH / 2;
	public static final float FONT_WIDTH = 0.7f;
	/** Seconds in which all balls become visible */
	private static final float BALLS_TOTAL_APPEAR_TIME = 1;
	/**
	 * Balls removed per second during BALLS_DISSAPEAR.
	 */
	private static final int ballsNbDissapeardInSecond = 30;
	
	/**
	 * Set when wind starts rising; the world itself starts with zero gravity.
	 */
	private static final Vector2 DEFAULT_GRAVITY = new Vector2(0, -20);
	
	/* Game settings */
	public LotteryParams lotteryParams;
	public boolean fromZero;
	public int ballsToDraw;
	public int maxBallNumber;
	/** Number of balls visible in bowl */
	public int numberOfVisibleBalls;
	
	/**
	 * Bodies still in the bowl, in creation order; the first numberOfVisibleBalls of them are the
	 * ones shown.
	 */
	private List<Body> balls;
	/**
	 * Balls that reached the box, in arrival order, first phase then second, so index
	 * firstPhaseBallsToDraw starts the later ones.
	 */
	public List<Body> chosenBalls = new ArrayList<Body>();
	/**
	 * Mutated in place while rising and falling, and applied as is to each ball in the wind
	 * rectangle.
	 */
	private Vector2 windForce;
	private Vector2 suckForce;
	public World world;
	public Gate gate;
	public Piston piston;
	public NumbersTextArea numbersText;
	public boolean showDrawButton;
	
	private BallsAffectedByWindCallback ballsAffectedByWindCallback = new BallsAffectedByWindCallback();
	private BallsAffectedByTouchCallback ballsAffectedByTouchCallback = new BallsAffectedByTouchCallback();
	
	/** Sensor fixtures; index in list is the sensor id. */
	private List<Fixture> sensors = new ArrayList<Fixture>();
	/**
	 * Count of balls passing the drawn-ball sensor in the current drawing; reaching ballsToDraw
	 * closes the gate.
	 */
	private int ballsDrawn = 0;
	private Random rand = new Random();
	private Vector2 tempTouchForce = new Vector2();
	private Vector3 temp = new Vector3();
	private Camera camera;
	private float ballsAppearTime = 0;
	private Vector2 tempGravity = new Vector2(0, 0);
	private float ballsDissapeardTime;
	private DrawnNumbersMemory drawnNumbersMemory;
	private float animNumbersFontTime;
	
	/** Create balls, machine and events triggers */
	public Model(LotteryParams lotteryParams, DrawnNumbersMemory drawnNumbersMemory) {
		this.drawnNumbersMemory = drawnNumbersMemory;
		this.lotteryParams = lotteryParams;
		this.maxBallNumber = lotteryParams.firstPhaseMaxBallNumber;
		fromZero = lotteryParams.startFromZero;
		ballsToDraw = lotteryParams.firstPhaseBallsToDraw;
		
		balls = new ArrayList<Body>(maxBallNumber);
		windForce = new Vector2(); 
		suckForce = new Vector2(0,4000);
		
		// Zero gravity with sleeping allowed; the model is its own contact listener so sensor hits
		// reach sensorTouched.
		world = new World(new Vector2(), true);
		world.setContactListener(this);
		createWorldObjects();
		numbersText = new NumbersTextArea(lotteryParams);
	}
	
	/**
	 * Must be set before a shaking stage sees a touch, since update unprojects screen coordinates
	 * through it.
	 */
	public void setCamera(Camera camera) {
		this.camera = camera;
	}
	
	public void startSimulation() {
		switchToStage(StageEnum.FIRST_BALLS_APPEARS);
	}
	
	/**
	 * Adds to gravity's x and clamps it to [-100, 100], e.g. 95 plus 10 gives 100; y is kept.
	 */
	public void addGravityX(float add) {
		tempGravity.set(world.getGravity());
		tempGravity.x += add;
		if (tempGravity.x > 100) tempGravity.x = 100;
		if (tempGravity.x < -100) tempGravity.x = -100;
		world.setGravity(tempGravity);
	}
	
	public void addGravityY(float add) {
		tempGravity.set(world.getGravity());
		tempGravity.y += add;
		if (tempGravity.y > 100) tempGravity.y = 100;
		if (tempGravity.y < -100) tempGravity.y = -100;
		world.setGravity(tempGravity);
	}
	
	public void dispose() {
		numbersText.dispose();
		world.dispose();
	}
	
	@Override
	public void beginContact(Contact contact) {
		// Sensor hits count only while drawing; in other stages contacts are ignored.
		if (stage == StageEnum.FIRST_DRAWING || stage == StageEnum.SECOND_DRAWING) {
			/* Finding sensor */
			Fixture sensor;
			Body ball;
			// Whichever fixture is the sensor, the other fixture's body is treated as the ball;
			// contacts without a sensor are dropped.
			if (contact.getFixtureA().isSensor()) {
				sensor = contact.getFixtureA();
				ball = contact.getFixtureB().getBody();
			} else if (contact.getFixtureB().isSensor()) {
				sensor = contact.getFixtureB();
				ball = contact.getFixtureA().getBody();
			} else return;
			sensorTouched(sensor, ball);
		}
	}

	@Override
	public void endContact(Contact contact) {	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) { }

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) { }
	
	public void recreateModel() {
		balls.clear();
		chosenBalls.clear();
		sensors.clear();
		ballsDrawn = 0;
		ballsToDraw = lotteryParams.firstPhaseBallsToDraw;
		maxBallNumber = lotteryParams.firstPhaseMaxBallNumber;
		numberOfVisibleBalls = 0;
		ballsAppearTime = 0;
		numbersText.clear();
		windForce = new Vector2(); 
		tempGravity.set(0, 0);
		// A fresh world, so createWorldObjects also rebuilds the gate, the piston and the sensor
		// list. The old one is freed with all its bodies.
		world.dispose();
		world = new World(tempGravity, true);
		world.setContactListener(this);
		createWorldObjects();
		
		// Set directly, so none of switchToStage's actions run; update then fades in the new
		// balls.
		stage = StageEnum.FIRST_BALLS_APPEARS;
		showDrawButton = false;
	}
	
	private void switchToStage(StageEnum newStage) {
		stage = newStage;
		switch (stage) {
		case IDLE :
			break;
		case FIRST_SHAKING :
		case SECOND_SHAKING :
			// The draw button is offered only while the user can shake.
			showDrawButton = true;
			break;
		case FIRST_WIND_RISING :
		case SECOND_WIND_RISING :
			showDrawButton = false;
			// Gravity is switched on when wind starts, replacing whatever gravity shaking left.
			world.setGravity(DEFAULT_GRAVITY);
			break;
		case FIRST_DRAWING :
			gate.startOpening();
			break;
		case FIRST_NUMBERS_FONT_ANIMATION :
			/* Take extracted numbers */
			if (lotteryParams.secondPhaseBallsToDraw < 1) {
				// Saved here only when there is no second-phase draw; with one,
				// SECOND_NUMBERS_FONT_ANIMATION saves instead.
				List<Integer> numbList = new ArrayList<Integer>();
				for (Body b : chosenBalls) numbList.add((Integer) b.getUserData());
				drawnNumbersMemory.saveNumbers(numbList, lotteryParams);
			}
			numbersText.createAnimNumbers(chosenBalls);
			animNumbersFontTime = 0;
			break;
		case SECOND_BALLS_APPEARS :
			// Second-phase balls are appended to balls, which BALLS_DISSAPEAR has emptied, and
			// fade in from zero under zero gravity.
			ballsAppearTime = 0;
			numberOfVisibleBalls = 0;
			ModelCreator.createBalls(lotteryParams.secondPhaseMaxBallNumber, fromZero, balls, world);
			tempGravity.set(0, 0);
			world.setGravity(tempGravity);
			break;
		case SECOND_DRAWING :
			// Restarts the sensor count; a bonus count takes precedence over the second-phase
			// count, e.g. bonusNumbers 1 draws one ball.
			ballsDrawn = 0;
			ballsToDraw = lotteryParams.bonusNumbers > 0 ? lotteryParams.bonusNumbers : lotteryParams.secondPhaseBallsToDraw;
			gate.startOpening();
			break;
		case SECOND_NUMBERS_FONT_ANIMATION :
			List<Integer> numbList = new ArrayList<Integer>();
			for (Body b : chosenBalls) numbList.add((Integer) b.getUserData());
			drawnNumbersMemory.saveNumbersWithSecondPhase(numbList, lotteryParams);
			animNumbersFontTime = 0;
			// Only balls after the first-phase ones are added, e.g. 5 first-phase and 2 more gives
			// indices 5 and 6.
			numbersText.addExtraNumbers(chosenBalls.subList(lotteryParams.firstPhaseBallsToDraw, chosenBalls.size()));
			break;
		case BALLS_DISSAPEAR :
			break;
		default :
			break;
		}
	}
	
	/** Balls which are visible on screen */
	public List<Body> getVisibleBallsInBowl() {
		// A view, not a copy; each removal from balls decrements numberOfVisibleBalls so the bound
		// stays within the list.
		return balls.subList(0, numberOfVisibleBalls);
	}

	/**
	 * Acts only during a shaking stage, starting the wind; calls at other times are ignored.
	 */
	public void startDrawing() {
		switch (stage) {
		case FIRST_SHAKING :
			switchToStage(StageEnum.FIRST_WIND_RISING);
			break;
		case SECOND_SHAKING :
			switchToStage(StageEnum.SECOND_WIND_RISING);
			break;
		default :
			break;
		}
	}

	/**
	 * The stage's logic runs first, then gate, piston and the world advance with 4 velocity and 8
	 * position iterations; BEFORE_START returns early, so nothing moves before startSimulation.
	 */
	public void update(float delta) {
		/* Game logic */
		switch (stage) {
		case FIRST_SHAKING :
		case SECOND_SHAKING :
			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				/* Create gravity vector from accelerometer values */
				tempGravity.x = - Gdx.input.getAccelerometerX() * 10;
				tempGravity.y = - Gdx.input.getAccelerometerY() * 10;
				world.setGravity(tempGravity);
			}
			if (Gdx.input.isTouched()) {
				// Screen touch converted to world coordinates in temp.
				camera.unproject(temp.set(Gdx.input.getX(), Gdx.input.getY(), 0));
				applyForceToTouchedBalls(temp.x, temp.y);
			}
			break;
			
		case FIRST_WIND_RISING :
		case SECOND_WIND_RISING :
			applyWindForceToBalls();
			// Grows by half the full value per second, so it reaches 70 after about 2 s, is
			// clamped and drawing starts.
			windForce.add(0, (DEFAULT_WIND_FORCE.y * delta) / 2);
			if (windForce.y > DEFAULT_WIND_FORCE.y) {
				windForce.y = DEFAULT_WIND_FORCE.y;
				switchToNextStage();
			}
			break;
			
		case FIRST_DRAWING :
		case SECOND_DRAWING :
			applyWindForceToBalls();
			break;
			
		case FIRST_NUMBERS_FONT_ANIMATION :
			numbersText.update(delta);
			animNumbersFontTime += delta;
			// After one second the parameters decide: balls are cleared for a second phase, the
			// bonus draw starts with the current balls, or the run idles.
			if (animNumbersFontTime >= 1) {
				if (lotteryParams.secondPhaseBallsToDraw > 0) {
					switchToStage(StageEnum.BALLS_DISSAPEAR);
				} else {
					if (lotteryParams.bonusNumbers < 1) {
						switchToStage(StageEnum.IDLE);
					} else {
						switchToStage(StageEnum.SECOND_DRAWING);
					}
				}
			}
			break;
			
		case BALLS_DISSAPEAR :
			// Removal runs in bursts once 0.1 s has built up; a burst removes elapsed time times
			// 30 random balls, rounded up, e.g. 0.12 s removes 4 (loop while i < 3.6), destroying
			// each body.
			if (balls.size() > 0) {
				ballsDissapeardTime += delta;
				if (ballsDissapeardTime > 0.1) {
					for (int i = 0; i < ballsDissapeardTime * ballsNbDissapeardInSecond; i++) {
						if (balls.size() > 0) {
							world.destroyBody(balls.remove(rand.nextInt(balls.size())));
							numberOfVisibleBalls--;
						} else break;
					}
					ballsDissapeardTime = 0;
				}
			} else {
				// Once the bowl is empty, the second-phase set is created.
				switchToStage(StageEnum.SECOND_BALLS_APPEARS);
			}
			break;
			
		case SECOND_BALLS_APPEARS :			
		case FIRST_BALLS_APPEARS :
			ballsAppearTime += delta;
			// Visible count grows linearly over one second, e.g. 50 balls at 0.5 s shows 25.
			numberOfVisibleBalls = (int)(ballsAppearTime / BALLS_TOTAL_APPEAR_TIME * balls.size());
			/* If balls prepeared to set in action */
			if (ballsAppearTime > BALLS_TOTAL_APPEAR_TIME) {
				// Past one second all balls show and shaking starts.
				numberOfVisibleBalls = balls.size();
				switchToNextStage();
			}
			break;
			
		case FIRST_WIND_SILENCE :
		case SECOND_WIND_SILENCE :
			applyWindForceToBalls();
			// Falls at the same rate; from 70 it drops below 10 after about 1.7 s, is zeroed and
			// the numbers animation starts.
			windForce.add(0, (-DEFAULT_WIND_FORCE.y * delta) / 2);
			if (windForce.y < 10) {
				windForce.set(0, 0);
				switchToNextStage();
			}
			break;
			
		case SECOND_NUMBERS_FONT_ANIMATION :
			numbersText.update(delta);
			animNumbersFontTime += delta;
			if (animNumbersFontTime >= 1) {
				switchToStage(StageEnum.IDLE);
			}
			break;
			
		case BEFORE_START :
			return;
		default :
			break;
		}
		gate.update();
		piston.update();
		world.step(delta, 4, 8);
	}
	
	/**
	 * Moves to the next declared stage; only called from stages that have a successor.
	 */
	private void switchToNextStage() {
		switchToStage(StageEnum.values()[stage.ordinal() + 1]);
	}
	
	/**
	 * Touch affects fixtures in a 0.5 m square around the touch point.
	 */
	static final float TOUCH_SQUARE_SIDE = 0.5f, TOUCH_SQUARE_HALF_SIDE = TOUCH_SQUARE_SIDE / 2;
	public static final float TOUCH_FORCE_SCALAR = 70f;
	
	/** Method holding code doing overlapping test and applying forces to balls */
	private void applyForceToTouchedBalls(float square_center_x, float square_center_y) {
		ballsAffectedByTouchCallback.setSquareCenter(square_center_x, square_center_y);
		world.QueryAABB(ballsAffectedByTouchCallback, 
		            square_center_x - TOUCH_SQUARE_HALF_SIDE, square_center_y - TOUCH_SQUARE_HALF_SIDE, 
		            square_center_x + TOUCH_SQUARE_HALF_SIDE, square_center_y + TOUCH_SQUARE_HALF_SIDE);		
	}
	
	class BallsAffectedByTouchCallback implements QueryCallback {
		private Body body;
		private float square_center_x, square_center_y;
		
		public void setSquareCenter(float x, float y) {
			square_center_x = x;
			square_center_y = y;
		}

		@Override
		public boolean reportFixture(Fixture fixture) {
			// Force is 70 away from the touch center plus the negated gravity vector; a ball
			// exactly at the center gets only the gravity term, since normalizing a zero vector
			// leaves it zero. Returning true keeps the query going.
			body = fixture.getBody();
			/* Push away from the touch center and cancel gravity. */
			tempTouchForce.set(
					body.getPosition().x - square_center_x, 
					body.getPosition().y - square_center_y)
			.nor().scl(TOUCH_FORCE_SCALAR)
			.add(-world.getGravity().x, -world.getGravity().y);
			body.applyForce(tempTouchForce, body.getWorldCenter(), true);
			return true;
		}
	}
	
	/**
	 * Box 1 m wide and 1.5 m tall, centered on the bowl's x and starting 0.2 m above the bowl's
	 * lowest point.
	 */
	public static final Rectangle WIND_SOURCE_RECT = new Rectangle(
			ModelCreator.BOWL_CENTER.x - 0.5f, ModelCreator.BOWL_CENTER.y - ModelCreator.BOWL_RADIUS + 0.2f, 1, 1.5f);
	
	private void applyWindForceToBalls() {
		world.QueryAABB(ballsAffectedByWindCallback, WIND_SOURCE_RECT.x, WIND_SOURCE_RECT.y, 
				WIND_SOURCE_RECT.x + WIND_SOURCE_RECT.width, WIND_SOURCE_RECT.y + WIND_SOURCE_RECT.height);		
	}
	
	class BallsAffectedByWindCallback implements QueryCallback {
		private Body body;

		@Override
		public boolean reportFixture(Fixture fixture) {
			body = fixture.getBody();
			// Balls already in the box get no wind; returning true keeps reporting all overlaps.
			if (!chosenBalls.contains(body)) {
				body.applyForce(windForce, body.getWorldCenter(), true);
			}
			return true;
		}
	}

	/** Creates machine, balls, gate and piston in the current world */
	private void createWorldObjects() {
		// Sensors are appended to sensors here, and their positions in it are the ids checked in
		// sensorTouched.
		ModelCreator.createMachine(sensors, world);
		ModelCreator.createBalls(maxBallNumber, fromZero, balls, world);
		gate = new Gate(world);
		piston = new Piston(world);
	}
	
	/** To be called when objects in simulation collides. */
	private void sensorTouched(Fixture sensor, Body ball) {
		// Position in sensors is the id; a fixture not in the list gives -1 and falls to default.
		int sensorId = sensors.indexOf(sensor);
		switch (sensorId) {
		case Model.SUCK_BALL_SENSOR :
			if (gate.state == Gate.State.OPEN) {
			}
			break;
		case Model.PISTON_SENSOR :
			// Each contact with this sensor while drawing starts a new piston push.
			piston.push();
			break;
		case Model.DRAWN_BALL_SENSOR :
			// Gate closes once enough balls have passed, e.g. after the 5th of 5.
			ballsDrawn++;
			if (ballsDrawn >= ballsToDraw) {
				gate.startClosing();
			}
			break;
		case Model.BALL_IN_BOX_SENSOR :
			// The body leaves balls, so it is no longer shown in the bowl or destroyed by
			// BALLS_DISSAPEAR, but stays in the world.
			chosenBalls.add(ball);
			balls.remove(ball);
			numberOfVisibleBalls--;
			if (stage == StageEnum.FIRST_DRAWING) {
				if (chosenBalls.size() == ballsToDraw) {
					// With bonus numbers, wind silence is skipped: the numbers animation comes
					// first, then update moves to SECOND_DRAWING.
					if (lotteryParams.bonusNumbers < 1) {
						switchToStage(StageEnum.FIRST_WIND_SILENCE);
					} else {
						switchToStage(StageEnum.FIRST_NUMBERS_FONT_ANIMATION);
					}
				}
			} else {
				// Second drawing ends when both phases' counts are in the box, e.g. 5 first-phase
				// plus 1 bonus means 6.
				if (chosenBalls.size() == lotteryParams.firstPhaseBallsToDraw + ballsToDraw) {
					switchToStage(StageEnum.SECOND_WIND_SILENCE);
				}
			}
			break;
		default :
			break;
		}
	}

	/**
	 * Ids are positions in the sensors list.
	 */
	static final int SUCK_BALL_SENSOR = 0;
	static final int PISTON_SENSOR = 1;
	static final int DRAWN_BALL_SENSOR = 2;
	static final int BALL_IN_BOX_SENSOR = 3;	

}
