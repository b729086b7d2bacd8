/*
 * Lists the rows of the games table, showing the white player, black player, date and result
 * columns through the db_row layout. The database is opened readable in onStart and closed in
 * onStop, so the list can only be rebuilt between those two calls. Tapping a row passes its row id
 * to MainActivity.loadGameFromDB.
 */
package com.veldavia.reversi;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class DBFragment extends Fragment
{
	private SQLiteDatabase db;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_db, container, false);
	}

	public void onStart()
	{
		super.onStart();
		ReversiDBHelper dbHelper = new ReversiDBHelper(getActivity().getApplicationContext());
		db = dbHelper.getReadableDatabase();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		db.close();
	}

	@Override
    public void onResume() {
        super.onResume();
        updateListView();
    }

	/**
	 * MainActivity hides this fragment and shows it again without resuming it, so the list is
	 * filled anew each time it is shown.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden)
			updateListView();
	}

	private void updateListView()
	{
		String fields[] =  new String[] {"games_white_player", "games_black_player", "games_date", "games_result"};
		// Distinct query over every column of games; SimpleCursorAdapter needs the cursor to carry
		// an _id column.
		Cursor values = db.query(true, "games", null,
			null, null,
			null, null, null, null);
		
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.db_row,
			values, fields, new int[] {R.id.white_player_column,R.id.black_player_column,R.id.date_column,R.id.result_column}, 0);
		ListView listView = (ListView)getActivity().findViewById(R.id.list_view);
		// The old adapter's cursor is closed before the new adapter replaces it, so repeated
		// refreshes do not leave cursors open.
		if (listView.getAdapter() != null)
			((SimpleCursorAdapter)listView.getAdapter()).getCursor().close();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// row_id is the adapter's item id, taken from the cursor's _id column.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long row_id)
			{
				((MainActivity)getActivity()).loadGameFromDB(row_id);
			}
		});

		listView.setAdapter(adapter);

	}
}
