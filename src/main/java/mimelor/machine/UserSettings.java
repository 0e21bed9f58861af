/*
 * Pairs a getter with a setter for each remembered value, plus a settings version number. The
 * interface holds no state, so storage and defaults depend on the implementing class.
 */
package mimelor.machine;

/**
 * The last-used draw settings and the tab that was open.
 */
public interface UserSettings {

	int getLastTabNr();

	void setLastTabNr(int lastTabNr);

	int getLastBallsToDraw();

	void setLastBallsToDraw(int ballsToDraw);

	int getLastMaxBallNumber();

	void setLastMaxBallNumber(int maxBallNumber);

	int getLastBallsToDraw2();

	void setLastBallsToDraw2(int ballsToDraw);

	void setLastFromZero(boolean lastFromZero);

	boolean getLastFromZero();

	int getLastMaxBallNumber2();

	void setLastMaxBallNumber2(int maxBallNumber);

	int getSettingsVersion();

	void setSettingsVersion(int settingVersion);
}
