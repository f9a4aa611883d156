/*
 * Lets the user give one contact a ringtone. startActivity carries the ringtone uri as the intent
 * data, and onCreate reads it back and binds a cursor of contacts, sorted by name, to the list. A
 * tap writes that uri into the tapped contact's custom ringtone and closes the screen. The adapter
 * fills in the name itself, while setViewValue turns the ringtone and starred columns into marks
 * that are shown or hidden.
 */
package times.fun.animal;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

/**
 * Lists the phone's contacts; a tap gives the chosen contact the ringtone this activity was
 * started with.
 */
public class ChooseContactActivity extends ListActivity implements SimpleCursorAdapter.ViewBinder {
	private Uri mRingtoneUri;

	public static void startActivity(Context context, Uri ringtoneUri) {
		Intent intent = new Intent(context, ChooseContactActivity.class);
		intent.setData(ringtoneUri);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_contact);
		setTitle(R.string.choose_contact_title);
		// Kept for onListItemClick, which stores it as text in the contact's row.
		mRingtoneUri = getIntent().getData();

		// _ID must be in the projection because the cursor adapter needs it, and its value reaches
		// onListItemClick as id.
		String[] cols = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE, Contacts.STARRED };
		Cursor cursor = managedQuery(Contacts.CONTENT_URI, cols, null, null, Contacts.DISPLAY_NAME);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.contact_row, cursor, new String[] {
				Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE, Contacts.STARRED }, new int[] { R.id.row_display_name,
				R.id.row_ringtone, R.id.row_starred });
		adapter.setViewBinder(this);
		setListAdapter(adapter);
	}

	/** The ringtone and star marks show only for a contact that has a ringtone or is starred. */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		String column = cursor.getColumnName(columnIndex);
		if (Contacts.CUSTOM_RINGTONE.equals(column)) {
			// A contact with no custom ringtone has a null value in this column, which hides the
			// mark.
			view.setVisibility(cursor.isNull(columnIndex) ? View.INVISIBLE : View.VISIBLE);
			return true;
		}
		if (Contacts.STARRED.equals(column)) {
			view.setVisibility(cursor.getInt(columnIndex) != 0 ? View.VISIBLE : View.INVISIBLE);
			return true;
		}
		// Returning false leaves the display name column to the adapter's own text binding.
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ContentValues values = new ContentValues();
		values.put(Contacts.CUSTOM_RINGTONE, mRingtoneUri.toString());
		// The row's _ID picks the contact, e.g. id 42 updates the contact uri ending in /42.
		getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), values, null, null);
		Toast.makeText(this, R.string.success_contact_ringtone, Toast.LENGTH_SHORT).show();
		finish();
	}
}
