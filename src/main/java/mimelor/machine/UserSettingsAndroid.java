/*
 * Saves the app's last-used drawing choices in a private SharedPreferences file: the open tab, two
 * pairs of ball count and highest ball number, and a from-zero flag. Each getter returns a fixed
 * default when its key is absent. The constructor opens the file and then runs the version check,
 * which removes only the saved tab when the stored version is older than SETTINGS_VERSION_NUMBER,
 * so the other values survive an upgrade. The tab, first ball count, second max number and version
 * setters write with commit, which blocks until the write finishes; the rest use apply, which
 * returns before the write reaches disk.
 */
package mimelor.machine;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSettingsAndroid implements UserSettings {
	
	/**
	 * Raising this value makes the next construction forget the saved tab once, because the stored
	 * version is then below it.
	 */
	private static final int SETTINGS_VERSION_NUMBER = 8;
	
	private static final Logger log = LoggerFactory.getLogger(UserSettingsAndroid.class);
	
    private static final String SETTINGS_FILE = "machine.settings";
    private SharedPreferences sharedPrefs;
    
    private static final String LAST_OPENED_TAB = "lastTab";
    private static final String LAST_BALLS_TO_DRAW = "lastBallsToDraw";
    private static final String LAST_MAX_BALL_NUMBER = "lastMaxBallNumber";
    private static final String LAST_BALLS_TO_DRAW_2 = "lastBallsToDraw2";
    private static final String LAST_MAX_BALL_NUMBER_2 = "lastMaxBallNumber2";
    private static final String LAST_FROM_ZERO = "lastFromZero";
    private static final String SETTINGS_VERSION = "settingsVersion";
    
    public UserSettingsAndroid(Context context) {
        sharedPrefs = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        // Must run after sharedPrefs is assigned, because the check reads and writes through it.
        clearLastTabIfNewVersion();
    }
    
    private void clearLastTabIfNewVersion() {
    	// A fresh install has no version key, so getSettingsVersion returns 1, and 1 < 8 also
    	// takes this branch; removing a missing tab key does nothing, and version 8 is stored.
    	if (getSettingsVersion() < SETTINGS_VERSION_NUMBER) {
    		SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        	prefsEditor.remove(LAST_OPENED_TAB);
        	prefsEditor.commit();
    		// The new version is stored only after the removal is committed; without this step the
    		// tab would be cleared on every construction.
    		setSettingsVersion(SETTINGS_VERSION_NUMBER);
    	}
    }

    @Override
	public int getLastTabNr() {
        // With 0 as the default, the first tab is used when nothing is saved or the version check
        // has removed the key.
        return sharedPrefs.getInt(LAST_OPENED_TAB, 0);
    }

    @Override
	public void setLastTabNr(int lastTabNr) {
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putInt(LAST_OPENED_TAB, lastTabNr);
        prefsEditor.commit();
    }
    
    @Override
	public int getLastBallsToDraw() {
        // The default is 6 balls, paired with the default highest number of 49 in
        // getLastMaxBallNumber.
        return sharedPrefs.getInt(LAST_BALLS_TO_DRAW, 6);
    }

    @Override
	public void setLastBallsToDraw(int ballsToDraw) {
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putInt(LAST_BALLS_TO_DRAW, ballsToDraw);
        prefsEditor.commit();
    }

    @Override
	public int getLastMaxBallNumber() {
        return sharedPrefs.getInt(LAST_MAX_BALL_NUMBER, 49);
    }

    @Override
	public void setLastMaxBallNumber(int maxBallNumber) {
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putInt(LAST_MAX_BALL_NUMBER, maxBallNumber);
        // apply returns at once, so a read right after this call still sees the new value in
        // memory, but the disk write may not have happened yet.
        prefsEditor.apply();
    }
    
    @Override
	public int getLastBallsToDraw2() {
        // The second phase defaults to 1 ball out of 42.
        return sharedPrefs.getInt(LAST_BALLS_TO_DRAW_2, 1);
    }

    @Override
	public void setLastBallsToDraw2(int ballsToDraw) {
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putInt(LAST_BALLS_TO_DRAW_2, ballsToDraw);
        prefsEditor.apply();
    }
    
    @Override
	public void setLastFromZero(boolean lastFromZero) {
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putBoolean(LAST_FROM_ZERO, lastFromZero);
        prefsEditor.apply();
    }
    
    @Override
	public boolean getLastFromZero() {
        // A missing key reads as false, so numbering starts at one unless the user chose
        // otherwise.
        return sharedPrefs.getBoolean(LAST_FROM_ZERO, false);
    }
    
    @Override
	public int getLastMaxBallNumber2() {
        return sharedPrefs.getInt(LAST_MAX_BALL_NUMBER_2, 42);
    }

    @Override
	public void setLastMaxBallNumber2(int maxBallNumber) {
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putInt(LAST_MAX_BALL_NUMBER_2, maxBallNumber);
        prefsEditor.commit();
    }
    
    @Override
	public int getSettingsVersion() {
        // 1 stands for a file that has never had a version written, which keeps it below
        // SETTINGS_VERSION_NUMBER.
        return sharedPrefs.getInt(SETTINGS_VERSION, 1);
    }
    
    @Override
	public void setSettingsVersion(int settingVersion) {
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putInt(SETTINGS_VERSION, settingVersion);
        prefsEditor.commit();
    }
    
}
