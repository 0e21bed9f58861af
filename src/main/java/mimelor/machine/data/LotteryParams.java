/*
 * Serializable holder for one lottery's draw settings: ball count and highest number for a first
 * phase and an optional second phase, plus a flag for numbering from zero. The shorter
 * constructors chain into the five-number one, which always sets bonusNumbers to 0. The
 * three-argument form gives the second phase 0 balls and a highest number of 0.
 */
package mimelor.machine.data;

import java.io.Serializable;

public class LotteryParams implements Serializable {
	
	private static final long serialVersionUID = -276623748604237922L;
	
	public String name;
	public String longName;
	
	public int firstPhaseBallsToDraw;
	public int firstPhaseMaxBallNumber;
	
	public int bonusNumbers;
	
	public int secondPhaseBallsToDraw;
	public int secondPhaseMaxBallNumber;
	
	public boolean startFromZero;
	
	public LotteryParams(int ballToDraw, int maxBallNumber, int ballToDraw2, int maxBallNumber2, boolean fromZero) {
		this.firstPhaseBallsToDraw = ballToDraw;
		this.firstPhaseMaxBallNumber = maxBallNumber;
		this.bonusNumbers = 0;
		
		this.secondPhaseBallsToDraw = ballToDraw2;
		this.secondPhaseMaxBallNumber = maxBallNumber2;
		
		// startFromZero is set only when true; when false it keeps the default value false.
		if (fromZero) {
			startFromZero = true;
		}
	}
	
	public LotteryParams(String name, int ballToDraw, int maxBallNumber, int ballToDraw2, int maxBallNumber2, boolean fromZero) {
		this(ballToDraw, maxBallNumber, ballToDraw2, maxBallNumber2, fromZero);
		this.name = name;
	}
	
	public LotteryParams(int ballToDraw, int maxBallNumber, boolean fromZero) {
		this(ballToDraw, maxBallNumber, 0, 0, fromZero);
	}

	public int getFirstPhaseMaxBallNumberPrintText() {
		// With numbering from zero the largest printable ball is one less than the stored count,
		// for example 10 from zero prints 9 and 10 from one prints 10.
		return startFromZero ? firstPhaseMaxBallNumber - 1 : firstPhaseMaxBallNumber;
	}
	
	public int getSecondPhaseMaxBallNumberPrintText() {
		return startFromZero ? secondPhaseMaxBallNumber - 1 : secondPhaseMaxBallNumber;
	}
}
