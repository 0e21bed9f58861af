/*
 * Builds the physics bodies for Model in a world the caller owns. createBalls lays numbered
 * dynamic balls out above the bowl and appends them to the caller's list. createMachine builds
 * bowl, pipe, ball box and sensors through MachineCreator, appending the sensor fixtures to the
 * given list.
 */
package mimelor.machine.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

import java.util.List;

public class ModelCreator {

	/** Hide public constructor */
	private ModelCreator() {}

	public static final float BOWL_RADIUS = 4.5f;
	public static final float BALL_RADIUS = 0.3f;
	public static final float BALL_CHORD = 0.6f;
	public static final float PIPE_CHORD = 0.84000003f;
	public static final float HOLE_RADIUS = 0.33f;
	public static final float HOLE_CHORD = HOLE_RADIUS * 2;
	public static final Vector2 BOWL_CENTER = new Vector2(-0.41f, 1.59f);
	public static final float BALL_DENISTY = 1;
			
	static void createBalls(int maxBallNumber, boolean fromZero, List<Body> balls, World world) {
		int ballsInRow = 10;
		// Rows of ten centered on the bowl: xStart is -3.11, yStart 4.29 and each row 6 m wide.
		float xStart = BOWL_CENTER.x - BALL_CHORD * ballsInRow / 2 + BALL_RADIUS;
		float yStart = BOWL_CENTER.y + BALL_CHORD + 2.1000001f;
		float rowWidth = ballsInRow * BALL_CHORD;
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		CircleShape circleShape = new CircleShape();
		circleShape.setRadius(BALL_RADIUS);
		for (int i = 0; i < maxBallNumber; i++) {
			// Each row drops one ball chord and shifts back by the row width, e.g. ball 12 goes to
			// (-1.91, 3.69), third in the second row.
			float yShift = -BALL_CHORD * (i / ballsInRow);
			float xShift = -rowWidth * (i / ballsInRow);
			Body ball = world.createBody(bodyDef);
			ball.createFixture(circleShape, BALL_DENISTY);
			ball.setTransform(xStart + xShift + i * BALL_CHORD, yStart + yShift, 0);
			// Kept awake so gravity changes from tilting move resting balls.
			ball.setSleepingAllowed(false);
			// Number label: 1 to max, or 0 to max-1 with fromZero; Model reads it back as an
			// Integer.
			ball.setUserData((fromZero ? 0 : 1) + i);
			balls.add(ball);
		}
		circleShape.dispose();
	}

	/** Create static bodies */
	static void createMachine(List<Fixture> sensors, World world) {
		MachineCreator machineCreator = new MachineCreator(world);
		machineCreator.createBowl();
		machineCreator.createPipe();
		machineCreator.createBoxForBalls();
		machineCreator.createSensors(sensors);
		machineCreator.dispose();
	}

}
