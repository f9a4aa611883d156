package times.fun.animal.list;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import times.fun.animal.R;

/**
 * A popup of actions shown at a list row: an icon and a title per item, and a tap on an item runs
 * its listener. A touch outside the popup closes it.
 */
public class MyPopWindow {
	/** the animation style that grows the popup from the centre of its top edge */
	public static final int ANIM_GROW_FROM_CENTER = 4;

	private View anchor;
	private LayoutInflater inflater;
	private ViewGroup tracks;
	private PopupWindow window;
	private List<ActionItem> actionList = new ArrayList<ActionItem>();
	private int animStyle;

	public MyPopWindow(View anchor) {
		this.anchor = anchor;
		inflater = LayoutInflater.from(anchor.getContext());
		View root = inflater.inflate(R.layout.quickaction, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets the window see touches outside it and close.
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		actionList.add(item);
	}

	/** the live list of items; changes show after createActionList */
	public List<ActionItem> getActionList() {
		return actionList;
	}

	public void updateActionItem(int index, ActionItem item) {
		actionList.set(index, item);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	/** redraws the items of the popup from the action list */
	public void createActionList() {
		tracks.removeAllViews();
		for (ActionItem item : actionList) {
			View view = inflater.inflate(R.layout.quickaction_item, tracks, false);
			((ImageView) view.findViewById(R.id.quickaction_icon)).setImageDrawable(item.getIcon());
			((TextView) view.findViewById(R.id.quickaction_text)).setText(item.getTitle());
			view.setOnClickListener(item.getListener());
			tracks.addView(view);
		}
	}

	public void show() {
		createActionList();
		if (animStyle == ANIM_GROW_FROM_CENTER) {
			window.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
		}
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
