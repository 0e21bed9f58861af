/*
 * A kinematic box above the bowl that Model pushes when a ball hits the piston sensor. push sets
 * it moving right, and update, called each frame, reverses it at MAX_X and stops it back at
 * READY_X. Limits are checked only in update, so the body can pass them by one step's travel.
 */
package mimelor.machine.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Piston {
	
	private enum State {
		READY, PUSHING, RETREATING
	}
	
	private State state = State.READY;
	private Body body;
	
	private static final Logger log = LoggerFactory.getLogger(Piston.class);
	/** In meters */
	public static final float WIDTH = 2;
	/** In meters */
	public static final float HEIGHT = 0.66f;
	/**
	 * Half of WIDTH and HEIGHT, used for the box shape.
	 */
	public static final float HALF_WIDTH = 1;
	private static final float HALF_HEIGHT = 0.33f;
	private static final float PUSHING_VEL_X = 4;
	private static final float RETREATING_VEL_X = -2;
	public static final float POSITION_Y = ModelCreator.BOWL_CENTER.y + ModelCreator.BOWL_RADIUS 
			+ 0.41250002f - HALF_HEIGHT;
	/**
	 * READY_X is -1.71 and MAX_X -1.21, a 0.5 m stroke: about 0.125 s out at 4 m/s and 0.25 s back
	 * at 2 m/s.
	 */
	private static final float READY_X = ModelCreator.BOWL_CENTER.x - HALF_WIDTH - ModelCreator.BALL_RADIUS;
	private static final float MAX_X = READY_X + 0.5f;

	public Piston(World world) {
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.KinematicBody;
		body = world.createBody(def);
		PolygonShape poly = new PolygonShape();
		poly.setAsBox(HALF_WIDTH, HALF_HEIGHT);
		body.createFixture(poly, 1);
		poly.dispose();
		// The center sits HALF_HEIGHT above POSITION_Y, so POSITION_Y is the box's bottom edge.
		body.setTransform(READY_X, POSITION_Y + HALF_HEIGHT, 0);
	}

	public void update() {
		switch (state) {
		case PUSHING :
			if (body.getPosition().x >= MAX_X) {
				state = State.RETREATING;
				body.setLinearVelocity(RETREATING_VEL_X, 0);
			}
			break;
			
		case RETREATING :
			if (body.getPosition().x <= READY_X) {
				state = State.READY;
				body.setLinearVelocity(0, 0);
			}			
			break;
			
		case READY :
			break;
		}
	}
	
	public Vector2 getPosition() {
		return body.getPosition();
	}
	
	/**
	 * Calling while retreating starts a new push from the current position.
	 */
	public void push() {
		body.setLinearVelocity(PUSHING_VEL_X, 0);
		state = State.PUSHING;
	}
	
}
