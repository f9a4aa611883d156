/*
 * Pairs each image with the title at the same index into map rows for a SimpleAdapter, whose "img"
 * and "title" keys fill each grid cell's icon and text. onItemClick turns the tapped cell's
 * position into the category code extra that the list screens read.
 */
package times.fun.animal.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import times.fun.animal.R;

/**
 * The music library: a cell per category. All songs opens the song list (code 40); artists,
 * albums, genres, folders and playlists (41 to 45) open CategoryActivity.
 */
public class LibraryActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * IMAGES and TITLES must keep the same length and order, because the loop runs over IMAGES and
	 * reads TITLES at the same index.
	 */
	private static final int[] IMAGES = { R.drawable.list_allsong, R.drawable.list_artist, R.drawable.list_album,
			R.drawable.list_genre, R.drawable.list_folder, R.drawable.list_playlist };
	private static final int[] TITLES = { R.string.allsong, R.string.artists, R.string.albums, R.string.genres,
			R.string.folders, R.string.playlists };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);
		setTitle(R.string.lib_title);

		List<Map<String, Object>> cells = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < IMAGES.length; i++) {
			Map<String, Object> cell = new HashMap<String, Object>();
			cell.put("img", IMAGES[i]);
			cell.put("title", getString(TITLES[i]));
			cells.add(cell);
		}
		GridView grid = (GridView) findViewById(R.id.gv_library);
		grid.setAdapter(new SimpleAdapter(this, cells, R.layout.grid_item, new String[] { "img", "title" },
				new int[] { R.id.gridItem_imgView, R.id.grid_title }));
		grid.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the all-songs cell, so it alone goes straight to the song list.
		Intent intent = new Intent(this, position == 0 ? RingdroidSelectActivity.class : CategoryActivity.class);
		// e.g. the albums cell at position 2 sends code 42 under the key RingdroidSelectActivity
		// reads.
		intent.putExtra("bundle_category_code", 40 + position);
		startActivity(intent);
	}
}
