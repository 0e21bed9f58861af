/*
 * Shows the drawn ball numbers as one or two centred text rows near the top of the machine, over a
 * base strip. The constructor fixes the font scale, the row split and each row's baseline from the
 * lottery's ball counts. createAnimNumbers sorts the chosen balls and gives each an AnimatedNumber
 * that travels from the ball's position to its text slot. addExtraNumbers then shifts the regular
 * numbers aside and appends the extras, which are drawn in red. Construction reads MachineScreen's
 * static scale factors, so those must already be set.
 */
package mimelor.machine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mimelor.machine.data.LotteryParams;
import mimelor.machine.model.Model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumbersTextArea {

	private static final Logger log = LoggerFactory.getLogger(NumbersTextArea.class);

	// height of the base drawn under the numbers, in model units
	private static final float BASE_HEIGHT = 2;

	public static final String NUMBERS_SEPARATOR = ", ";
	public static final String SEPARATOR_NUMBERS_EXTRA_NUMBERS = "   ";
	
	/**
	 * The text area is in model units: x spans -4.9 to 4.9 and y spans 6.95 to 7.99.
	 */
	public static final Rectangle NUMBERS_TEXT_RECT = new Rectangle(-4.9f, 6.95f, 9.8f, 1.04f);

	/**
	 * The base sits at the top edge until numbers appear, then at the text area's bottom edge. The
	 * switch is a direct assignment, not an animation.
	 */
	private static final Vector2 BASE_START_POSITION = new Vector2(-Model.WIDTH_HALF, Model.HEIGHT_HALF);
	private static final Vector2 BASE_END_POSITION = new Vector2(-Model.WIDTH_HALF, NUMBERS_TEXT_RECT.y);

	private Vector2 basePosition = BASE_START_POSITION;
	private final int baseScreenHeight = (int)(BASE_HEIGHT * MachineScreen.heightModelToScreen);
	/**
	 * This counts how many trailing entries of visibleNumbers are extras, which render draws in
	 * red.
	 */
	private int extraNumbersCount;

	private Vector3 temp = new Vector3();
	GlyphLayout layout = new GlyphLayout();
	private LotteryParams lotteryParams;
	private int ballsToDraw;
	private boolean showBase;

	private List<AnimatedNumber> visibleNumbers;

	private BitmapFont font;

	private final float numberHeight;

	private final float textStartY;
	
	private float secondLineStartY;

	private int numbersInFirstRow;

	private boolean wrapLines;

	public NumbersTextArea(LotteryParams lotteryParams) {
		this.lotteryParams = lotteryParams;
		int ballsToDrawFirstPhase = lotteryParams.firstPhaseBallsToDraw;
		// Total slots are the first-phase balls plus the bonus count if there is one, otherwise
		// plus the second-phase balls. For example, 5 first-phase balls with 2 bonus numbers give
		// 7.
		ballsToDraw = (lotteryParams.bonusNumbers > 0 ? lotteryParams.bonusNumbers : lotteryParams.secondPhaseBallsToDraw)
				+ ballsToDrawFirstPhase;
		// prepareFont must run first, because it sets wrapLines, numbersInFirstRow and the font
		// whose cap height is read next.
		prepareFont();
		visibleNumbers = new ArrayList<AnimatedNumber>(ballsToDraw);
		numberHeight = font.getCapHeight() * MachineScreen.heightScreenToModel;
		if (wrapLines) {
			// Free space is the area height less two rows. With height 1.04 and number height 0.3
			// that leaves 0.44, so the first baseline is 6.95 + 0.2948 + 0.6 = 7.8448 and the
			// second is 7.8448 - 0.1496 - 0.3 = 7.3952.
			float yFreeSpace = NUMBERS_TEXT_RECT.height - 2 * numberHeight;
			textStartY = NUMBERS_TEXT_RECT.y + (0.67f * yFreeSpace) + 2 * numberHeight;
			secondLineStartY = textStartY - (0.34f * yFreeSpace) - numberHeight;
		} else {
			// A single row sits half a number height above the area's middle. With number height
			// 0.3 that is 6.95 + 0.52 + 0.15 = 7.62.
			textStartY = NUMBERS_TEXT_RECT.y + (NUMBERS_TEXT_RECT.height * 0.5f) + (0.5f * numberHeight);			
		}
	}

	private void prepareFont() {
	    Texture fontTexture = new Texture(Gdx.files.internal("data/fonts/TrebuchetMS50.png"), false);
	    fontTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	    TextureRegion fontTextureRegion = new TextureRegion(fontTexture);
	    font = new BitmapFont(Gdx.files.internal("data/fonts/TrebuchetMS50.fnt"), fontTextureRegion, false);
	    // A font built from a region leaves its texture alone; this one is the font's own.
	    font.setOwnsTexture(true);
	    font.setColor(Color.BLACK);
	    
	    float widthRatio = Gdx.graphics.getWidth() / 800f;
	 
	    float fontScale;

        // The base scale comes from screen-width bands; for example, a 400 px wide screen gets
        // 0.4.
        if (Gdx.graphics.getWidth() < 320)
            fontScale = 0.28f;
        else if (Gdx.graphics.getWidth() < 480)
            fontScale = 0.4f;
        else if (Gdx.graphics.getWidth() < 800)
            fontScale = 0.6f;
        else
            fontScale = 1f;

	    
	    // Up to 9 slots stay on one row. The multiplier is larger for fewer slots, and slightly
	    // smaller when bonus or second-phase numbers share the row. For example, a 480 px wide
	    // screen with 6 plain slots gives 0.6 × 1.5 = 0.9.
	    if (ballsToDraw < 7) {
	    	wrapLines = false;
	    	numbersInFirstRow = ballsToDraw;
	    	if (lotteryParams.bonusNumbers > 0 || lotteryParams.secondPhaseBallsToDraw > 0) {
	    		fontScale *= 1.38f;
	    	} else {
		    	fontScale *= 1.5f;
	    	}
	    } else if (ballsToDraw < 9) {
	    	wrapLines = false;
	    	numbersInFirstRow = ballsToDraw;
	    	if (lotteryParams.bonusNumbers > 0 || lotteryParams.secondPhaseBallsToDraw > 0) {
	    		fontScale *= 1.15f;
	    	} else {
		    	fontScale *= 1.2f;
	    	}
	    } else if (ballsToDraw == 9) {
	    	wrapLines = false;
	    	numbersInFirstRow = ballsToDraw;
	    	if (lotteryParams.bonusNumbers > 0 || lotteryParams.secondPhaseBallsToDraw > 0) {
		    	fontScale *= 0.99f;
	    	} else {
		    	fontScale *= 1.05f;
	    	}
	    } else {		
	    	// Ten or more slots wrap to two rows. Below 15 slots, the first row holds the
	    	// first-phase balls when there are fewer than 9 of them, else half the slots. So 8 + 2
	    	// bonus gives rows of 8 and 2, and 10 + 2 gives rows of 6 and 6.
	    	wrapLines = true;
	    	if (ballsToDraw < 15) {
	    		if (lotteryParams.firstPhaseBallsToDraw < 9) {
		    		numbersInFirstRow = lotteryParams.firstPhaseBallsToDraw;
	    		} else {
	    			numbersInFirstRow = ballsToDraw / 2;
	    		}
	    	} else if (ballsToDraw < 17) {
	    		fontScale *= 0.94f;
	    		numbersInFirstRow = ballsToDraw / 2;
	    		if (numbersInFirstRow > lotteryParams.firstPhaseBallsToDraw) {
		    		numbersInFirstRow = lotteryParams.firstPhaseBallsToDraw;
	    		}
	    	} else {
	    		fontScale *= 0.89f;
	    		numbersInFirstRow = ballsToDraw / 2;
	    		if (numbersInFirstRow > lotteryParams.firstPhaseBallsToDraw) {
		    		numbersInFirstRow = lotteryParams.firstPhaseBallsToDraw;
	    		}
	    	}
	    }
	    font.getData().setScale(fontScale);
	}

	public void update(float delta) {
		for (AnimatedNumber animNumb : visibleNumbers) {
			animNumb.update(delta);
		}
	}

	public void render(Camera camera, SpriteBatch batch, TextureRegion baseTextureRegion) {
		// The base is projected from model to screen coordinates and stretched across the full
		// screen width.
		if (showBase) {
			camera.project(temp.set(basePosition.x, basePosition.y, 0));
			batch.draw(baseTextureRegion, temp.x, temp.y, Gdx.graphics.getWidth(), baseScreenHeight);
		}

		// The colour is reset each frame because the previous frame may have ended in red. The
		// switch to red happens at the first extra: 7 entries with 2 extras turn red from index 5,
		// and with no extras that index is never reached.
		font.setColor(Color.BLACK);
		for (int i = 0; i < visibleNumbers.size(); i++) {
			if (i == visibleNumbers.size() - extraNumbersCount) {
				font.setColor(Color.RED);
			}
			visibleNumbers.get(i).render(camera, font, batch);
		}
	}

	public void clear() {
		visibleNumbers.clear();
		extraNumbersCount = 0;
		basePosition = BASE_START_POSITION;
		showBase = false;
	}

	public void addExtraNumbers(List<Body> extraNumbers) {
		extraNumbersCount = extraNumbers.size();
		// The count is taken before sorting, and sorting by number is needed only with two or more
		// extras.
		if (extraNumbersCount > 1) {
			Collections.sort(extraNumbers, new BallsNumberComparator());
		}

		//move carret and wide space for new numbers
		StringBuilder extraNumbersString = new StringBuilder(SEPARATOR_NUMBERS_EXTRA_NUMBERS);
		for (int i = 0; i < extraNumbers.size(); i++) {
			extraNumbersString.append(extraNumbers.get(i).getUserData());
			if (i != extraNumbers.size() - 1) {
				extraNumbersString.append(NUMBERS_SEPARATOR);
			}
		}
		// The measured width includes the leading wide separator. Shifting the regular numbers by
		// half of it keeps the row that receives the extras centred.
		float extraNumbersWidth = getFontModelWidth(extraNumbersString);
		List<AnimatedNumber> newVisibleNumbers = new ArrayList<AnimatedNumber>(visibleNumbers.size());
		for (int i = 0; i < visibleNumbers.size(); i++) {
			AnimatedNumber animNumber = visibleNumbers.get(i);
			// In two-row mode the first row stays put. Every other number gets a new animation
			// from its current position to its shifted target.
			if (wrapLines && i < numbersInFirstRow) {
				newVisibleNumbers.add(animNumber);
			} else {
				final Vector2 newPosition = new Vector2(animNumber.position.x - extraNumbersWidth/2, animNumber.position.y);				
				newVisibleNumbers.add(new AnimatedNumber(animNumber.number, animNumber.position, newPosition, i == visibleNumbers.size() - 1));
			}
		}
		visibleNumbers = newVisibleNumbers;

		if (!wrapLines) {
			// At least one regular number must already be shown, so createAnimNumbers must come
			// first. Extras follow the last regular number's target, after that number's width and
			// the wide separator.
			AnimatedNumber lastRegularNumber = visibleNumbers.get(visibleNumbers.size() - 1);
			float lenghtFromLast = getFontModelWidth(lastRegularNumber.number + NumbersTextArea.SEPARATOR_NUMBERS_EXTRA_NUMBERS);
			Vector2 nextPosition = lastRegularNumber.targetPosition.cpy().add(lenghtFromLast, 0);
			for (int i = 0; i < extraNumbers.size(); i++) {
				boolean lastNumber = i == extraNumbers.size() - 1;
				visibleNumbers.add(new AnimatedNumber((Integer) extraNumbers.get(i).getUserData(), extraNumbers.get(i).getPosition(), nextPosition.cpy(), lastNumber));
				if (!lastNumber) {
					nextPosition.add(getFontModelWidth(extraNumbers.get(i).getUserData() + NUMBERS_SEPARATOR), 0);
				}
			}
		} else if (numbersInFirstRow == visibleNumbers.size()) {
			Vector2 nextNumberPlace = new Vector2();
			nextNumberPlace.y = secondLineStartY;
			nextNumberPlace.x = calculateXStart(extraNumbersString);
			for (int i = 0; i < extraNumbers.size(); i++) {
				boolean lastNumber = i == extraNumbers.size() - 1;
				visibleNumbers.add(new AnimatedNumber((Integer) extraNumbers.get(i).getUserData(), extraNumbers.get(i).getPosition(), nextNumberPlace.cpy(), lastNumber));
				if (!lastNumber) {
					nextNumberPlace.x += getFontModelWidth(extraNumbers.get(i).getUserData() + NUMBERS_SEPARATOR);
				}
			}
		} else {
			AnimatedNumber lastRegularNumber = visibleNumbers.get(visibleNumbers.size() - 1);
			float lenghtFromLast = getFontModelWidth(lastRegularNumber.number + NumbersTextArea.SEPARATOR_NUMBERS_EXTRA_NUMBERS);
			Vector2 nextPosition = lastRegularNumber.targetPosition.cpy().add(lenghtFromLast, 0);
			for (int i = 0; i < extraNumbers.size(); i++) {
				boolean lastNumber = i == extraNumbers.size() - 1;
				visibleNumbers.add(new AnimatedNumber((Integer) extraNumbers.get(i).getUserData(), extraNumbers.get(i).getPosition(), nextPosition.cpy(), lastNumber));
				if (!lastNumber) {
					nextPosition.x += getFontModelWidth(extraNumbers.get(i).getUserData() + NUMBERS_SEPARATOR);
				}
			}
		}
	}

	/**
	 * Measures the text in pixels at the font's current scale and converts the width to model
	 * units.
	 */
	private float getFontModelWidth(CharSequence s) {
		layout.setText(font, s);
		return layout.width * MachineScreen.widthScreenToModel;
	}

	public void createAnimNumbers(List<Body> chosenBalls) {
		basePosition = BASE_END_POSITION;
		showBase = true;
		
		Collections.sort(chosenBalls, new BallsNumberComparator());
		StringBuilder numbersString = new StringBuilder();
		int firstRowNumbers;
		if (wrapLines) {
			firstRowNumbers = numbersInFirstRow;
		} else {
			firstRowNumbers = chosenBalls.size();
		}
		// The first-row string is measured only to centre that row. A separator is left out only
		// at index ballsToDraw - 1. That index is the last number when the chosen count equals
		// ballsToDraw, and in two-row mode the first row always keeps its separators.
		for (int i = 0; i < firstRowNumbers; i++) {
			numbersString.append(chosenBalls.get(i).getUserData());
			if (wrapLines || i != ballsToDraw - 1) {
				numbersString.append(NUMBERS_SEPARATOR);
			}
		}

		Vector2 nextNumberPlace = new Vector2(calculateXStart(numbersString), textStartY);

		for (int i = 0; i < chosenBalls.size(); i++) {
			visibleNumbers.add(new AnimatedNumber((Integer) chosenBalls.get(i).getUserData(), chosenBalls.get(i).getPosition()
					.cpy(), new Vector2(nextNumberPlace.x, nextNumberPlace.y), i == chosenBalls.size() - 1));
			// After the first row's last number, the cursor drops to the second baseline and is
			// recentred on the remaining numbers. Otherwise it advances by the number's width plus
			// ", ".
			if (wrapLines && i == numbersInFirstRow - 1) {
				nextNumberPlace.y = secondLineStartY;
				StringBuilder secondRowNumbersString = new StringBuilder();
				for (int j = numbersInFirstRow; j < chosenBalls.size(); j++) {
					secondRowNumbersString.append(chosenBalls.get(j).getUserData());
					if (j != ballsToDraw - 1) {
						secondRowNumbersString.append(NUMBERS_SEPARATOR);
					}
				}
				nextNumberPlace.x = calculateXStart(secondRowNumbersString);
			} else {
				nextNumberPlace.x += getFontModelWidth(chosenBalls.get(i).getUserData() + NUMBERS_SEPARATOR);
			}
		}
	}

	public void dispose() {
		font.dispose();
	}

	/**
	 * Sorts ascending by each body's user data cast to Integer; user data of any other type makes
	 * the sort throw.
	 */
	class BallsNumberComparator implements Comparator<Body> {
		@Override
		public int compare(Body o1, Body o2) {
			return ((Integer) o1.getUserData()).compareTo((Integer) o2.getUserData());
		}
	}

	/**
	 * Centres a string in the area; for example, a 4-unit-wide string starts at -4.9 + (9.8 - 4) /
	 * 2 = -2.0.
	 */
	private float calculateXStart(CharSequence numbersWithSpaces) {
		float numbersWidth = getFontModelWidth(numbersWithSpaces);
		return NUMBERS_TEXT_RECT.x + (NUMBERS_TEXT_RECT.width - numbersWidth)/2;
	}

}
