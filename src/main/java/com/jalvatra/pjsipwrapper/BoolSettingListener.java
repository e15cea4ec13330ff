/*
 * Passes a checkbox preference's new Boolean to the device config's enabled flag and returns true
 * so the preference stores it.
 */
package com.jalvatra.pjsipwrapper;

import android.preference.Preference;

final class BoolSettingListener implements Preference.OnPreferenceChangeListener {
    BoolSettingListener(AudioConfigurationSettings audioConfigurationSettings) {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        final Boolean enabled = (Boolean) newValue;
        DeviceConfigs.getConfig().setEnabledFlag(enabled);
        return true;
    }
}
