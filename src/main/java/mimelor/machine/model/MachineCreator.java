/*
 * Builds the machine's fixed geometry in a Box2D world. createBowl, createBoxForBalls and
 * createPipe add edge fixtures to one shared static body, reusing a single EdgeShape and two
 * scratch vectors. createSensors places four sensor edges, each on its own body, into a caller's
 * list. dispose frees the reused EdgeShape, so it belongs after the last create call.
 */
package mimelor.machine.model;

import static mimelor.machine.model.ModelCreator.BOWL_CENTER;
import static mimelor.machine.model.ModelCreator.BOWL_RADIUS;
import static mimelor.machine.model.ModelCreator.HOLE_RADIUS;
import static mimelor.machine.model.ModelCreator.PIPE_CHORD;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

import java.util.List;

class MachineCreator {
	private final EdgeShape tempEdgeShape = new EdgeShape();
	/**
	 * Scratch vector shared by createEdgeUsingTemps (old chain point) and createEdge(float...)
	 * (first endpoint). It is safe only because each use finishes before the next begins.
	 */
	private Vector2 temp = new Vector2();
	private final Vector2 temp2 = new Vector2();
	World world;
	private final BodyDef staticBodyDef;
	private Body edgesBody;

	MachineCreator(World world) {
		this.world = world;
		staticBodyDef = new BodyDef();
		staticBodyDef.type = BodyDef.BodyType.StaticBody;
		edgesBody = world.createBody(staticBodyDef);
	}

	void dispose() {
		tempEdgeShape.dispose();
	}

	void createBowl() {
		float step = (float) Math.PI / 10;
		// The arc runs counterclockwise from just left of the top, round the bottom, to just right
		// of the top, with 2π added to the stop. This leaves an opening at the top whose
		// half-width is set by HOLE_RADIUS.
		float alfaStart = (float) Math.atan2(BOWL_RADIUS, -HOLE_RADIUS);
		float alfaStop = (float) (2 * Math.PI) + (float) Math.atan2(BOWL_RADIUS, HOLE_RADIUS);
		for (float alfa = alfaStart; alfa < alfaStop; alfa += step) {
			float alfa2 = alfa + step;
			// The last segment is clamped so the arc ends exactly at alfaStop rather than
			// overshooting by up to one π/10 step.
			if (alfa2 > alfaStop)
				alfa2 = alfaStop;
			createEdge((float) Math.cos(alfa) * BOWL_RADIUS + BOWL_CENTER.x,
					(float) Math.sin(alfa) * BOWL_RADIUS + BOWL_CENTER.y, (float) Math.cos(alfa2) * BOWL_RADIUS + BOWL_CENTER.x,
					(float) Math.sin(alfa2) * BOWL_RADIUS + BOWL_CENTER.y);
		}
	}

	void createBoxForBalls() {
		// The upper chain starts 0.05 inside the bowl's bottom and the lower chain starts
		// PIPE_CHORD below it, so the two walls begin PIPE_CHORD + 0.05 apart.
		Vector2 startUp = new Vector2(BOWL_CENTER.x, BOWL_CENTER.y - BOWL_RADIUS + 0.05f);
		Vector2 startDown = new Vector2(BOWL_CENTER.x, BOWL_CENTER.y - BOWL_RADIUS - PIPE_CHORD);

		Vector2 edgeTempVector = startDown.cpy();
		createEdgeUsingTemps(edgeTempVector, -2.3f, -0.1f);
		createEdgeUsingTemps(edgeTempVector, -0.2f, -0.05f);
		createEdgeUsingTemps(edgeTempVector, -0.2f, -0.1f);
		createEdgeUsingTemps(edgeTempVector, -0.2f, -0.15f);
		createEdgeUsingTemps(edgeTempVector, -0.2f, -0.2f);
		createEdgeUsingTemps(edgeTempVector, -0.1f, -0.3f);
		createEdgeUsingTemps(edgeTempVector, 0f, -0.2f);
		createEdgeUsingTemps(edgeTempVector, 0.1f, -0.2f);
		createEdgeUsingTemps(edgeTempVector, 0.2f, -0.2f);
		createEdgeUsingTemps(edgeTempVector, 0.2f, -0.1f);
		// After these offsets the lower wall ends at centre.x + 5.2. The final segment drops
		// PIPE_CHORD to close the channel's end.
		createEdgeUsingTemps(edgeTempVector, 7.9f, -0.13f);
		createEdgeUsingTemps(edgeTempVector, 0f, -PIPE_CHORD);

		edgeTempVector = startUp.cpy();
		createEdgeUsingTemps(edgeTempVector, -2.6f, -0.15f);
		createEdgeUsingTemps(edgeTempVector, -0.2f, -0.05f);
		createEdgeUsingTemps(edgeTempVector, -0.2f, -0.1f);
		createEdgeUsingTemps(edgeTempVector, -0.45f, -0.35f);
		createEdgeUsingTemps(edgeTempVector, -0.3f, -0.3f);
		createEdgeUsingTemps(edgeTempVector, -0.3f, -0.5f);
		createEdgeUsingTemps(edgeTempVector, 0f, -0.85f);
		createEdgeUsingTemps(edgeTempVector, 0.2f, -0.4f);
		createEdgeUsingTemps(edgeTempVector, 0.3f, -0.3f);
		createEdgeUsingTemps(edgeTempVector, 0.7f, -0.3f);
		// The upper wall's offsets sum to x + 5.15 and y − 3.43.
		createEdgeUsingTemps(edgeTempVector, 8f, -0.13f);
	}

