/*
 * Builds the settings screen from R.xml.settings and fills each list preference's summary with its
 * chosen entry once at creation. While the fragment is resumed, a listener refreshes summaries as
 * values change. The listener is registered in onResume and removed in onPause, so changes made
 * while paused do not update summaries. A language change also sets "lang" to true in the
 * "language" preferences and finishes the hosting activity. Tapping the notification-tone item
 * opens the system settings for the app's "BASIC" notification channel.
 */
package com.torbelia.trackvisionidn.Navigation.Settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.torbelia.trackvisionidn.R;

// Displays the settings screen, including the language option.
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Each handled key's summary becomes the raw stored string, whereas initSummary shows the
     * entry label. Keys not listed here are ignored.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

            if(key.equals("map_type_preference")){
                Preference typePref = findPreference(key);
                typePref.setSummary(prefs.getString(key, ""));
            }
            else if(key.equals("auto_refresh_preference")){
                Preference refreshPref = findPreference(key);
                refreshPref.setSummary(prefs.getString(key,""));
            }
            else if(key.equals("idling_speed_preference")){
                Preference refreshPref = findPreference(key);
                refreshPref.setSummary(prefs.getString(key, ""));
            }
            else if(key.equals("check_interval_preference")){
                Preference intervalPref = findPreference(key);
                intervalPref.setSummary(prefs.getString(key,""));
            }
            else if(key.equals("auto_stop_sound_preference")){
                Preference autoStopSound = findPreference(key);
                autoStopSound.setSummary(prefs.getString(key, ""));
            }
            else if(key.equals("language_preference")){ // updated language preference in settings page.
                Preference langPref = findPreference(key);
                langPref.setSummary(prefs.getString(key, ""));

                // mark the language as changed in the "language" shared preferences.
                SharedPreferences langSP = getActivity().getSharedPreferences("language", Context.MODE_PRIVATE);
                SharedPreferences.Editor langEditor = langSP.edit();
                langEditor.putBoolean("lang", true);
                langEditor.commit();

                getActivity().finish(); // finish the activity.
            }
            else if(key.equals("map_zoom_preference")){
                Preference mapZoomPref = findPreference(key);
                mapZoomPref.setSummary(prefs.getString(key, ""));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity()!=null){
            // With readAgain false, defaults from R.xml.settings are written only if they have
            // never been applied before, so existing user values are kept.
            PreferenceManager.setDefaultValues(getActivity(), R.xml.settings, false);
        }

        // The screen is already built here, because the superclass onCreate calls
        // onCreatePreferences.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
            Preference preference = getPreferenceScreen().getPreference(i);
            pickPreferenceObject(preference);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.settings, s);
    }

    // Walks through the categories and sets the summary of every list preference.
    private void pickPreferenceObject(Preference p) {
        // Recurses, so categories nested at any depth are walked.
        if (p instanceof PreferenceCategory) {
            PreferenceCategory cat = (PreferenceCategory) p;
            for (int i = 0; i < cat.getPreferenceCount(); i++) {
                pickPreferenceObject(cat.getPreference(i));
            }
        } else {
            initSummary(p);
        }
    }

    private void initSummary(Preference p){
        // Only ListPreference gets a summary. MultiSelectListPreference subclasses such as
        // MultiSelectLP are not ListPreferences, so they keep their XML summary.
        if(p instanceof ListPreference){
            p.setSummary(((ListPreference) p).getEntry());
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Paired with the unregister in onPause, so the listener is active only while the screen
        // is visible.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onPause(){
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Returning true consumes the click, so the default handling in super is skipped for this
        // key.
        if (preference.getKey().equals("notification_tone_preference")) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, preference.getContext().getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "BASIC");
            startActivity(intent);
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }
}
