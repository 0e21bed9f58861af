/*
 * Draws debug overlays on top of the machine: outlines of fixed model-space rectangles, a red line
 * showing the physics world's gravity, and the number of each visible ball in the bowl. Lines go
 * through one immediate-mode pass in GL_LINES mode using the camera's combined matrix, so their
 * coordinates are model units. That pass is ended before the sprite batch begins. The batch then
 * writes ball numbers at screen positions found by projecting model points through the same
 * camera.
 */
package mimelor.machine.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;

import mimelor.machine.NumbersTextArea;
import mimelor.machine.model.Model;

/**
 * The debug renderer shows graphical helpers.
 */
public class DebugSubrenderer {
    /**
     * Model units per screen pixel, fixed when the object is built from the screen height at that
     * moment. The bottom strip uses it to turn 75 pixels into model units: a model height of 16 on
     * an 800-pixel screen would give 0.02, and so a strip 1.5 units tall.
     */
    public final float heightScreenToModel = Model.HEIGHT / Gdx.graphics.getHeight();
    /**
     * Built with colours but no normals or texture coordinates, so every vertex needs a colour
     * call before it.
     */
    private ImmediateModeRenderer20 immediateRenderer = new ImmediateModeRenderer20(false, true, 0);
    /**
     * Reused for each projection so the per-ball loop allocates no vectors.
     */
    private final Vector3 temp = new Vector3();
    private Model model;
    private Box2DDebugRenderer box2dDebugRenderer;
    private SpriteBatch batch;
    private BitmapFont font;

    DebugSubrenderer(Model model) {
        this.model = model;
        box2dDebugRenderer = new Box2DDebugRenderer();
        batch = new SpriteBatch();
        font = new BitmapFont();
    }

    public void render(float delta, Camera camera) {
        immediateRenderer.begin(camera.combined, GL20.GL_LINES);

        // Wind source rectangle
        if (model.stage == Model.StageEnum.FIRST_DRAWING) {
            // The wind source outline is shown only during the first drawing stage.
            renderRectangle(Model.WIND_SOURCE_RECT, 1f, 0f, 1f);
        }

        // Numbers text bounds rectangle
        renderRectangle(NumbersTextArea.NUMBERS_TEXT_RECT, 0.2f, 1f, 0f);

        renderGravityIndicator();

        // Bottom strip rectangle
        renderRectangle(new Rectangle(-Model.WIDTH_HALF, -Model.HEIGHT_HALF, Model.WIDTH, 75f * heightScreenToModel), 1f, 0.1f, 0.2f);

        // Numbers text bounds rectangle
        renderRectangle(NumbersTextArea.NUMBERS_TEXT_RECT, 1f, 0f, 1f);

        immediateRenderer.end();

        batch.begin();
        font.setColor(Color.BLACK);

        // Draw ball numbers
        renderBallNumbers(camera);

        batch.end();

    }

    /**
     * GL_LINES joins vertices in pairs, so these eight vertices give four edges: bottom, right,
     * left and top. The colour is set before each vertex because each vertex takes the current
     * colour. Must be called between begin and end of the immediate renderer.
     */
    private void renderRectangle(Rectangle r, float red, float green, float blue) {
        immediateRenderer.color(red, green, blue, 1);
        immediateRenderer.vertex(r.x, r.y, 0);
        immediateRenderer.color(red, green, blue, 1);
        immediateRenderer.vertex(r.x + r.width, r.y, 0);
        immediateRenderer.color(red, green, blue, 1);
        immediateRenderer.vertex(r.x + r.width, r.y + r.height, 0);
        immediateRenderer.color(red, green, blue, 1);
        immediateRenderer.vertex(r.x + r.width, r.y, 0);
        immediateRenderer.color(red, green, blue, 1);
        immediateRenderer.vertex(r.x, r.y, 0);
        immediateRenderer.color(red, green, blue, 1);
        immediateRenderer.vertex(r.x, r.y + r.height, 0);
        immediateRenderer.color(red, green, blue, 1);
        immediateRenderer.vertex(r.x, r.y + r.height, 0);
        immediateRenderer.color(red, green, blue, 1);
        immediateRenderer.vertex(r.x + r.width, r.y + r.height, 0);
    }

    private void renderGravityIndicator() {
        // Gravity indicator
        Vector2 o = new Vector2(3.5f, -8.5f);
        immediateRenderer.color(1, 0, 0, 1);
        immediateRenderer.vertex(o.x, o.y, 0);
        immediateRenderer.color(1, 0, 0, 1);
        immediateRenderer.vertex(o.x + model.world.getGravity().x / 100f, o.y + model.world.getGravity().y / 100f, 0);
    }

    private void renderBallNumbers(Camera camera) {
        for (Body body : model.getVisibleBallsInBowl()) {
            Vector2 v = body.getWorldPoint(body.getLocalCenter());
            // Moves the anchor 0.3 units left and up from the ball centre, then projects it to
            // pixels. The batch keeps its default screen-space projection, so the text must be
            // placed in pixels.
            camera.project(temp.set(v.x - 0.3f, v.y + 0.3f, 0));
            font.draw(batch, body.getUserData().toString(), temp.x, temp.y);
        }
    }

}
