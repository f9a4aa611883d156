/*
 * Shows one music category (artists, albums, genres, folders or playlists), chosen by an integer
 * code in the launching intent, and opens RingdroidSelectActivity for the tapped row. Artist,
 * album and folder rows come from static lists that CategoryTask fills. If the task has not
 * finished yet, onCreate shows a progress dialog and runs the task, and CT_OnEnd later copies the
 * lists and calls initList. Genre and playlist rows come from managed MediaStore cursors, and
 * setViewValue fills each row's count with a per-row query. mCategoryCode, set in initList,
 * decides the adapter, the click extras and the binding.
 */
package times.fun.animal.lib;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import times.fun.animal.AdsView;
import times.fun.animal.R;
import times.fun.animal.utils.Util;

public class CategoryActivity extends Activity implements android.widget.AdapterView.OnItemClickListener, SimpleCursorAdapter.ViewBinder, CategoryTask.Listener
{
	private ListView mCategoryListView;
	/**
	 * Cursor-backed adapter for genres (43) and playlists (45). It is also the fallback used by
	 * setAdapter and onItemClick for any other code.
	 */
	private SimpleCursorAdapter mCategoryListAdapter;
	/**
	 * One SimpleAdapter per list-backed category: artists (41), albums (42) and folders (44), each
	 * built over the matching list below.
	 */
	private SimpleAdapter mCategoryListArtistAdapter;
	private SimpleAdapter mCategoryListAlbumAdapter;
	private SimpleAdapter mCategoryListFolderAdapter;
	private StringBuilder mTitleSuffix;

	/**
	 * References to CategoryTask's static lists. Each row is a map holding the name or "directory"
	 * key plus a "count" key.
	 */
	private ArrayList<HashMap<String,Object>> mArtistsList;
	private ArrayList<HashMap<String,Object>> mAlbumsList;
	private ArrayList<HashMap<String,Object>> mFoldersList;
	
	private String mPressedPlaylistName;
	/**
	 * Read from the intent extra "bundle_category_code" in initList, and passed on unchanged to
	 * the next activity in onItemClick.
	 */
	private int mCategoryCode;
	
	private CategoryTask mCategoryTask = null;
	
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		AdsView.createAdWhirl(this);

		title = (TextView) findViewById(R.id.title);
		mCategoryListView = (ListView)findViewById(R.id.lv_category);
		mCategoryListView.setOnItemClickListener(this);

