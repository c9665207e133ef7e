/*
 * Shows a four-slide intro on the first launch and otherwise goes straight to the splash screen.
 * The "intro" flag in the "intro" preferences file decides this, and it is cleared as soon as the
 * slides are added, so later launches skip them even if the user leaves midway. Skip and Done both
 * open the splash screen and finish this activity.
 */
package com.torbelia.trackvisionidn.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

public class IntroActivity extends AppIntro {
    private boolean isFirstRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("intro", 0);
        // A saved state always shows the slides again, so a recreated activity re-adds them
        // instead of redirecting; a flag that was never written counts as a first run.
        isFirstRun = savedInstanceState != null || preferences.getBoolean("intro", true);

        if (isFirstRun) {
            showIntroSlides();
        } else {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }
    }

    private void showIntroSlides() {
        addSlide(new IntroFragment());
        addSlide(new Intro2Fragment());
        addSlide(new Intro3Fragment());
        addSlide(new Intro4Fragment());

        setDepthAnimation();

        // commit writes synchronously, so the cleared flag is stored before the user can move past
        // the first slide.
        SharedPreferences.Editor editor = getSharedPreferences("intro", 0).edit();
        editor.putBoolean("intro", false);
        editor.commit();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        goToMain();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        goToMain();
    }

    private void goToMain() {
        Intent preactivity = new Intent(this, SplashScreenActivity.class);
        startActivity(preactivity);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // An empty preference maps to en, "English" to en, "Bahasa Melayu" to ms, and any other
        // saved value falls through to zh; the wrapped context must reach super here for the whole
        // activity to use that locale.
        String language = PreferenceManager.getDefaultSharedPreferences(newBase).getString("language_preference", "");
        if (language != null && !language.equals("")) {
            if (language.equals("English")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            } else if (language.equals("Bahasa Melayu")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            } else {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
            }
        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }
}
