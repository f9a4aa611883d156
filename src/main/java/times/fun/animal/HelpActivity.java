/*
 * Shows a help list of six image-and-text rows over the app background, with a header above and an
 * ad footer below. getData builds one map per row, with "img" holding a drawable id and "info" a
 * resolved string. A SimpleAdapter binds those two keys to the row views of help_item.
 */
package times.fun.animal;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends ListActivity {
	Map<String, Object> map1;
	Map<String, Object> map2;
	Map<String, Object> map3;
	Map<String, Object> map4;
	Map<String, Object> map5;
	Map<String, Object> map6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to come before getListView, which installs the list layout; asking for a window
		// feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getListView().setBackgroundResource(R.drawable.bg);
		// A transparent cache color hint keeps the list from painting a solid color over the
		// background while scrolling.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		SimpleAdapter adapter;
		List<Map<String, Object>> list = getData();
		LayoutInflater inflater = getLayoutInflater();
		getListView().addHeaderView(inflater.inflate(R.layout.header, null));
		getListView().addFooterView(inflater.inflate(R.layout.help_ads, null));
		// The from and to arrays pair by position: "img" fills ItemView and "info" fills ItemText.
		adapter = new SimpleAdapter(this, list, R.layout.help_item, new String[] { "img", "info" },
				new int[] { R.id.ItemView, R.id.ItemText });

		AdsView.createAdWhirl(HelpActivity.this);

		setListAdapter(adapter);
	}

	/**
	 * Rows appear in the order they are added: record, origin, library, ring, about, more.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		map1 = new HashMap<String, Object>();

		map1.put("img", R.drawable.record);
		map1.put("info", getResources().getString(R.string.help_record));
		list.add(map1);

		map2 = new HashMap<String, Object>();

		map2.put("img", R.drawable.origin_help);
		map2.put("info", getResources().getString(R.string.help_origin));
		list.add(map2);

		map3 = new HashMap<String, Object>();

		map3.put("img", R.drawable.lib);
		map3.put("info", getResources().getString(R.string.help_lib));
		list.add(map3);

		map4 = new HashMap<String, Object>();

		map4.put("img", R.drawable.ring);
		map4.put("info", getResources().getString(R.string.help_ring));
		list.add(map4);

		map5 = new HashMap<String, Object>();

		map5.put("img", R.drawable.about);
		map5.put("info", getResources().getString(R.string.help_about));
		list.add(map5);

		map6 = new HashMap<String, Object>();

		map6.put("img", R.drawable.more);
		map6.put("info", getResources().getString(R.string.help_more));
		list.add(map6);

		return list;
	}
}