	/**
	 * Draws an edge from the current point to the point shifted by (x, y), then leaves startVector
	 * at the new point so consecutive calls form a connected chain.
	 */
	private void createEdgeUsingTemps(Vector2 startVector, float x, float y) {
		temp.set(startVector);
		startVector.add(x, y);
		createEdge(temp, startVector);
	}

	private void createEdge(Vector2 v1, Vector2 v2) {
		tempEdgeShape.set(v1, v2);
		edgesBody.createFixture(tempEdgeShape, 0f);
	}

	private void createEdge(float x1, float y1, float x2, float y2) {
		createEdge(temp.set(x1, y1), temp2.set(x2, y2));
	}

	void createPipe() {
		// Each guide runs from a gate end at the bowl's top to 0.6 lower and 0.2 further out.
		createEdge(BOWL_CENTER.x - Gate.HALF_WIDTH - 0.2f, BOWL_CENTER.y + BOWL_RADIUS - 0.6f, BOWL_CENTER.x - Gate.HALF_WIDTH,
				BOWL_CENTER.y + BOWL_RADIUS);
		createEdge(BOWL_CENTER.x + Gate.HALF_WIDTH + 0.2f, BOWL_CENTER.y + BOWL_RADIUS - 0.6f, BOWL_CENTER.x + Gate.HALF_WIDTH,
				BOWL_CENTER.y + BOWL_RADIUS);
		float step = (float) Math.PI / 14;
		// This is π/2 + 0.1, so the radius-5.34 arc sweeps clockwise from just past the top, down
		// the right side, to the bottom.
		float alfaStart = 1.6707964f;
		float alfaStop = (float) (-Math.PI / 2);
		float upperRadius = 5.34f;
		for (float alfa = alfaStart; alfa > alfaStop; alfa -= step) {
			float alfa2 = alfa - step;
			if (alfa2 < alfaStop)
				alfa2 = alfaStop;
			createEdge((float) Math.cos(alfa) * upperRadius + BOWL_CENTER.x,
					(float) Math.sin(alfa) * upperRadius + BOWL_CENTER.y,
					(float) Math.cos(alfa2) * upperRadius + BOWL_CENTER.x,
					(float) Math.sin(alfa2) * upperRadius + BOWL_CENTER.y);
		}
	}

	void createSensors(List<Fixture> sensors) {
		BodyDef sensorDef = new BodyDef();
		// A default BodyDef is used for each sensor, so the sensor bodies keep Box2D's default
		// body type.
		Body sensorBody = world.createBody(sensorDef);
		// bottom, on pipe
		sensorBody.setTransform(BOWL_CENTER.x, BOWL_CENTER.y + BOWL_RADIUS - 0.6f, 0);
		EdgeShape edgeShape = new EdgeShape();
		edgeShape.set(new Vector2(0, 0), new Vector2(0.3f, 0));
		Fixture sensorFixture = sensorBody.createFixture(edgeShape, 0);
		sensorFixture.setSensor(true);
		// Inserting at a fixed index places the sensors at positions 0–3 in call order when the
		// list starts empty.
		sensors.add(0, sensorFixture);

		sensorDef = new BodyDef();
		sensorBody = world.createBody(sensorDef);
		// top
		sensorBody.setTransform(BOWL_CENTER.x, BOWL_CENTER.y + BOWL_RADIUS + 0.414f, 0);
		edgeShape.set(new Vector2(0, 0), new Vector2(0.3f, 0));
		sensorFixture = sensorBody.createFixture(edgeShape, 0);
		sensorFixture.setSensor(true);
		sensors.add(1, sensorFixture);

		sensorDef = new BodyDef();
		sensorBody = world.createBody(sensorDef);
		float radius = 4.8f;
		float angle = 1.4707963f;
		// This sensor is placed by a polar angle about the world origin, not about the bowl
		// centre, and its edge is vertical.
		sensorBody.setTransform((BOWL_CENTER.y + radius) * (float) Math.cos(angle),
				(BOWL_CENTER.y + radius) * (float) Math.sin(angle), 0);
		edgeShape.set(new Vector2(0, 0), new Vector2(0, 0.3f));
		sensorFixture = sensorBody.createFixture(edgeShape, 0);
		sensorFixture.setSensor(true);
		sensors.add(2, sensorFixture);

		sensorDef = new BodyDef();
		sensorBody = world.createBody(sensorDef);
		radius = 4.8f;
		angle = -1.7707964f;
		sensorBody.setTransform(
				(-BOWL_CENTER.y + radius + 0.15f) * (float) Math.cos(angle),
				(-BOWL_CENTER.y + radius + 0.15f + 0.2f) * (float) Math.sin(angle), 0);
		edgeShape.set(new Vector2(0, 0), new Vector2(0, 0.3f));
		sensorFixture = sensorBody.createFixture(edgeShape, 0);
		sensorFixture.setSensor(true);
		sensors.add(3, sensorFixture);

		// The shape is freed only after all four fixtures are created from it.
		edgeShape.dispose();
	}
}
