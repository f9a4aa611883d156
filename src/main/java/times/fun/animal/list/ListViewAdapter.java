/*
 * Builds one list row per map in list, taking the image and title from the map. The enjoy marker
 * comes from the board's Sample at the same position. The play/stop icon is read from the
 * activity's oldPosition and IsPlaying. The activity changes those fields and then calls
 * ShowButton, which redraws the rows.
 */
package times.fun.animal.list;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import times.fun.animal.R;

public  class ListViewAdapter extends BaseAdapter  {
	Sample mSample;

    private LayoutInflater mInflater;
    private List<HashMap<String, Object>> list;
    private MyRingActivity context;
    final Soundboard board;
    MediaPlayer.OnCompletionListener listener;

    boolean IsStore;
   
	 public ListViewAdapter(MyRingActivity context,List<HashMap<String, Object>> list,Soundboard board){
		 this.context=context;
		 this.mInflater = LayoutInflater.from(context);
		 this.list=list;
		 this.board=board;
	 }
	public int getCount() {
		return list.size();
	}
	/**
	 * Returns the position itself, not the row's map.
	 */
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			this.mInflater.inflate(R.layout.item, null);
		}
		// A new row is inflated on every call, whatever convertView held.
		convertView = mInflater.inflate(R.layout.item, null);
		final HashMap<String, Object> map = list.get(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.ItemImage);
		imageView.setImageResource((Integer) map.get("ItemImage"));
		final TextView  textView = (TextView) convertView
		.findViewById(R.id.ItemTitle);
		textView.setText((String) map.get("ItemTitle"));
		final ImageView  imageEnjoy = (ImageView) convertView
		.findViewById(R.id.ItemEnjoy);
		// Indexes the board by list position, so the board's samples must be in the same order as
		// list and at least as many.
		Sample sample=board.getSamples().get(position);
		if (sample.IsLoving){
			imageEnjoy.setVisibility(View.VISIBLE);
		}else{
			imageEnjoy.setVisibility(View.INVISIBLE);
		}
		
         	final ImageView imageMedia = (ImageView) convertView
         	.findViewById(R.id.ItemButton);
         	// Only the row at oldPosition shows stop, and only while IsPlaying is true; every
         	// other row shows start. For example, with oldPosition 2 and IsPlaying true, row 2
         	// shows stop.
         	if((position==context.oldPosition) && (context.IsPlaying==true)){
         		imageMedia.setImageResource(R.drawable.stop);
         	}else if( (position==context.oldPosition) && (context.IsPlaying==false)){
         		imageMedia.setImageResource(R.drawable.start);
         	}else {
         		imageMedia.setImageResource(R.drawable.start);
         	}
         
    return convertView;
 }
	 /** refresh the list so the play/stop buttons show the current state */
    public void ShowButton(View v, int position) {
		// Ignores v and position; the redraw makes getView reread the activity's state for each
		// visible row.
		notifyDataSetChanged();  	  
    } 
   
    	
    }
