/*
 * Runs one lottery machine as a libGDX application. create derives the screen-to-model scale
 * factors, builds the model and renderer, hands the renderer's camera to the model and starts the
 * simulation. After that, each render call steps the model and then draws it. Keyboard and touch
 * input become model actions: starting a draw, rebuilding the machine or tilting gravity. The
 * static scale factors are shared with other classes and hold usable values only once create has
 * run.
 */
package mimelor.machine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import mimelor.machine.data.LotteryParams;
import mimelor.machine.model.Model;
import mimelor.machine.render.Renderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MachineScreen extends InputAdapter implements ApplicationListener {
	
	private static final Logger log = LoggerFactory.getLogger(MachineScreen.class);
	private static final float FIXED_TIMESTEP = 1f / 40;
	// how to scale from screen pixels to the 10 x 16 model and back
	public static float heightScreenToModel;
	public static float widthScreenToModel;
	public static float widthModelToScreen;
	public static float heightModelToScreen;
	
	private Model model;
	private Renderer renderer;
	private float delta;
	private Vector3 tempVector = new Vector3();
	private LotteryParams lotteryParams;
	private Rectangle startButton;
	private Rectangle resetButton;
	private String locale;
	private DrawnNumbersMemory drawnNumbersMemory;
	
	public MachineScreen(LotteryParams lotteryParams, String locale, DrawnNumbersMemory drawnNumbersMemory) {
		super();
		this.lotteryParams = lotteryParams;
		this.locale = locale;
		this.drawnNumbersMemory = drawnNumbersMemory;
	}

	@Override
	public void create() {
        // Each screen-to-model factor is the reciprocal of its model-to-screen partner. They are
        // computed once here, and resize leaves them unchanged.
        heightScreenToModel = Model.HEIGHT / Gdx.graphics.getHeight();
        widthScreenToModel = Model.WIDTH / Gdx.graphics.getWidth();
        widthModelToScreen = Gdx.graphics.getWidth() / Model.WIDTH;
        heightModelToScreen = Gdx.graphics.getHeight() / Model.HEIGHT;
               
        // Button rectangles are in model units, so touches must be unprojected through the
        // renderer's camera before hit testing.
        startButton = new Rectangle(Renderer.DRAW_BUTTON_MODEL_POSITION.x, Renderer.DRAW_BUTTON_MODEL_POSITION.y, Renderer.BUTTON_MODEL_WIDTH, Renderer.BUTTON_MODEL_HEIGHT);
        resetButton = new Rectangle(Renderer.RESET_BUTTON_MODEL_POSITION.x, Renderer.RESET_BUTTON_MODEL_POSITION.y, Renderer.BUTTON_MODEL_WIDTH, Renderer.BUTTON_MODEL_HEIGHT);
       
        Gdx.input.setInputProcessor(this);
        
        this.model = new Model(lotteryParams, drawnNumbersMemory);
	    this.renderer = new Renderer(model, locale);
	    // The renderer must exist before the model can take its camera, and the simulation starts
	    // only after that.
	    model.setCamera(renderer.camera);
	    model.startSimulation();		
	}

	@Override
	public void dispose() {
		renderer.dispose();
		model.dispose();
	}
	
	@Override
	public void render() {
		// Delta is capped, not fixed. A 100 ms stall advances the model by just 0.025 s, while
		// shorter frames pass through unchanged.
		delta = Math.min(Gdx.graphics.getDeltaTime(), FIXED_TIMESTEP);
		model.update(delta);
		renderer.render(delta);
	}

	@Override
	public boolean keyTyped(char character) {
		// The four listed characters are reported as handled; any other typed character returns
		// false.
		switch(character) {
			case 's': 
				model.startDrawing();
				return true;
			case 'o': 
				return true;
			case 'p': 
				return true;
			case 'r': 
				model.recreateModel();
				return true;
		}
		return false;
	}
	
	@Override
	public boolean keyDown(int keyCode) {
		if (keyCode == Input.Keys.F1) {
			// This is checked before the stage test, so F1 ends the process in every stage.
			System.exit(0);
		}
	 	// Arrow keys pass plus or minus 3 to the model's gravity adders, but only while shaking,
	 	// or while idle off Android. In those stages every key is reported as handled, even
	 	// non-arrow keys.
	 	if (model.stage == Model.StageEnum.FIRST_SHAKING || model.stage == Model.StageEnum.SECOND_SHAKING || (model.stage == Model.StageEnum.IDLE && Gdx.app.getType() != Application.ApplicationType.Android)) {
	 		float change = 3f;
	 		switch(keyCode) {
			case Input.Keys.LEFT: 
				model.addGravityX(-change);
				break;
			case Input.Keys.RIGHT: 
				model.addGravityX(change);
				break;
			case Input.Keys.UP: 
				model.addGravityY(change);
				break;
			case Input.Keys.DOWN: 
				model.addGravityY(-change);
				break;
			default:
				break;
	 		}
	 		return true;
	 	}
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		renderer.camera.unproject(tempVector.set(x, y, 0));
		// Start is tested first, so a point inside both rectangles starts a draw.
		if(startButton.contains(tempVector.x, tempVector.y)) {
			model.startDrawing();
		} else if(resetButton.contains(tempVector.x, tempVector.y)) {
			model.recreateModel();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {		
	}
	
}
