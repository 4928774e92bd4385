/*
 * Lists saved history entries: onCreate queries _ID, TimeStamp and Match sorted by TimeStamp,
 * hands the cursor to the activity to manage, and binds each row through an adapter whose binder
 * turns the Match value into display text via History.
 */
package jp.co.lansalix.scratch;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import jp.co.lansalix.scratch.database.History;
import jp.co.lansalix.scratch.database.HistoryDataAccess;

public class HistoryActivity extends Activity {

	private static class HistorySimpleCursorAdapter extends SimpleCursorAdapter {
		public HistorySimpleCursorAdapter(final Context context, final int layout, final Cursor c, final String[] from,
				final int[] to) {
			super(context, layout, c, from, to);
			super.setViewBinder(new HistoryViewBinder());
		}

		/**
		 * Turns each cursor column into text for its row view.
		 */
		private static class HistoryViewBinder implements SimpleCursorAdapter.ViewBinder {
			@Override
			public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {
				// columnIndex is the column's position in the query cursor, so cases 1 and 2
				// follow the projection order _ID, TimeStamp, Match; reordering that projection
				// shifts which case runs.
				switch (columnIndex) {
				case 1: // TimeStamp
					TextView t = (TextView) view;
					t.setText(cursor.getString(columnIndex));
					break;
				case 2: // Match
					// Match is read as a string and parsed; a value like "3" becomes 3 before
					// History maps it to text.
					int match = Integer.valueOf(cursor.getString(columnIndex));
					TextView tv = (TextView) view;
					tv.setText(History.getMatchNumbertoMatchString(match));
					break;
				default:
					// False tells SimpleCursorAdapter to bind this column itself.
					return false;
				}
				return true;
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.historylayout);

		// SimpleCursorAdapter needs the _id column in the cursor even though no view shows it.
		String[] projection = { BaseColumns._ID, "TimeStamp", "Match" };
		Cursor cursor = HistoryDataAccess.instance().query(projection, null, null, null, null,
				"TimeStamp", null);
		// The activity now handles the cursor's lifecycle.
		startManagingCursor(cursor);

		String[] from = new String[] { "TimeStamp", "Match" };
		int[] to = new int[] { R.id.timestamp, R.id.match };
		HistorySimpleCursorAdapter adapter = new HistorySimpleCursorAdapter(this, R.layout.historylayout_row, cursor,
				from, to);
		ListView listView = (ListView) findViewById(R.id.hist_view);
		listView.setAdapter(adapter);
	}
}
