/*
 * Popup menu opened from MainActivity's more button, with rows for share, more apps, settings and
 * exit. onCreate inflates the layout before calling initMenu, because the rows are looked up in
 * that inflated view. The share, more and settings rows start a screen or dialog through the
 * owning MainActivity and then dismiss this menu.
 */
package times.fun.animal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;

public class SelectDialog extends AlertDialog {
	View setLinear;
	View moreLinear;
	View exitLinear;
	View shareLinear;
	MainActivity mContext;
	View dialogView;
	Dialog mDialog;

	/**
	 * The context must be a MainActivity, or the cast throws ClassCastException.
	 */
	public SelectDialog(Context context, int theme) {
		super(context);
		mContext = (MainActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dialogView = getLayoutInflater().inflate(R.layout.dialog, null);
		setContentView(dialogView);
		initMenu();
	}

	public void initMenu() {
		// linear1 to linear4 are the share, more, settings and exit rows, in that order.
		shareLinear = dialogView.findViewById(R.id.linear1);
		moreLinear = dialogView.findViewById(R.id.linear2);
		setLinear = dialogView.findViewById(R.id.linear3);
		exitLinear = dialogView.findViewById(R.id.linear4);

		shareLinear.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built on MainActivity's context rather than this dialog, so the share prompt
				// stays up after dismiss below closes the menu.
				mDialog = new AlertDialog.Builder(mContext).setTitle("Share to friends")
						.setMessage("If you like this app, you can share app to your friends. Thanks a lot.")
						.setPositiveButton("Share to", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								try {

									// The message ends with a store link built from the running
									// package name, so it points at whichever package is
									// installed.
									String msg = "The app of " + mContext.getString(R.string.app_name)
											+ " is an application that features funny sounds that can be use as ringtones. There are funny sounds with more to come. Long press sound to save as ringtones, notification ringtones, or alarm ringtones. Therefore I highly recommend it to you, sincerely hope you will love it. "
											+ "http://market.android.com/details?id="
											+ mContext.getApplication().getPackageName() + " ";
									// Browser.sendString hands the text to a send chooser; any
									// exception it raises is caught and dropped.
									Browser.sendString(mContext, msg);
								} catch (Exception e) {
								}
							}
						})
						.setNegativeButton("Later", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setCancelable(true).create();
				mDialog.show();
				dismiss();
			}
		});

		moreLinear.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// If no app handles the market scheme, startActivity throws, the trace is
					// printed and the menu still closes.
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse("market://developer?pub=\"Sample Audio Works\""));
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismiss();
			}
		});

		setLinear.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, PreferenceSetting.class));
				dismiss();
			}
		});

		exitLinear.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No dismiss here, so the menu stays under the exit confirm dialog and is still
				// there if its negative button is chosen.
				mContext.backDialog();
			}
		});

	}

}
