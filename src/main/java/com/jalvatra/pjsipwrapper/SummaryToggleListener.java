/*
 * Treats the preference's summary text as a numeric hack id. Checking the box adds that id to the
 * device config's hacks and unchecking removes it. A non-numeric summary throws
 * NumberFormatException.
 */
package com.jalvatra.pjsipwrapper;

import android.preference.Preference;

final class SummaryToggleListener implements Preference.OnPreferenceChangeListener {
    SummaryToggleListener(AudioConfigurationSettings audioConfigurationSettings) {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        final Boolean checked = (Boolean) newValue;
        final String summary = preference.getSummary().toString();
        if (checked) {
            DeviceConfigs.getConfig().addHacks(Integer.parseInt(summary));
        } else {
            DeviceConfigs.getConfig().removeHacks(Integer.parseInt(summary));
        }
        return true;
    }
}
