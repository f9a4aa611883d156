/*
 * Settings screen loaded from the preferences XML with ringtone, notification and alarm entries.
 * Each change listener turns the chosen value into a URI and writes it through RingtoneManager as
 * the system default sound of its type. Every listener returns false, so the preference does not
 * keep the new value; the change lives only in the system setting.
 */
package times.fun.animal;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;

import java.util.HashMap;
import java.util.List;

public class PreferenceSetting extends PreferenceActivity {
	Preference ringtonePreference;
	List<HashMap<String, Object>> listItem;
	Preference notifPreference;
	Preference alarmPreference;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// findPreference returns null if a key is missing from the XML, so all three keys must
		// exist or the listener setup below throws NullPointerException.
		ringtonePreference = findPreference("ringtone");
		notifPreference = findPreference("notification");
		alarmPreference = findPreference("alarm");

		ringtonePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// String.valueOf turns a null value into the text "null", which still parses into
				// a URI and is written as the default.
				String ringtoneValues = String.valueOf(newValue);
				Uri ringtoneUri = Uri.parse(ringtoneValues);
				RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),
						RingtoneManager.TYPE_RINGTONE, ringtoneUri);
				return false;
			}
		});

		notifPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String ringtoneValues = String.valueOf(newValue);
				Uri ringtoneUri = Uri.parse(ringtoneValues);
				RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),
						RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
				return false;
			}
		});

		alarmPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String ringtoneValues = String.valueOf(newValue);
				Uri ringtoneUri = Uri.parse(ringtoneValues);
				RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),
						RingtoneManager.TYPE_ALARM, ringtoneUri);

				return false;
			}
		});
	}

}
