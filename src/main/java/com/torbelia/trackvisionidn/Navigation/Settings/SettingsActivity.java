package com.torbelia.trackvisionidn.Navigation.Settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.R;

/**
 * Hosts SettingsFragment. MoreFragment starts it for a result and, on RESULT_OK, posts the alert
 * settings log with the extras "name" (Build.MANUFACTURER) and "model" (Build.MODEL).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        View bar = findViewById(R.id.settingsBar);
        Toolbar mToolbar = bar.findViewById(R.id.toolbar);
        TextView toolBarTitle = bar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        toolBarTitle.setText(getResources().getString(R.string.setting));

        // Set once here, so every way out returns it: back, the home arrow, and SettingsFragment
        // finishing the activity after a language change.
        Intent intent = new Intent();
        intent.putExtra("name", Build.MANUFACTURER);
        intent.putExtra("model", Build.MODEL);
        setResult(RESULT_OK, intent);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * "English" gives en, "Bahasa Melayu" gives ms, any other non-empty value gives zh, and an
     * unset preference gives en.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String mlanguage = preferences.getString("language_preference", "");

        if (!mlanguage.equals("")) {
            if (mlanguage.equals("English"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            else if (mlanguage.equals("Bahasa Melayu"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            else
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }
}
