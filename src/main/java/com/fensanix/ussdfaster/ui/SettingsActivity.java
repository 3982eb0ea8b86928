/*
 * Shows the preference screen from XML and turns two of its entries into links to the carrier
 * management and about screens. Analytics tracking starts and stops with the activity.
 */
package com.fensanix.ussdfaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.fensanix.ussdfaster.R;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The keys come from string resources, the same ones the preference XML uses, so code and
        // layout stay matched.
        Preference prefManageCarrier = findPreference(getString(R.string.key_pref_manage_carrier));
        prefManageCarrier.setOnPreferenceClickListener(this);
        Preference prefAbout = findPreference(getString(R.string.key_pref_about));
        prefAbout.setOnPreferenceClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UiHelper.onStartAnalytics(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UiHelper.onStopAnalytics(this);
    }

    @Override
    protected void onPause() {
        this.setResult(RESULT_OK);
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false for other keys leaves their clicks to the default preference handling.
        boolean result = true;
        String key = preference.getKey();
        if(key.equals(this.getString(R.string.key_pref_manage_carrier))){
            startActivity(new Intent(this, ManageCarrierActivity.class));
        } else if(key.equals(this.getString(R.string.key_pref_about))){
            startActivity(new Intent(this, AboutActivity.class));
        } else result = false;
        return result;
    }
}
