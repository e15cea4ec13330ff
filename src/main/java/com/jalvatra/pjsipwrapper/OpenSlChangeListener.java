/*
 * Parses the OpenSL preference string as an int and hands it to the current device config's
 * setOpenSl, returning true to accept; non-numeric input throws NumberFormatException.
 */
package com.jalvatra.pjsipwrapper;

import android.preference.Preference;

final class OpenSlChangeListener implements Preference.OnPreferenceChangeListener {
    OpenSlChangeListener(AudioConfigurationSettings audioConfigurationSettings) {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        final String value = (String) newValue;
        final int openSlSetting = Integer.parseInt(value);
        DeviceConfigs.getConfig().setOpenSl(openSlSetting);
        return true;
    }
}
