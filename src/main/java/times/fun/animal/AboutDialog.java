/*
 * Shows the about layout as a dialog whose one button closes it; MainActivity builds a new
 * instance on every tap of its about button.
 */
package times.fun.animal;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AboutDialog extends AlertDialog {
	Button mButton;
	MainActivity mContext;
	View dialogView;

	/**
	 * The context must be a MainActivity, or the cast throws ClassCastException.
	 */
	protected AboutDialog(Context context, int theme) {
		super(context);
		mContext = (MainActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is inflated in onCreate, not the constructor, so the button lookup and its
		// listener run against the view this dialog actually shows.
		dialogView = getLayoutInflater().inflate(R.layout.about, null);
		setContentView(dialogView);
		mButton = (Button) dialogView.findViewById(R.id.dialog_about_button);
		mButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
