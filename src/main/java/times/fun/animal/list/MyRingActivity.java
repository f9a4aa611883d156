package times.fun.animal.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import times.fun.animal.AdsView;
import times.fun.animal.ChooseContactActivity;
import times.fun.animal.R;
import times.fun.animal.lib.MyRingtone;
import times.fun.animal.utils.Util;
import times.fun.animal.utils.resSoundboard;

/**
 * Main listtone to display a default listtone list 
 * also whether the tone is liked by user or not
 * you can play the listtone by pressing it 
 * 
 */
public class MyRingActivity extends Activity{

    /** List used for displaying listtone  */
   public List<HashMap<String, Object>> listItem;
   ListView listView;
   /** Adapter used for listtone */
   private ListViewAdapter adapter;
   /** the ringtone resources */
   private resSoundboard board;
 /** file management for listtone */
   public Properties titleProperties;
/** file management for listtone */
   public Properties ringProperties;
   /** used to play ringtone music */
   private MediaPlayer player;
   MediaPlayer.OnCompletionListener listener;
   /** pop-up window showed for user when press ringtone */
   MyPopWindow popupWindow;
   /** view of listview */
	View mView;
	/** position of listview for specific listtone */
	public int mPosition;
	Util mUtils;
	int oldPosition = -1;
	boolean IsPlaying = false;
	 Dialog m_Dialog;
   /**  default settings of listtone as alarm */
	ActionItem alarmItem;
	/**  default settings of listtone as notification */
	ActionItem notifItem;
	/**  default settings of listtone for user's contact */
	ActionItem contactItem;
	/**  default settings of listtone as default ringtone */
	ActionItem ringtoneItem;
	/**  default settings of listtone to remove from list */
	ActionItem removeItem;
	/**  default settings of listtone to mark as like */
	ActionItem enjoyItem;
   /** Called when the activity is first loaded */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_main);
        AdsView.createAdWhirl(this);
        mUtils=new Util(this);
        listView=(ListView)findViewById(R.id.listview_ringtones);
        listItem=new ArrayList<HashMap<String,Object>>();
        
	    // Rows are built in board order, so a list position is also an index into
	    // board.getSamples() and a key in both properties files.
	    board = new resSoundboard(this);
        List<Sample> samples = board.getSamples();
        
        /** put all the local source into list view  */
        for (Sample sample : samples) {
        	HashMap<String, Object> map=new HashMap<String,Object>();
            map.put("ItemImage",sample.getImageId());
            map.put("ItemTitle", sample.getText());
            map.put("ItemButton", sample.getResId());
            map.put("ItemEnjoy", sample.getEnjoyId());
            listItem.add(map);
        }
        adapter = new ListViewAdapter(this,listItem,board);
        listView.setAdapter(adapter);

        /** long item Listener for popup window*/
        listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position,long id) {
				itemLongClick(v,position);
				return true;
			}
        });
        
        /** short item Listener*/
		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						ItemClick(v,position);
					}
				});
		
        // title.properties maps a list position to the name of an enjoyed tone. If it cannot be
        // read, for example on first run, the error is printed and titleProperties stays empty.
        titleProperties = new Properties(); 
        File f=new File(getApplication().getFilesDir().toString()+"/"+"title.properties");
        try (InputStream in = new FileInputStream(f)) {
        	titleProperties.load(in);
       }
        catch (Exception e) {
			e.printStackTrace();
		}

        // initFile must run after the adapter is set, because it calls
        // adapter.notifyDataSetChanged for enjoyed rows.
        initAction();
		initFile();
    }
    
    /**
     * show the action popup for the long-pressed listtone
     **/
    public void itemLongClick(View v,int position){
    	// The chosen row is kept in mPosition, and the popup handlers read it when tapped, not
    	// when they are added.
    	mView = v;
		mPosition = position;
    	popupWindow = new MyPopWindow(v); 
		popupWindow.addActionItem(alarmItem);
		popupWindow.addActionItem(notifItem);
		popupWindow.addActionItem(contactItem);
		popupWindow.addActionItem(ringtoneItem);
		popupWindow.addActionItem(removeItem);
    	// The enjoy toggle is added last, because the enjoy handler replaces the item at
    	// getActionList().size()-1.
    	if(board.getSamples().get(mPosition).IsLoving==true){
    	ActionItem newItem = new ActionItem();
		newItem.setTitle("Remove Enjoy");
		newItem.setIcon(getResources().getDrawable(R.drawable.enjoy));
		popupWindow.addActionItem(newItem);
		newItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    // Clears this position in both files: the name leaves title.properties, and the flag
		    // in ring.properties becomes "false", which setState saves.
		    titleProperties.remove(String.valueOf(mPosition));
		    try (OutputStream out = openFileOutput("title.properties", MODE_PRIVATE)) {
				// Storing rewrites the whole file from the current entries of titleProperties.
				titleProperties.store(out, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
			board.getSamples().get(mPosition).setLoving(false);
			ringProperties.setProperty(String.valueOf(mPosition), "false");
			setState();
			
		    // Also drops the MyRingtone row whose _data matches this tone's output path.
		    String path= mUtils.outPath(board.getSamples().get(mPosition));
				getContentResolver().delete(MyRingtone.CONTENT_URI,
							"_data="  + DatabaseUtils.sqlEscapeString(path), null);

		   adapter.notifyDataSetChanged();	
		   popupWindow.dismiss();
			}
		});
		}else{
		popupWindow.addActionItem(enjoyItem);
		}
		popupWindow.setAnimStyle(MyPopWindow.ANIM_GROW_FROM_CENTER);
		popupWindow.show();
    }
    
    /** init the pop Window after user press long in list view */
   private void initAction(){
	    alarmItem = new ActionItem();
		alarmItem.setTitle("Default Alarm");
		alarmItem.setIcon(getResources().getDrawable(R.drawable.alarm));
		alarmItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sample sm=init();
				setAsAlarm(sm);
			}
		});
		
		notifItem = new ActionItem();
		notifItem.setTitle("Default Notification");
		notifItem.setIcon(getResources().getDrawable(R.drawable.notification));
		notifItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sample sm=init();
				setAsNotification(sm);
			}
		});
		
			contactItem = new ActionItem();
			contactItem.setTitle("Assign to Contact");
			contactItem.setIcon(getResources().getDrawable(R.drawable.customringtone));
			contactItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Sample sm=init();
					assignRingtone(sm);
				}
			});
		
		ringtoneItem = new ActionItem();
		ringtoneItem.setTitle("Default Ringtone");
		ringtoneItem.setIcon(getResources().getDrawable(R.drawable.ringtone));
		ringtoneItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sample sm=init();
				setAsDefaultRingtone(sm);
			}
		});
		
		removeItem = new ActionItem();
		removeItem.setTitle("Delete Ringtone");
		removeItem.setIcon(getResources().getDrawable(R.drawable.remove));
		removeItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sample sm=init();
				deleteRingtone(sm);
			}
		});

		enjoyItem = new ActionItem();
		enjoyItem.setTitle("Enjoy Ringtones");
		enjoyItem.setIcon(getResources().getDrawable(R.drawable.enjoy));
		enjoyItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This is a toggle. In both branches the last popup item is swapped for the
				// opposite action and the list is redrawn.
				if(board.getSamples().get(mPosition).isLoving()){
					board.getSamples().get(mPosition).setLoving(false);
			        ringProperties.setProperty(String.valueOf(mPosition), "false");
					setState();

					ActionItem enjoyItem = new ActionItem();
					enjoyItem.setTitle("Enjoy Ringtones");
					enjoyItem.setIcon(getResources().getDrawable(R.drawable.enjoy));
					enjoyItem.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							board.getSamples().get(mPosition).setLoving(true);
					        ringProperties.setProperty(String.valueOf(mPosition), "true");
							adapter.notifyDataSetChanged();	
							popupWindow.dismiss();
						}
					});
					popupWindow.updateActionItem(popupWindow.getActionList().size()-1,enjoyItem);
	                popupWindow.createActionList();

					adapter.notifyDataSetChanged();	
				}else{
					// Enjoying a tone records its name, saves the flag, makes it the default
					// ringtone and registers it in MyRingtone.
					String name=board.getSamples().get(mPosition).getName();
				    titleProperties.setProperty(String.valueOf(mPosition), name);

				    try (OutputStream out = openFileOutput("title.properties", MODE_PRIVATE)) {
						titleProperties.store(out, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				    
					board.getSamples().get(mPosition).setLoving(true);
			        ringProperties.setProperty(String.valueOf(mPosition), "true");
					setState();
					ActionItem newItem = new ActionItem();
					newItem.setTitle("Remove Enjoy");
					newItem.setIcon(getResources().getDrawable(R.drawable.enjoy));
					
					popupWindow.updateActionItem(popupWindow.getActionList().size()-1,newItem);
	                popupWindow.createActionList();
	                
					mUtils.setAsDefaultRingtone(board.getSamples().get(mPosition));

				    String path= mUtils.outPath(board.getSamples().get(mPosition));
				    // Titles are 1-based, so position 0 is saved as "Ringtones1".
				    String title = "Ringtones" + (mPosition + 1);
				    savingRingtone(title, path);

					popupWindow.dismiss();
					adapter.notifyDataSetChanged();	
				}

			}
		});
    }
	protected void saveName(String str, String name) {
		
		
	}
	/**
	 * Registers the file at path in the external audio MediaStore, then inserts or updates the
	 * MyRingtone row with the same _data.
	 */
	protected void savingRingtone(String title, String path) {
        
		File newFile = new File(path);          //new built file            
		long filesize = newFile.length();
		String mimeType = "audio/mpeg";         //the type of the file to be saved
		String artist = "" + getResources().getText(R.string.artist_name);

		ContentValues values = new ContentValues();  //relate information with the value set
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.SIZE, filesize);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
        // ContentResolver.insert can return null, and setResult below passes this uri as it is.
        Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        ContentValues ringtoneValues = new ContentValues();
        ringtoneValues.put("uri", "");
        ringtoneValues.put("_data", path);
        ringtoneValues.put("mimetype", mimeType);
        ringtoneValues.put("lastmod", "");
        ringtoneValues.put("artist", artist);
        ringtoneValues.put("album", "Ringtone");
        ringtoneValues.put("lyric", "");
        ringtoneValues.put("title", title);
        // sqlEscapeString quotes the path so it can sit in the selection as a literal.
        Cursor cursor = getContentResolver().query(MyRingtone.CONTENT_URI, null, "_data="  + DatabaseUtils.sqlEscapeString(path), null, null);
        
        // An empty cursor means no row has this path yet. A match is updated in place, so one path
        // keeps one row. A null cursor writes nothing.
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
                getContentResolver().insert(MyRingtone.CONTENT_URI, ringtoneValues);
                Log.e("RingdroidEditActivity", "insert into MyRingtones: " + path);
            } else {
            	cursor.close();
                getContentResolver().update(MyRingtone.CONTENT_URI, ringtoneValues, "_data="  + DatabaseUtils.sqlEscapeString(path), null);
                Log.e("RingdroidEditActivity", "update MyRingtones with: " + path);
            }
        }
        
		setResult(RESULT_OK, new Intent().setData(newUri));            
            
            
	}
	/**
     * press to play the listtone, or to stop it when it is already playing
     */

    private void ItemClick(View v,int position){
    	// A new row starts playing, and the same row toggles between stop and play. For example,
    	// with row 5 playing, tapping row 2 plays row 2, and tapping row 2 again stops it.
    	// oldPosition starts at -1, so the first tap always plays.
    	Sample sample=board.getSamples().get(position);
    	if (sample != null && oldPosition != position) {
    		IsPlaying = true;
			this.adapter.ShowButton(v, position);
			play(sample);
		} else if (sample != null && oldPosition == position) {
			if (IsPlaying == true) {
				IsPlaying = false;
				this.adapter.ShowButton(v, position);
				stop();
			} else {
				IsPlaying = true;
				this.adapter.ShowButton(v, position);
				play(sample);
			}
		}	
		oldPosition = position;
    }
    /** init file information stored in mobile devices */
    private void initFile(){
        // ring.properties maps each list position to "true" or "false" for the enjoy flag.
        ringProperties = new Properties();
        File f=new File(getApplication().getFilesDir().toString()+"/"+"ring.properties");
        // A missing or empty file is seeded with "false" for every row and saved, so later loads
        // find a key for each position.
        if(f.exists()==false ||f.length()==0){
			for(int i=0;i<listItem.size();i++){
				ringProperties.setProperty(String.valueOf(i), "false");
			}   
		   	try (OutputStream out = openFileOutput("ring.properties", MODE_PRIVATE))
			{
				ringProperties.store(out, null);
			} 
		   	catch (IOException e) 
		   	{
				e.printStackTrace();
			}
		}else{
	    	try (InputStream in = new FileInputStream(f))
    	   	{
				ringProperties.load(in);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
	    	// A position without a key, for example after more rows were added, is not enjoyed.
	    	for(int i=0;i<listItem.size();i++){
				if(ringProperties!=null && "true".equals(ringProperties.get(String.valueOf(i)))){
					board.getSamples().get(i).setLoving(true);
					adapter.notifyDataSetChanged();
				}
			}
		}
    }
    /**
     * Rewrites ring.properties from ringProperties; call it after each flag change.
     */
    private void setState(){
 	   try (OutputStream out = openFileOutput("ring.properties", MODE_PRIVATE))
	   {
			ringProperties.store(out, null);
	   } 
	   catch (IOException e) 
	   {
		e.printStackTrace();
	}
	}
	/** delete the selected tone */
	public boolean deleteRingtone(Sample sm) {
		
		File f = new File(mUtils.outPath(sm));
		
		// A missing or zero-length copy only shows a toast, and the method returns true either
		// way.
		if ((!f.exists() || f.length() == 0)) {
			
			String warn = "file not exit!";
			Toast.makeText(MyRingActivity.this, warn, Toast.LENGTH_LONG).show();
		} else {
			Ringtone.deleteRingtone(getContentResolver(), sm.getName(), f.getAbsolutePath());
		}
		return true;
	}
	/**  assign the selected tone to contact */
	public boolean assignRingtone(Sample sm) {
		File f = insertMedia(sm);
		if (f == null) {
			return false;
		}
		Uri newUri = Ringtone.insertRingtone(getContentResolver(), f.getAbsolutePath(), sm.getName());
		ChooseContactActivity.startActivity(this, newUri);
		return true;
    }
	
	/**  set the selected tone as alarm ringtone on mobile devices*/
	public boolean setAsAlarm(Sample sm){
		File f = insertMedia(sm);
		if (f == null) {
			return false;
		}
		Uri newUri = Ringtone.insertAlarm(getContentResolver(), f.getAbsolutePath(), sm.getName());
		if (newUri != null) {
			RingtoneManager
					.setActualDefaultRingtoneUri(
							this,
							RingtoneManager.TYPE_ALARM,
							newUri);
		}
		String success = sm.getName() + " "
				+ getResources().getText(
						R.string.success_alarm_ringtone);
		Toast.makeText(this, success, Toast.LENGTH_SHORT).show();

		return true;
	}
	/** set the selected tone as notification tone on mobile devices */
	public boolean setAsNotification(Sample sm) {
		File f = insertMedia(sm);
		if (f == null) {
			return false;
		}
		Uri newUri = Ringtone.insertNotification(getContentResolver(), f.getAbsolutePath(), sm.getName());
		if (newUri != null) {
			RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
		}
		String success = sm.getName() + " "
				+ getResources().getText(
						R.string.success_notice_ringtone);
		Toast.makeText(this, success, Toast.LENGTH_SHORT).show();
		return true;
    }

	/**  set the selected tone as default ringtone on mobile devices */
	public boolean setAsDefaultRingtone(Sample sm) {
		File f = insertMedia(sm);
		if (f == null) {
			return false;
		}
		Uri newUri = Ringtone.insertRingtone(getContentResolver(), f.getAbsolutePath(), sm.getName());
		// Here the success toast appears only when the insert returned a uri, while alarm and
		// notification always show it.
		if (newUri != null) {
			RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
			
			String success = sm.getName() + " "
					+ getResources().getText(
							R.string.success_default_ringtone);
			Toast.makeText(this, success, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
	
    public void prepare(final Sample sm) {  
    }
    /** play the specific tone on Sample */
	public void play(final Sample sm) {
		Log.v(getClass().getName(), "Playing: " + sm.getName() + " (" + sm.getResId() + ")");
		// Any earlier player is stopped and released before a new one is created, so only one tone
		// plays at a time.
		if (player != null) {
			player.stop();
			player.release();
		}

		player = MediaPlayer.create(this, sm.getResId());
		if (player != null) {
			player.setVolume(1.0f, 1.0f);
			player.setOnCompletionListener(completionListener);
			player.start();
		}
	}
	/**stop the play the specific tone */
	 public void stop() {
		if (player != null) {
			try {
				player.stop();
				player.release();
				// Clearing the field keeps play and onDestroy from touching a released player.
				player = null;
				
			} catch (IllegalStateException e) {

			}
		}
	}
	 MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
	        public void onCompletion(MediaPlayer mp) {
	        	mp.release();
	        	player = null;
	        }
	    };
	    @Override
	    public void onDestroy() {
			super.onDestroy();
			// Releases the player if a tone is still playing when the activity ends.
			if (player != null) {
				player.release();
				player = null;
			}
		}
	/**copy the raw resource of the selected tone to the ringtones folder on the SD card
	 * @return the written file, or null if it could not be read or saved*/
	private File insertMedia(Sample sm){
		InputStream in;
		byte[] buffer = null;
		in = this.getBaseContext().getResources().openRawResource(sm.getResId());
		try {				
			buffer = new byte[in.available()];
			new DataInputStream(in).readFully(buffer);
			in.close();
		} catch (IOException e) {
			Log.e(getClass().getCanonicalName(), "Could not read resource", e);
			return null;
		}
		// For example, a sample whose getName() returns "x" is written to
		// /sdcard/media/audio/ringtones/x.mp3.
		String absolutePath = "/sdcard";
		String ringtonesPath="/media/audio/ringtones/";
		String fileName=sm.getName()+".mp3";
		File file = new File(absolutePath + ringtonesPath , fileName);
		File dir = file.getParentFile(); // Get the parent directory

		if (!dir.exists()) {
			dir.mkdirs(); // If missed, then create it
		}

		// An existing file is reused as it is and is not rewritten from the resource.
		if (!file.exists()) {
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
				out.write(buffer);
			} catch (FileNotFoundException e) {
				Log.e(getClass().getCanonicalName(), "File " + file + " does not exist", e);
				file = null;
			} catch (IOException e) {
				Log.e(
					getClass().getCanonicalName(),
					"Could not save resource on SD card",
					e);
				
				file = null;
			}
		}
			return file;
  }
	/**init the ringtones information of the specific tone */
	public Sample init(){   
		// Builds a new Sample from the row's map at mPosition instead of returning the board's
		// instance.
		HashMap<String, Object> map =listItem.get(mPosition);
		int imageId=(Integer) map.get("ItemImage");
		String text=(String) map.get("ItemTitle");
		int enjoyId=(Integer) map.get("ItemEnjoy");
		int resId=(Integer) map.get("ItemButton");
	    return new Sample(imageId,text,enjoyId,resId);
    }
}
