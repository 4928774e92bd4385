/*
 * Loads the preference screen from XML and gives both ringtone preferences one shared change
 * listener. The listener sets the preference's summary to the picked ringtone's title, or to a
 * fixed text when the value is empty.
 */
package jp.co.lansalix.scratch;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;

public class Prefs extends PreferenceActivity {
	/**
	 * Forwards every change to ringtonePreference_OnPreferenceChange.
	 */
	private Preference.OnPreferenceChangeListener ringtonePreference_OnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(final Preference preference, final Object newValue) {
			return ringtonePreference_OnPreferenceChange(preference, newValue);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);

		RingtonePreference pref;
		// The preference key is the text of a string resource; the cast assumes that key is a
		// RingtonePreference.
		pref = (RingtonePreference) findPreference(getText(R.string.pref_ringtone_congratulation));
		pref.setOnPreferenceChangeListener(ringtonePreference_OnPreferenceChangeListener);
		pref = (RingtonePreference) findPreference(getText(R.string.pref_ringtone_failed));
		pref.setOnPreferenceChangeListener(ringtonePreference_OnPreferenceChangeListener);
	}

	private boolean ringtonePreference_OnPreferenceChange(final Preference preference, final Object newValue) {
		String str = (String) newValue;
		// RingtonePreference stores an empty string when silent is chosen.
		if ("".equals(str)) { // Set silent
			preference.setSummary("\u30b5\u30a4\u30ec\u30f3\u30c8");
		} else {
			Uri ringtoneUri = Uri.parse(str);
			Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
			preference.setSummary(ringtone.getTitle(this));
		}
		// Returning true lets the preference save the new value.
		return true;
	}

}
