package zaldavan.llock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings, with the entries that open the setup screens.
 */
public class prefs extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Blacklisting from the list is unlimited, so it is for premium only.
        findPreference("blacklistApp").setEnabled(buy.key);
    }
}
