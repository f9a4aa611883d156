/*
 * Home screen that routes seven buttons to one click handler, which tells them apart by view id.
 * The handler opens the about or more dialog, or starts the help, ring list, library, record
 * editor or ring select screen, most with their own transition animation. Only the record editor
 * is started for a result, and an OK result from it is passed up as this activity's own result.
 * The back key shows a confirm dialog that can end the process; SelectDialog's exit row calls the
 * same backDialog.
 */
package times.fun.animal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import times.fun.animal.lib.LibraryActivity;
import times.fun.animal.lib.RingdroidSelectActivity;
import times.fun.animal.list.MyRingActivity;
import times.fun.animal.utils.ResourceUtils;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for the record editor; onActivityResult forwards only results that carry it
	 * together with RESULT_OK.
	 */
	private static final int REQUEST_CODE_EDIT = 1;

	ResourceUtils mResource;
	/**
	 * Never assigned in this class, so the editor always gets false in this extra.
	 */
	private boolean mWasGetContentIntent;
	AboutDialog aboutDialog;
	SelectDialog selectDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		AdsView.createAdWhirl(this);

		mResource = new ResourceUtils(this);
		mResource.init(R.id.about).setOnClickListener(this);
		mResource.init(R.id.help).setOnClickListener(this);
		mResource.init(R.id.origin).setOnClickListener(this);
		mResource.init(R.id.lib).setOnClickListener(this);
		mResource.init(R.id.ring).setOnClickListener(this);
		mResource.init(R.id.record).setOnClickListener(this);
		mResource.init(R.id.more).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, dataIntent);
		}
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.about:
			aboutDialog = new AboutDialog(this, R.layout.about);
			aboutDialog.show();
			break;
		case R.id.more:
			selectDialog = new SelectDialog(this, R.layout.dialog);
			// Lets a tap outside the more menu close it.
			selectDialog.setCanceledOnTouchOutside(true);
			selectDialog.show();
			break;
		case R.id.help:
			startActivity(new Intent(MainActivity.this, HelpActivity.class));
			overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out);
			break;
		case R.id.origin:
			startActivity(new Intent(MainActivity.this, MyRingActivity.class));
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.lib:
			startActivity(new Intent(MainActivity.this, LibraryActivity.class));
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.record:
			try {
				// The editor is named by explicit package and class, so the action and the
				// "record" URI only serve as data for it. Any launch failure, such as the class
				// not being found, is caught and the tap does nothing.
				Intent editIntent = new Intent("android.intent.action.EDIT", Uri.parse("record"));
				editIntent.putExtra("was_get_content_intent", mWasGetContentIntent);
				editIntent.setClassName("times.fun.animal", "times.fun.animal.RingdroidEditActivity");
				startActivityForResult(editIntent, REQUEST_CODE_EDIT);
				overridePendingTransition(R.anim.scale_rotate, R.anim.wave_scale);
			} catch (Exception e) {
			}

			break;
		case R.id.ring:
			intent = new Intent(MainActivity.this, RingdroidSelectActivity.class);
			// Category code 47 and an empty row title are passed as extras for the select screen
			// to read.
			intent.putExtra("bundle_category_code", 47);
			intent.putExtra("bundle_row_title", "");
			startActivity(intent);
			break;

		}
	}

	public void backDialog() {
		Dialog dialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle(getResources().getText(R.string.dialog_title))
				.setIcon(R.drawable.info)
				.setMessage(getResources().getText(R.string.dialog_message))
				.setPositiveButton(getResources().getText(R.string.dialog_positive),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// System.exit stops the whole process at once rather than
								// finishing just this activity.
								System.exit(0);
							}
						})

				.setNegativeButton(getResources().getText(R.string.dialog_negative),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Only the back key is acted on; super is never called, for back or for any other key, and
	 * false is always returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backDialog();
		}
		return false;

	}
}
