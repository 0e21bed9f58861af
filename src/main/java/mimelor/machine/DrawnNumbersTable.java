/*
 * Names of the columns and the sort order for the table of saved draws.
 */
package mimelor.machine;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns supplies the _ID row key column.
 */
public class DrawnNumbersTable implements BaseColumns {

	public static final String TABLE_NAME = "drawn_numbers";
	public static final String DRAWN_NAME = "drawn_name";
	public static final String FIRST_PHASE_NUMBERS = "first_phase_numbers";
	public static final String SECOND_PHASE_NUMBERS = "second_phase_numbers";
	public static final String DRAW_DATE = "draw_date";

	/**
	 * Newest draws come first.
	 */
	public static final String DEFAULT_SORT_ORDER = DRAW_DATE + " DESC";

	// Prevents the DrawnNumbersTable class from being instantiated.
	private DrawnNumbersTable() {
	}
}
