/*
 * Builds a soundboard from InitService's lists: the i-th raw resource is paired with the i-th "sb"
 * drawable and titled "Ringtones" followed by i+1, which gives Ringtones1, Ringtones2 and so on.
 */
package times.fun.animal.utils;

import android.content.Context;

import times.fun.animal.list.MyRingActivity;
import times.fun.animal.list.Soundboard;

public class resSoundboard extends Soundboard {

	MyRingActivity mContext;
	InitService mInitService;

	public resSoundboard(Context context) {
		super("Arfenhouse");
		mContext = (MyRingActivity) context;
		mInitService = new InitService(mContext);
		initialize();
	}

	private void initialize() {
		// The loop runs over every raw resource and indexes drawableIds with the same index.
		for (int i = 0; i < mInitService.resourceIds.size(); i++) {
			addSample(mInitService.drawableIds.get(i), "Ringtones" + (i + 1), 0, mInitService.resourceIds.get(i));
		}
	}

}
