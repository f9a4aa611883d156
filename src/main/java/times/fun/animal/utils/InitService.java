/*
 * Collects resource ids by reflection as soon as it is constructed. Every readable public field of
 * R.raw is added to resourceIds, and only the R.drawable fields whose names start with "sb" are
 * added to drawableIds. Both lists keep the order that getFields returns, and callers pair them by
 * index. A field that cannot be read is logged and skipped.
 */
package times.fun.animal.utils;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;

import times.fun.animal.R;
import times.fun.animal.list.MyRingActivity;

public class InitService {
	
	Context mContext;
	
	public ArrayList<Integer> resourceIds;
	/**
	 * This is scratch space for the loop and keeps only the last raw id read.
	 */
	int resourceValue;
	ArrayList<Integer> drawableIds;
	int drawableValue;

	public InitService(MyRingActivity context) {
		mContext = context;
		allRaw(R.raw.class);
		allDrawable(R.drawable.class);
	}

	private void allDrawable(Class<?> classDrawable) {
		drawableIds = new ArrayList<Integer>();
		for(Field f:classDrawable.getFields()){
			try {
				// Static resource fields are read with a null receiver.
				drawableValue = f.getInt(null);
				if(f.getName().startsWith("sb")){
					drawableIds.add(drawableValue);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
	}

	private void allRaw(Class<?> classRaw) throws IllegalArgumentException {
		resourceIds = new ArrayList<Integer>();
		for(Field f:classRaw.getFields()){
			try {
				resourceValue = f.getInt(null);
				resourceIds.add(resourceValue);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
