/*
 * Models a sliding gate as a kinematic Box2D box that moves horizontally between a closed position
 * centred over the top of the bowl and an open position one gate width to the left. startOpening
 * and startClosing set a transitional state and a constant velocity. update must then be called
 * every step to stop the body once it reaches or passes its limit and to settle the state to OPEN
 * or CLOSE.
 */
package mimelor.machine.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Gate {

	private static final Logger log = LoggerFactory.getLogger(Gate.class);
	private static final float SPEED_X = 2f;

	/**
	 * The gate spans centre ± HALF_WIDTH when closed; moved left by WIDTH (0.66) it spans centre −
	 * 0.99 to centre − 0.33, which leaves the closed span clear.
	 */
	private static final float OPEN_X = ModelCreator.BOWL_CENTER.x - Gate.WIDTH;
	private static final float CLOSE_X = ModelCreator.BOWL_CENTER.x;
	public static final float HALF_WIDTH = 0.33f;
	public static final float WIDTH = 2 * HALF_WIDTH;
	public static final float HALF_HEIGHT = 0.02f;
	public static final float HEIGHT = 2 * HALF_HEIGHT;

	public State state = State.CLOSE;
	private Body body;

	public Gate(World world) {
		// gate
		final BodyDef gateDef = new BodyDef();
		gateDef.type = BodyDef.BodyType.KinematicBody;
		body = world.createBody(gateDef);
		PolygonShape gateShape = new PolygonShape();
		gateShape.setAsBox(HALF_WIDTH, 0.01f);
		body.createFixture(gateShape, 1.0f);
		gateShape.dispose();

		// The gate starts closed, lying on the top point of the bowl circle.
		body.setTransform(CLOSE_X, ModelCreator.BOWL_CENTER.y + ModelCreator.BOWL_RADIUS, 0);
	}

	public void update() {
		switch (state) {
		case OPENING:
			// The test uses <= because a step can carry the body past the limit; the body stops
			// wherever it is on that step and is not snapped to OPEN_X.
			if (body.getPosition().x <= OPEN_X) {
				body.setLinearVelocity(new Vector2());
				state = State.OPEN;
			}
			break;
		case CLOSING:
			if (body.getPosition().x >= CLOSE_X) {
				body.setLinearVelocity(new Vector2());
				state = State.CLOSE;
			}
			break;
		}

	}

	/**
	 * Calls made while already open or opening are ignored. A call made while closing reverses the
	 * motion at once.
	 */
	public void startOpening() {
		if (state == State.OPEN || state == State.OPENING)
			return;
		state = State.OPENING;
		body.setLinearVelocity(-SPEED_X, 0);
	}

	public void startClosing() {
		if (state == State.CLOSE || state == State.CLOSING)
			return;
		state = State.CLOSING;
		body.setLinearVelocity(SPEED_X, 0);
	}

	enum State {
		OPEN, CLOSE, OPENING, CLOSING
	}

	public Vector2 getPosition() {
		return body.getPosition();
	}

}
