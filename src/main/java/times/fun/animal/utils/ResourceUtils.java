/*
 * Looks up views by id in a MainActivity; the constructor casts its Context, so passing any other
 * Context throws ClassCastException.
 */
package times.fun.animal.utils;

import android.content.Context;
import android.view.View;

import times.fun.animal.MainActivity;

/**
 * 
 * 初始化工具类
 *
 */
public class ResourceUtils {
	
	MainActivity mContext;

	public ResourceUtils(Context context) {
		mContext = (MainActivity) context;
	}

	public View init(int resource) {
		return mContext.findViewById(resource);
	}

}
