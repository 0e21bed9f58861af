package mimelor.machine;

import static android.provider.BaseColumns._ID;
import static mimelor.machine.DrawnNumbersTable.DEFAULT_SORT_ORDER;
import static mimelor.machine.DrawnNumbersTable.DRAWN_NAME;
import static mimelor.machine.DrawnNumbersTable.DRAW_DATE;
import static mimelor.machine.DrawnNumbersTable.FIRST_PHASE_NUMBERS;
import static mimelor.machine.DrawnNumbersTable.SECOND_PHASE_NUMBERS;
import static mimelor.machine.DrawnNumbersTable.TABLE_NAME;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "machine.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * The UNIQUE constraint rejects a second row with the same numbers and the same millisecond
	 * date, and insert then returns -1. SQLite treats NULLs as distinct, so rows without
	 * second-phase numbers never conflict.
	 */
	private static final String DRAWN_NUMBERS_TABLE_CREATE =
			"CREATE TABLE " + TABLE_NAME + " (" +
					_ID + " INTEGER PRIMARY KEY, " +
					DRAWN_NAME + " TEXT, " +
					FIRST_PHASE_NUMBERS + " TEXT, " +
					SECOND_PHASE_NUMBERS + " TEXT, "
					+ DRAW_DATE + " INTEGER, " +
					"UNIQUE (" + FIRST_PHASE_NUMBERS + ", " + SECOND_PHASE_NUMBERS +", " + DRAW_DATE + ")" +
					");";

	private static final String NUMBERS_SEPARATOR = ",";

	private static final Logger log = LoggerFactory.getLogger(DatabaseHelper.class);
	private static final SimpleDateFormat dBdateFormater = new SimpleDateFormat("dd-MM-yyyy HH:mm");

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Zapisuje wybrane numery do bazy.
	 *
	 * @param firstPhaseNumbers lista wybranych numerów
	 * @param date data losowania
	 * @return wiersz id wstawionego numeru
	 */
	public long insert(String drawnName, List<Integer> firstPhaseNumbers, List<Integer> secondPhaseNumbers, Date date) {
		ContentValues values = new ContentValues();
		values.put(DRAWN_NAME, drawnName);
		values.put(FIRST_PHASE_NUMBERS, createString(firstPhaseNumbers));
		// The second-phase column stays NULL when the list is null or empty; getNumbers relies on
		// that to leave out the " - " part.
		if (secondPhaseNumbers != null && secondPhaseNumbers.size() > 0) {
			values.put(SECOND_PHASE_NUMBERS, createString(secondPhaseNumbers));
		}
		values.put(DRAW_DATE, date.getTime());

		// Only this insert is synchronized on the helper; the deletes and queries take no lock.
		synchronized (this) {
			return getWritableDatabase().insert(TABLE_NAME, null, values);
		}
	}

	public void deleteAllNumbers() {
		SQLiteDatabase database = getWritableDatabase();
		database.delete(TABLE_NAME, null, null);
	}

	/**
	 * Zapisuje wybrane numery do bazy.
	 *
	 * @param numbers lista wybranych numerów
	 * @param date data losowania
	 * @return  wiersz id wstawionego numeru
	 */
	public long insert(String drawnName, List<Integer> numbers, Date date) {
		return insert(drawnName, numbers, null, date);
	}

	/**
	 * Tworzy string z listy wylosowanych liczb.
	 *
	 * @param intNumbers wylosowane liczby
	 * @return string z listy wylosowanych liczb
	 */
	private String createString(List<Integer> intNumbers) {
		// Joins with commas and drops the final one, e.g. [3, 7, 12] gives "3,7,12". The list must
		// not be empty, or deleteCharAt(-1) throws.
		StringBuilder numbers = new StringBuilder();

		for (Integer intNumber : intNumbers) {
			numbers.append(intNumber);
			numbers.append(NUMBERS_SEPARATOR);
		}
		numbers.deleteCharAt(numbers.length()-1);

		return numbers.toString();
	}

	/**
	 * Wyszukuje wszystkie wylosowane kombinacje liczb.
	 *
	 * @return cursor ze wszystkimi wylosowanymi liczbami
	 */
	public Cursor getAllDrawnNumbers(String[] projection) {
		return  getReadableDatabase().query(
				TABLE_NAME, // The table to query
				projection, // The columns to return
				null, // The columns for the WHERE clause
				null, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				DEFAULT_SORT_ORDER); // sort order
	}

	/**
	 * Wyszukuje wszystkie wylosowane kombinacje liczb z losowania o podanym id.
	 *
	 * @return string z wylosowanymi liczbami
	 */
	public String getNumbers(long drawnId) {
		SQLiteDatabase database = getReadableDatabase();

		Cursor c = database.query(
				TABLE_NAME, // The table to query
				new String[]{FIRST_PHASE_NUMBERS, SECOND_PHASE_NUMBERS}, // The columns to return
				_ID + "=?", // The columns for the WHERE clause
				new String[]{drawnId + ""}, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				null); // sort order


		String drawnNumbers = null;
		// Returns null when no row has this id, otherwise e.g. "3,7,12" or "3,7,12 - 4" when
		// second-phase numbers exist.
		if (c.moveToFirst()) {
			drawnNumbers = c.getString(0);
			if (c.getString(1) != null) {
				drawnNumbers += " - " + c.getString(1);
			}
		}

		c.close();
		return drawnNumbers;
	}

	public void deleteNumbers(long id) {
		SQLiteDatabase database = getWritableDatabase();
		database.delete(TABLE_NAME, _ID + "=?", new String[]{id + ""});
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DRAWN_NUMBERS_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}
}
