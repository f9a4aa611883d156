/*
 * Shows the settings screen built from R.xml.setting, stored in a private preferences file named
 * "times.fun.animal.setting.preferences". The activity registers itself as a change listener in
 * onCreate and unregisters in onDestroy. On each change, a ListPreference gets its chosen entry as
 * its summary. Summaries are set only after a change, not when the screen first opens.
 */
package times.fun.animal.lib;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import times.fun.animal.R;

public class PreferenceSettingActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener{
	public static final String TAG = "PreferenceSettingActivity";
	private SharedPreferences mSharedPreferences;
	public static final String ISFROMPRESETTINGSACT = "fromPreSettingsAct";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name and mode must be set before addPreferencesFromResource so that the
		// inflated preferences read and write this file.
		getPreferenceManager().setSharedPreferencesName("times.fun.animal.setting.preferences");
		getPreferenceManager().setSharedPreferencesMode(PreferenceActivity.MODE_PRIVATE);
		addPreferencesFromResource(R.xml.setting);
		//set listener
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Uses the same name and mode, so it opens the same file the screen edits.
		mSharedPreferences = getSharedPreferences("times.fun.animal.setting.preferences", PreferenceActivity.MODE_PRIVATE);
	}
	@Override
	protected void onDestroy() {
		//delete listener
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		updatePreference(key,sharedPreferences);
	}
	
	private void updatePreference(String key, SharedPreferences sharedPreferences) {
		// A list preference shows the entry that was chosen as its summary.
		Preference preference = findPreference(key);
		// If a key has no preference on this screen, findPreference yields null and the check
		// fails, so nothing changes.
		if (preference instanceof ListPreference) {
			preference.setSummary(((ListPreference) preference).getEntry());
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
