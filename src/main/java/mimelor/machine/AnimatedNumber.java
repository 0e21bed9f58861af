/*
 * Moves a drawn number in a straight line from its start point to its target over MOVING_TIME
 * seconds, then leaves it in place. The constructor goes straight to MOVING, and update() must be
 * called each frame before render(), which draws the number at the projected screen position.
 */
package mimelor.machine;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reprezentuje numerek, który wypada z "bębna"
 * i wędruje na miejsce dotychczasowych numerków.
 */
public class AnimatedNumber implements Comparable<AnimatedNumber> {

    private static final Logger log = LoggerFactory.getLogger(AnimatedNumber.class);
    /**
     * Length of the move in seconds; it also divides the distance to give the speed per second.
     */
    public static final float MOVING_TIME = 1f;

    private float animTime;
    /**
     * Reused by every render() call to hold the projected screen coordinates.
     */
    private final Vector3 temp = new Vector3();

    public int number;
    public Vector2 targetPosition;
    private final boolean lastNumber;
    public Vector2 position;

    private float maxAnimTime;

    private float dx;
    private float dy;

    private State state;

    /**
     * Only MOVING and ON_PLACE do any work; BEFORE and APPEAR fall through unchanged.
     */
    private enum State{ BEFORE, APPEAR, MOVING, ON_PLACE }

    public AnimatedNumber(int number, Vector2 start, Vector2 targetPosition, boolean lastNumber) {
        this.number = number;
        this.targetPosition = targetPosition;
        this.lastNumber = lastNumber;

        // Copied so that moving this number does not move the caller's start vector.
        this.position = start.cpy();
        this.maxAnimTime = MOVING_TIME;

        // Speed in units per second, e.g. start (0,0) to target (100,50) gives dx 100 and dy 50,
        // so a frame of delta 0.016 moves it by (1.6, 0.8).
        dx = (targetPosition.x - start.x) / maxAnimTime;
        dy = (targetPosition.y - start.y) / maxAnimTime;

        this.state = State.MOVING;
    }

    public void update(float delta) {
        switch (state) {
            case BEFORE:
                break;
            case APPEAR:
                break;
            case MOVING:
                animTime += delta;
                // Snaps exactly onto the target so that summed frame steps cannot overshoot or
                // fall short.
                if (animTime >= maxAnimTime) {
                    position.set(targetPosition);
                    state = State.ON_PLACE;
                } else {
                    position.add(dx * delta, dy * delta);
                }
                break;
            case ON_PLACE:
                break;
        }
    }

    public void render(Camera camera, BitmapFont font, SpriteBatch batch) {
        switch (state) {
            case BEFORE:
                break;
            case APPEAR:
                break;
            case MOVING:
                // Converts world coordinates to screen coordinates for the font.
                camera.project(temp.set(position.x, position.y, 0));
                font.draw(batch, Integer.toString(number), temp.x, temp.y);
                break;
            case ON_PLACE:
                camera.project(temp.set(position.x, position.y, 0));
                // Adds ", " after every number except the last, so the numbers in place read as a
                // list.
                font.draw(batch, number + (lastNumber ? "" : ", "), temp.x, temp.y);
                break;
        }
    }

    @Override
    public int compareTo(AnimatedNumber o) {
        // Orders by number value, so sorting puts the numbers in ascending order.
        return Integer.compare(number, o.number);
    }
}
