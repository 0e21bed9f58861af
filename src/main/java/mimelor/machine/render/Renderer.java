/*
 * Draws each frame of the lottery machine with one sprite batch in screen pixels: background,
 * balls still in the bowl, chosen balls, piston, gate, buttons, front glass and then the numbers
 * text, each later draw covering earlier ones. Model positions become pixels by projecting through
 * an orthographic camera whose viewport is the model's width and height centred on the origin. The
 * constructor works out sizes, button positions and the piston's screen height once, and it also
 * picks a texture atlas by screen width and loads every region. When SHOW_DEBUG is on, a
 * DebugSubrenderer draws after the batch has ended.
 */
package mimelor.machine.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;
import java.util.List;

import mimelor.machine.MachineScreen;
import mimelor.machine.model.Gate;
import mimelor.machine.model.Model;
import mimelor.machine.model.ModelCreator;
import mimelor.machine.model.Piston;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Renderer {
    /**
     * Button size in model units; converted to pixels once in the constructor.
     */
    public static final float BUTTON_MODEL_HEIGHT = 1f;
    public static final float BUTTON_MODEL_WIDTH = 2f;
    private static final Logger log = LoggerFactory.getLogger(Renderer.class);
    /**
     * Compile-time switch: draws DebugSubrenderer's helpers over the machine.
     */
    static final boolean SHOW_DEBUG = false;
    /**
     * Lower-left corners of the buttons in model units, projected to pixels once at construction.
     */
    public static final Vector2 DRAW_BUTTON_MODEL_POSITION = new Vector2(2.9f, 5.9f);
    public static final Vector2 RESET_BUTTON_MODEL_POSITION = new Vector2(-4.9f, 5.9f);
    private BitmapFont debugFont;
    private final Vector3 temp = new Vector3();
    /**
     * Sizes in pixels, from model sizes and the scale factors as they are when the renderer is
     * built.
     */
    private final float gateWidth = MachineScreen.widthModelToScreen * Gate.WIDTH;
    private final float gateHeight = Gate.HEIGHT * MachineScreen.heightModelToScreen;
    private final float pistonWidth = MachineScreen.widthModelToScreen * Piston.WIDTH;
    private final float pistonHeight = MachineScreen.heightModelToScreen * Piston.HEIGHT;
    private Model model;
    public OrthographicCamera camera;
    private final Vector2 drawButtonPosition;
    private final Vector2 resetButtonPosition;
    /**
     * Screen y of the piston, fixed at construction; each frame only its x follows the model.
     */
    private final float pistonPositionY;

    private SpriteBatch batch;
    private final float buttonWidth;
    private final float buttonHeight;

    private TextureAtlas packAtlas;
    /**
     * Both come from screen height. On an 800-pixel-high screen the larger atlas branch gives a
     * height of 676 and an offset of 77, which is passed as the y of the foreground draw.
     */
    private final int foregroundTextureHeight;
    private final int foregroundTextureStartX;

    /**
     * Indexed by ball number: entry i is the atlas region named by the number i.
     */
    private List<TextureRegion> ballsTextures;
    private final float ballChord;
    private final float ballRadius;

    // Textury
    private TextureRegion pistonTextureRegion;
    private TextureRegion gateTextureRegion;
    private TextureAtlas.AtlasRegion baseTextureRegion;
    private TextureAtlas.AtlasRegion backgroundTextureRegion;
    private TextureAtlas.AtlasRegion foregroundTextureRegion;
    private TextureAtlas.AtlasRegion resetButtonTextureRegion;
    private TextureAtlas.AtlasRegion drawButtonTextureRegion;
    private DebugSubrenderer debugSubrenderer;

    public Renderer(Model model, String locale) {
        this.model = model;


        // Kamera
        camera = new OrthographicCamera(Model.WIDTH, Model.HEIGHT);
        camera.position.set(0, 0, 0);

        // Pozycja przycisków
        camera.project(temp.set(DRAW_BUTTON_MODEL_POSITION.x, DRAW_BUTTON_MODEL_POSITION.y, 0));
        drawButtonPosition = new Vector2(temp.x, temp.y);
        camera.project(temp.set(RESET_BUTTON_MODEL_POSITION.x, RESET_BUTTON_MODEL_POSITION.y, 0));
        resetButtonPosition = new Vector2(temp.x, temp.y);

        // Pozycja centrum pionowej osi pistaleta (tłoka)
        camera.project(temp.set(0, Piston.POSITION_Y, 0));
        pistonPositionY = temp.y;

        // Batch
        batch = new SpriteBatch();

        // Przyciski
        buttonWidth = BUTTON_MODEL_WIDTH * MachineScreen.widthModelToScreen;
        buttonHeight = BUTTON_MODEL_HEIGHT * MachineScreen.heightModelToScreen;
        // Atlas
        if (Gdx.graphics.getWidth() >= 480) {
            packAtlas = new TextureAtlas(Gdx.files.internal("data/pack/pack"));
            foregroundTextureHeight = (int) (Gdx.graphics.getHeight() * 0.845f);
            foregroundTextureStartX = (int) (0.097f * Gdx.graphics.getHeight());
        } else {
            packAtlas = new TextureAtlas(Gdx.files.internal("data/packMini/pack"));
            foregroundTextureHeight = (int) (Gdx.graphics.getHeight() * 0.845f);
            foregroundTextureStartX = (int) (0.099f * Gdx.graphics.getHeight());
        }
        // Textury kul
        ballsTextures = new ArrayList<TextureRegion>(model.maxBallNumber);
        // Covers the highest number of either phase. Starting at 0 keeps the list index equal to
        // the ball number. A number without a region leaves a null entry.
        int maxBallNumber = Math.max(model.lotteryParams.firstPhaseMaxBallNumber, model.lotteryParams.secondPhaseMaxBallNumber);
        for (int i = 0; i <= maxBallNumber; i++) {
            TextureRegion region = packAtlas.findRegion("" + i);
            ballsTextures.add(region);
        }
        // Diameter of a ball in pixels. Half of it is both the draw offset from the centre and the
        // rotation origin.
        ballChord = ModelCreator.BALL_CHORD * MachineScreen.heightModelToScreen;
        ballRadius = ballChord / 2;

        // Textury
        pistonTextureRegion = packAtlas.findRegion("piston");
        gateTextureRegion = packAtlas.findRegion("brama");
        baseTextureRegion = packAtlas.findRegion("base");
        backgroundTextureRegion = packAtlas.findRegion("background");
        foregroundTextureRegion = packAtlas.findRegion("foreground");
        resetButtonTextureRegion = packAtlas.findRegion("resetButton");
        // The Polish locale gets its own draw button texture; any other locale gets the default
        // one.
        if ("pl".equalsIgnoreCase(locale)) {
            drawButtonTextureRegion = packAtlas.findRegion("losujButton");
        } else {
            drawButtonTextureRegion = packAtlas.findRegion("drawButton");
        }
        // Created only under the same flag that render checks, so the field is never read while
        // null.
        if (SHOW_DEBUG) {
            debugSubrenderer = new DebugSubrenderer(model);
        }
    }

    public void render(float delta) {

        // Wyczyść ekran
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(1, 1, 1, 0);

        camera.update();
        batch.begin();

        // Tło losowania (wygaszone)
        batch.disableBlending();
        // The opaque full-screen background is drawn without blending; blending is then turned
        // back on for sprites with transparency.
        batch.draw(backgroundTextureRegion, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.enableBlending();

        // Kule w bębnie
        for (Body body : model.getVisibleBallsInBowl()) {
            drawBallTexture(body);
        }

        // Wytrawiane kule
        for (int i = 0; i < model.chosenBalls.size(); i++) {
            // Chosen balls are drawn after those in the bowl, so they appear on top.
            drawBallTexture(model.chosenBalls.get(i));
        }

        // Tłok
        camera.project(temp.set(model.piston.getPosition().x + Piston.HALF_WIDTH, 0, 0));
        batch.draw(pistonTextureRegion, temp.x - pistonWidth, pistonPositionY, pistonWidth, pistonHeight);
        // Brama
        camera.project(temp.set(model.gate.getPosition().x - Gate.HALF_WIDTH, model.gate.getPosition().y - Gate.HALF_HEIGHT, 0));
        batch.draw(gateTextureRegion, temp.x, temp.y, gateWidth, gateHeight);
        // Przycisk losowania
        if (model.showDrawButton){
            batch.draw(drawButtonTextureRegion, drawButtonPosition.x, drawButtonPosition.y, buttonWidth, buttonHeight);
        }
        // Przycisk resetu
        batch.draw(resetButtonTextureRegion, resetButtonPosition.x, resetButtonPosition.y, buttonWidth, buttonHeight);
        // Przednia szyba bębna (plexiglas)
        batch.draw(foregroundTextureRegion, 0, foregroundTextureStartX, Gdx.graphics.getWidth(), foregroundTextureHeight);

        // Drawn inside the same batch after the glass, so the text lies over it.
        model.numbersText.render(camera, batch, baseTextureRegion);



        batch.end();

        if (SHOW_DEBUG) {
            // Debug drawing uses its own line renderer and batch, so it runs only after this batch
            // has ended.
            debugSubrenderer.render(delta, camera);
        }
    }

    private void drawBallTexture(Body ball){
        camera.project(temp.set(ball.getPosition().x, ball.getPosition().y, 0));
        // User data must be the ball's Integer number, which picks the texture. Box2D gives the
        // angle in radians; it is turned into the degrees the batch expects. The ball rotates
        // about the centre of a square ballChord pixels wide.
        batch.draw(ballsTextures.get((Integer)ball.getUserData()),
                temp.x - ballRadius, temp.y - ballRadius,
                ballRadius, ballRadius,
                ballChord, ballChord,
                1f, 1f,
                ball.getAngle() * MathUtils.radiansToDegrees);
    }

    /**
     * Frees the atlas textures and the batch; the renderer must not draw after this.
     */
    public void dispose() {
        packAtlas.dispose();
        batch.dispose();
    }
}
