package fr.fentavel.logtools;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default shared preferences described by R.xml.preferences, which MainActivity reads
 * again when this screen returns.
 */
public class SetPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
