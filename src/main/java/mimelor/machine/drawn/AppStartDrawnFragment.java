/*
 * Shows the saved drawn-number records in a list with alternating row colors. Each row offers copy
 * to clipboard, send by email and delete, and an options item clears every record. The adapter is
 * created in onActivityCreated with no cursor. onResume opens a new DatabaseHelper, queries every
 * row and swaps the result into the adapter, and onPause closes the helper, so the menu handlers
 * rely on onResume having run first. After each delete or clear, the full query runs again and the
 * adapter's cursor is replaced. A plain tap on a row opens the same context menu as a long press.
 */
package mimelor.machine.drawn;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import mimelor.machine.AppStartActivity;
import mimelor.machine.DatabaseHelper;
import mimelor.machine.DrawnNumbersTable;
import mimelor.machine.R;
import mimelor.machine.WhatFragmentIsVisibleChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppStartDrawnFragment extends ListFragment {

    /**
     * The order matters: the view binder switches on these positions (0 id, 1 first phase, 2
     * second phase, 3 date, 4 name), and it reads the second phase at first phase + 1.
     */
    private static final String[] columns = new String[] { DrawnNumbersTable._ID, 
    	                                                   DrawnNumbersTable.FIRST_PHASE_NUMBERS, 
    	                                                   DrawnNumbersTable.SECOND_PHASE_NUMBERS,
    	                                                   DrawnNumbersTable.DRAW_DATE, 
    	                                                   DrawnNumbersTable.DRAWN_NAME};
    
    // phase2 view is a dummy: its binding does nothing, the second phase numbers
    // are rendered in the first phase view with a special color
    private static final int[] listElementViews = new int[] { R.id.drawnRowNumber, R.id.drawnWinNumbers,
    	                                                      R.id.drawnSecondPhaseWinNumbers , R.id.drawnDate, R.id.drawnName};

	/**
	 * Uses the default pattern of the current locale; this one static instance is shared by every
	 * row the binder formats.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat();
    private DatabaseHelper dbHelper;
	private Cursor cursor;
    private SimpleCursorAdapter cursorAdapter;
    private static final Logger log = LoggerFactory.getLogger(AppStartDrawnFragment.class);
	
    private static final short CLIPBOARD_CONTEXT_MENU_ID = 0;
    private static final short MESSAGE_CONTEXT_MENU_ID = 1;
	private static final short DELETE_CONTEXT_MENU_ID = 2;
    /**
     * Shares the value 2 with DELETE_CONTEXT_MENU_ID, but options items and context items reach
     * different handlers, so the two do not clash.
     */
    private static final short CLEAR_MENU_OPTION_ID = 2;

    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never called for
	        // this fragment.
	        setHasOptionsMenu(true);	 
	    }
	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // Called here rather than in onCreate because createCursorAdapter uses getListView,
	        // which needs the view to exist; cursor is still null here, and rows arrive in
	        // onResume.
	        createCursorAdapter();
	        setListAdapter(cursorAdapter);
	        registerForContextMenu(getListView());
	    }
	    
	    private void createCursorAdapter() {
	    	cursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.drawn_list_element, cursor, columns, listElementViews) {
	    		@Override
	    		public View getView(int position, View convertView, ViewGroup parent) {
	    			View view = super.getView(position, convertView, parent);
	    			// Rows alternate by position, so position 0 is yellow, 1 is blue, 2 is yellow,
	    			// and so on; the color is set on every call because convertView may be a
	    			// recycled row.
	    			if (position % 2 == 1) {
	    				view.setBackgroundColor(getActivity().getResources().getColor(R.color.blue2));
	    			} else { 
	    				view.setBackgroundColor(getActivity().getResources().getColor(R.color.yellow2));
	    			}
	    			return view;
	    		}
	    	}; 
	    	cursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
	
	    		@Override
	    		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	    			switch (columnIndex) {
	    			case 0:
	    				TextView rowNumberTv = (TextView) view;
	    				// Shows a 1-based counter from the cursor position rather than the stored
	    				// id, so position 0 reads "1.".
	    				rowNumberTv.setText((cursor.getPosition() + 1) + ".");
	    				return true;
	    				
	    			case 1:
	    				TextView numbersTV = (TextView) view;
	    				String numbers1 = cursor.getString(columnIndex);
	    				String numbers2 = cursor.getString(columnIndex + 1);
	    				// The raw strings are kept as the tag so getNumbersFromItemLayout can
	    				// rebuild plain text without the HTML markup.
	    				numbersTV.setTag(new String[] { numbers1, numbers2} );
	    				if (numbers2 != null) {
	    					// The second phase is appended after a space inside a red font tag;
	    					// when it is null, only the first phase is shown.
	    					numbers2 = " <font color='" + AppStartDrawnFragment.this.getResources().getColor(R.color.red) + "'>" + numbers2 + "</font>";
	    				} else {
	    					numbers2 = "";
	    				}
	    				numbersTV.setText(Html.fromHtml(numbers1 + numbers2));	    				
	    				return true;	
	    				
	    			case 2:
	    				// phase 2 numbers are already rendered together with phase 1
	    				return true;
	
	    			case 3:
	    				// The column holds milliseconds since the epoch.
	    				Date drawnDate = new Date(cursor.getLong(columnIndex));
	    				((TextView) view).setText(dateFormat.format(drawnDate));        	    		
	    				return true;
	    				
	    			case 4:
	    				// Returning false lets the adapter's default binding put the name text
	    				// into the view.
	    				return false;
	
	    			default:
	    				return false;
	    			}
	
	    		}
	    	});
	        
	    	ListView lv = getListView();
	    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	    		@Override
	    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			// A short tap reuses the context menu, so the same three actions appear as on
	    			// a long press.
	    			getActivity().openContextMenu(view);
	    		}
	    	});
	    	
	    }
	    
	    /**
	     * Depends on child 1 of the row layout being the numbers TextView tagged by the binder;
	     * yields "first - second", or only the first part when the second is null.
	     */
	    private String getNumbersFromItemLayout(View relativeLayout) {
	    	RelativeLayout layout = (RelativeLayout) relativeLayout;
	    	
	    	TextView numberrsTv = (TextView) layout.getChildAt(1);
	    	
	    	String[] numbsArray = (String[]) numberrsTv.getTag();

	    	return numbsArray[0] + (numbsArray[1] != null ? " - " + numbsArray[1] : "");
	    }
	    
	    private String getLotteryNameFromItemLayout(View relativeLayout) {
	    	RelativeLayout layout = (RelativeLayout) relativeLayout;
	    	// Child 4 of the row layout is expected to be the name TextView.
	    	TextView nameTv = (TextView) layout.getChildAt(4);
	    	return nameTv.getText().toString();
	    }
	    
	    @Override
	    public void onResume() {
	    	// A new helper is opened on each resume and closed in onPause, so every database call
	    	// below depends on the fragment being resumed.
	    	dbHelper = new DatabaseHelper(this.getActivity());
	        cursor = dbHelper.getAllDrawnNumbers(columns);
	        // changeCursor closes the cursor it replaces, so the query from an earlier resume is
	        // released.
	        cursorAdapter.changeCursor(cursor);  
	        super.onResume();
	    }
	    
	    @Override
	    public void onPause() {
	    	dbHelper.close();
	    	super.onPause();
	    }

	    @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    	super.onCreateOptionsMenu(menu, inflater);
	    	menu.add(Menu.NONE, CLEAR_MENU_OPTION_ID, 1, getString(R.string.clear_drawn_list))
	    	.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	    }
	    
	    @Override
	    public void onPrepareOptionsMenu(Menu menu) {
	    	
	    	// don't show menu when we are not visible (for instance swiped to first or third screen)

	    	WhatFragmentIsVisibleChecker whatFragmentIsVisibleChecker = (WhatFragmentIsVisibleChecker) this.getActivity();
	    	
	    	// The hosting activity must implement WhatFragmentIsVisibleChecker, or this cast
	    	// throws ClassCastException.
	    	boolean isFragmentVisible = whatFragmentIsVisibleChecker.isVisible(AppStartActivity.DRAWN_FRAGMENT_ID);
	    	
	    	if (isFragmentVisible) {
	    		// The activity's items come first, so the clear option is looked up by its id.
	    		menu.findItem(CLEAR_MENU_OPTION_ID).setVisible(true);
	    	} else {
	    		menu.findItem(CLEAR_MENU_OPTION_ID).setVisible(false);    		
	    	}
	    	super.onPrepareOptionsMenu(menu);
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	switch (item.getItemId()) {
	    	case CLEAR_MENU_OPTION_ID:
	    		// All rows are deleted first, then the query runs again, so the list shows the
	    		// now-empty table.
	    		dbHelper.deleteAllNumbers();
	    		cursor = dbHelper.getAllDrawnNumbers(columns);
	            cursorAdapter.changeCursor(cursor);
	            return true;            
	    	}
	    	return false;
	    }
	    
	    @Override
	    public void onCreateContextMenu(ContextMenu menu, View v,
	    	ContextMenu.ContextMenuInfo menuInfo) {
	    	if (v.getId() == getListView().getId()) {
	    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    		// The header shows the numbers stored under the row's database id, which the
	    		// adapter takes from the _ID column.
	    		String numbers = dbHelper.getNumbers(cursorAdapter.getItemId(info.position));
	    		menu.setHeaderTitle(numbers);
	    		menu.add(Menu.NONE, CLIPBOARD_CONTEXT_MENU_ID, Menu.NONE, getString(R.string.copy_numbers_to_clipboard));
	    		menu.add(Menu.NONE, MESSAGE_CONTEXT_MENU_ID, Menu.NONE, getString(R.string.write_message));
	    		menu.add(Menu.NONE, DELETE_CONTEXT_MENU_ID, Menu.NONE, getString(R.string.delete_numbers));
	    	}
	    	super.onCreateContextMenu(menu, v, menuInfo);
	    }
	    
	    @Override
	    public boolean onContextItemSelected(MenuItem item) {
	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    	// The id and numbers are read before the switch, so every action works on the same
	    	// row.
	    	long numbersId = cursorAdapter.getItemId(info.position);
	    	String numbers = dbHelper.getNumbers(numbersId);
	    	switch (item.getItemId()) {
	    	case MESSAGE_CONTEXT_MENU_ID: {
	    		Intent messageIntent = new Intent(Intent.ACTION_SEND);
	    		// This MIME type makes the chooser offer mail apps; when no app can handle it, the
	    		// catch below shows a toast instead of crashing.
	    		messageIntent.setType("message/rfc822"); 
	    		messageIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
	    		messageIntent.putExtra(android.content.Intent.EXTRA_TEXT, numbers);
	    		
	    		try {
	    			startActivity(Intent.createChooser(messageIntent, getString(R.string.send_email)));
	    		} catch (ActivityNotFoundException ex) {
	    			Toast.makeText(getActivity(), getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
	    		}
	    		break;
	    	}
	    	case CLIPBOARD_CONTEXT_MENU_ID: {
	    		ClipboardManager clipboard = (ClipboardManager)
	    				getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	    		clipboard.setText(numbers);
	    		Toast.makeText(getActivity(), getActivity().getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
	    		break;
	    	}
	    	case DELETE_CONTEXT_MENU_ID: {
	    		// After deleting one row, the full query runs again so the numbering and colors
	    		// are recomputed for the remaining rows.
	    		dbHelper.deleteNumbers(numbersId);
	    		cursor = dbHelper.getAllDrawnNumbers(columns);
	    		cursorAdapter.changeCursor(cursor);
	    	}
	    	}
	    	
	    	// Returns true for every item id, including ids that no case handles.
	    	return true;
	    }
}