		// bReady is static, so once any task run has finished in this process, later instances
		// reuse the lists without querying again.
		if(!CategoryTask.bReady) {
			showDialog(DIALOG_PROGRESS);
			// The task uses this activity as the Context for its queries, and its onPostExecute
			// calls CT_OnEnd, which dismisses the dialog opened just above.
			mCategoryTask = new CategoryTask(this);
			mCategoryTask.execute(this);
		}
		else {
			mArtistsList =CategoryTask.mArtistsList;
			mAlbumsList = CategoryTask.mAlbumsList;
			mFoldersList = CategoryTask.mFoldersList;
			initList();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("CategoryActivity", "onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Each code block sets the header text, a window-title suffix and an adapter, and the matching
	 * adapter is attached at the end. The code defaults to 40 when the extra is missing. With no
	 * extras at all, nothing is bound and the list stays empty.
	 */
	protected void initList() {
		Bundle extras = getIntent().getExtras();
		if  (extras != null){
			mCategoryCode = extras.getInt("bundle_category_code", 40);
			Log.e("CategoryActivity", "category is: " + mCategoryCode);

			Cursor categoryCursor = null;

			String artists = getResources().getString(R.string.menu_artists); 
			// 41: artists
			if (mCategoryCode == 41) {
				title.setText(Util.convertGBK(artists));
				// map column names to views
				String[] fromcols = new String[] { MediaStore.Audio.Artists.ARTIST, "count"};
				mTitleSuffix = new StringBuilder(" -> Artists");

				mCategoryListArtistAdapter = new SimpleAdapter(this, mArtistsList, R.layout.category_row, fromcols, new int[] {R.id.row_title, R.id.children_number});
				// The binder writes textRepresentation, the value's String form, so an Integer
				// count of 12 shows as "12".
				mCategoryListArtistAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					public boolean setViewValue(View view, Object data, String textRepresentation) {
						TextView tv = (TextView)view;
						tv.setText(textRepresentation);
						return true;
					}
				});
			}
			// 42: albums
			if (mCategoryCode == 42) {
				title.setText(Util.convertGBK(getString(R.string.menu_albums)));
				// map column names to views
				String[] fromcols = new String[] { MediaStore.Audio.Albums.ALBUM, "count"};
				mTitleSuffix = new StringBuilder(" -> Albums");

				mCategoryListAlbumAdapter = new SimpleAdapter(this, mAlbumsList, R.layout.category_row, fromcols, new int[] {R.id.row_title, R.id.children_number});
				mCategoryListAlbumAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					public boolean setViewValue(View view, Object data, String textRepresentation) {
						TextView tv = (TextView)view;
						tv.setText(textRepresentation);
						return true;
					}
				});
			}
			// 43: genres
			if (mCategoryCode == 43) {
				title.setText(Util.convertGBK(getString(R.string.menu_genres)));
				// Only genres with a non-empty name are shown, sorted by name. The _ID column
				// bound to children_number is replaced with a member count in setViewValue.
				StringBuilder where = new StringBuilder();
				where.append(MediaStore.Audio.Genres.NAME + " != ''");

				String whereclause = where.toString();
				String[] cols = new String[] {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
				categoryCursor = managedQuery(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, cols, whereclause, null, MediaStore.Audio.Genres.NAME);
				// map column names to views
				String[] fromcols = new String[] { MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID};
				mTitleSuffix = new StringBuilder(" -> Genres");

				mCategoryListAdapter = new SimpleCursorAdapter(this, R.layout.category_row, categoryCursor, fromcols, new int[] {R.id.row_title, R.id.children_number});
				mCategoryListAdapter.setViewBinder(this);
			}
			// 44: folders
			if (mCategoryCode == 44) {
				title.setText(Util.convertGBK(getString(R.string.menu_folder)));
				// map column names to views
				String[] fromcols = new String[] { "directory", "count"};
				mTitleSuffix = new StringBuilder(" -> Folders");

				mCategoryListFolderAdapter = new SimpleAdapter(this, mFoldersList, R.layout.category_row, fromcols, new int[] {R.id.row_title, R.id.children_number});
				mCategoryListFolderAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					public boolean setViewValue(View view, Object data, String textRepresentation) {
						TextView tv = (TextView)view;
						tv.setText(textRepresentation);
						return true;
					}
				});
			}
			
			// 45: playlists
			if (mCategoryCode == 45) {
				title.setText(Util.convertGBK(getString(R.string.menu_playlist)));
				StringBuilder where = new StringBuilder();
				where.append(MediaStore.Audio.Playlists.NAME + " != ''");

				String whereclause = where.toString();
				String[] cols = new String[] {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
				categoryCursor = managedQuery(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, whereclause, null, MediaStore.Audio.Playlists.NAME);
				// map column names to views
				String[] fromcols = new String[] { MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID};
				mTitleSuffix = new StringBuilder(" -> Playlists");

				mCategoryListAdapter = new SimpleCursorAdapter(this, R.layout.category_row, categoryCursor, fromcols, new int[] {R.id.row_title, R.id.children_number});
				mCategoryListAdapter.setViewBinder(this);
			}

			// Inserting an empty string leaves the suffix unchanged, so the window title becomes,
			// for example, " -> Genres".
			mTitleSuffix.insert(0, "");
			setTitle(Util.convertGBK(mTitleSuffix.toString()));
			
			// Only the genre and playlist branches produce a cursor; the list-backed categories
			// leave it null.
			if (categoryCursor != null)
				startManagingCursor(categoryCursor);
				 
			// Codes 41, 42 and 44 use the list adapters. Every other code uses the cursor adapter
			// built for 43 or 45.
			if (mCategoryCode == 41)
				mCategoryListView.setAdapter(mCategoryListArtistAdapter);
			else if (mCategoryCode == 42)
				mCategoryListView.setAdapter(mCategoryListAlbumAdapter);
			else if (mCategoryCode == 44)
				mCategoryListView.setAdapter(mCategoryListFolderAdapter);
			else
				mCategoryListView.setAdapter(mCategoryListAdapter);
		} 
	}

	/**
	 * For list-backed categories the row id sent is 0 and the title is the name or directory at
	 * the same list position. For cursor categories both values are read from the cursor row.
	 */
	public void onItemClick(android.widget.AdapterView<?> av, View v, int position, long id)
	{
		Intent intent = new Intent(this, RingdroidSelectActivity.class);

		int _id = 0;
		String title = null;

		if(mCategoryCode==41) {
			_id = 0;
			title = mArtistsList.get(position).get(MediaStore.Audio.Artists.ARTIST).toString();
		}
		else if(mCategoryCode==42) {
			_id = 0;
			title = mAlbumsList.get(position).get(MediaStore.Audio.Albums.ALBUM).toString();
		}
		else if(mCategoryCode==44) {
			_id = 0;
			title = mFoldersList.get(position).get("directory").toString();
		}
		else {
			// getItem returns the cursor moved to that position. Columns 0 and 1 are _ID and NAME
			// because of the projection order used in initList.
			_id = ((Cursor)mCategoryListAdapter.getItem(position)).getInt(0);
			title = ((Cursor)mCategoryListAdapter.getItem(position)).getString(1);
		}
		
		intent.putExtra("bundle_category_code", mCategoryCode);
		intent.putExtra("bundle_row_id", _id);
		intent.putExtra("bundle_row_title", title);
		startActivity(intent);
	}

	/**
	 * Returning true means the view was handled; false lets SimpleCursorAdapter do its default
	 * binding. The name branch sets the text and then falls through to false, so the default
	 * binding writes the same text again.
	 */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex)
	{
		TextView tv = (TextView)view;
		String[] cols = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM};

		if (mCategoryCode == 43) 
		{
			int _id = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
			if(_id == columnIndex) {
				StringBuilder where = new StringBuilder();
				// the id column shows the number of members of the genre
				Cursor cur = getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", Integer.valueOf(cursor.getInt(_id))), cols, where.toString(), null, null);
				int count = 0;
				if(cur != null) 
					count = cur.getCount();

				tv.setText(String.valueOf(count));
				
				if(cur != null) {
					cur.close();
					cur.deactivate();
				}
				return true;
			}

			int _name = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
			if(_name == columnIndex) {
				tv.setText(cursor.getString(_name));
			}
		}
		if (mCategoryCode == 45) 
		{
			int _id = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
			if(_id == columnIndex) {
				StringBuilder where = new StringBuilder();
				// the id column shows the number of members of the playlist
				Cursor cur = getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", Integer.valueOf(cursor.getInt(_id))), cols, where.toString(), null, null);
				int count = 0;
				if(cur != null) 
					count = cur.getCount();
				tv.setText(String.valueOf(count));
				
				if(cur != null) {
					cur.close();
					cur.deactivate();
				}
				return true;
			}

			int _name = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
			if(_name == columnIndex) {
				tv.setText(cursor.getString(_name));
			}
		}
		return false;
	}

	/**
	 * Dialog id shared by showDialog in onCreate, dismissDialog in CT_OnEnd and onCreateDialog.
	 */
	private final int DIALOG_PROGRESS = 0;

	@Override
	public void CT_OnBegin() {

	}

	@Override
	public void CT_OnCategoryReady() {

	}

	@Override
	public void CT_OnEnd(boolean bError) {
		dismissDialog(DIALOG_PROGRESS);
		
		mArtistsList = CategoryTask.mArtistsList;
		mAlbumsList = CategoryTask.mAlbumsList;
		mFoldersList = CategoryTask.mFoldersList;
		
		initList();
	}

	/**
	 * Only DIALOG_PROGRESS produces a dialog, an indeterminate progress dialog; any other id
	 * returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;

		switch (id) {
		case DIALOG_PROGRESS:
			dialog = ProgressDialog.show(this, "Category","Reading data...",true);
			break;
		default:
			break;
		}
		return dialog;
	}
}
