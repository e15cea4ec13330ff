/*
 * Builds an audio settings screen entirely in code: one root category holding list preferences for
 * audio mode, OpenSL, sample rate, audio source and record channel, a nested hacks screen, and an
 * audio focus checkbox. Each control takes its starting value from DeviceConfigs.getConfig() and
 * hands changes to a listener object built with this activity.
 */
package com.jalvatra.pjsipwrapper;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

/**
 * Preference screen for device specific audio configuration.
 */
public class AudioConfigurationSettings extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener
{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
						
		PreferenceScreen prefScreen = getPreferenceManager().createPreferenceScreen(this);
		this.setPreferenceScreen(prefScreen);
		
		// Root category
		PreferenceCategory parent = new PreferenceCategory(this);
		parent.setKey("key_device_audio_configuration");
		parent.setTitle("Device Audio Configuration");
		
		// The category is attached to the screen before any child is added, because adding a child
		// passes it the group's preference manager, which a detached category does not have.
		prefScreen.addPreference(parent);
		{							
			// Audio mode
			String[] items = { "Auto", "MODE_IN_CALL", "MODE_NORMAL" };
			// Labels and values pair by index, and values are stored as decimal strings; "Auto"
			// maps to -1.
			String[] values = { 
					String.valueOf(-1), 
					String.valueOf(AudioManager.MODE_IN_CALL), 
					String.valueOf(AudioManager.MODE_NORMAL) };
			
			ListPreference list = new ListPreference(this);			
			list.setKey("key_audio_modes");
			list.setTitle("Audio mode");
			list.setEntries(items);
			list.setEntryValues(values);			
			// The current mode is turned into a string so it matches one of the entry values; for
			// example MODE_NORMAL selects the third label.
			list.setValue(String.valueOf(DeviceConfigs.getConfig().getAudioMode()));
			list.setOnPreferenceChangeListener(new AudioModeChangeListener(this));
			parent.addPreference(list);
			
			// OpenSL
			items = new String[3];
			items[0] = "Use if available";
			items[1] = "Force use";
			items[2] = "Dont use";
			
			values = new String[3];
			// Values follow the label order rather than numeric order: "Use if available" is 1,
			// "Force use" is 2 and "Dont use" is 0.
			values[0] = String.valueOf(1);
			values[1] = String.valueOf(2);
			values[2] = String.valueOf(0);
			
			list = new ListPreference(this);			
			list.setKey("key_opensl");
			list.setTitle("OpenSL");
			list.setEntries(items);
			list.setEntryValues(values);			
			list.setValue(String.valueOf(DeviceConfigs.getConfig().getOpenSl()));
			list.setOnPreferenceChangeListener(new OpenSlChangeListener(this));
			parent.addPreference(list);
			
			// Adding the hacks screen here places it between OpenSL and sample rate in the list.
			parent.addPreference(createHacksPreference());
			
			// Sample rate
			items = new String[6];
			items[0] = "Auto";
			items[1] = "8 kHz";
			items[2] = "16 kHz";
			items[3] = "32 kHz";
			items[4] = "44.1 kHz";
			items[5] = "48 kHz";
			values = new String[6];
			// Every value except -1 (Auto) is in Hz, so the "44.1 kHz" label stores "44100".
			values[0] = String.valueOf(-1);
			values[1] = String.valueOf(8000);
			values[2] = String.valueOf(16000);
			values[3] = String.valueOf(32000);
			values[4] = String.valueOf(44100);
			values[5] = String.valueOf(48000);
			
			list = new ListPreference(this);
			list.setKey("key_sample_rate");
			list.setTitle("Sample rate");
			list.setEntries(items);
			list.setEntryValues(values);
			// This summary is fixed text and does not show the selected rate.
			list.setSummary("Important! Application restart is required after change!");
			list.setValue(String.valueOf(DeviceConfigs.getConfig().getSampleRate()));
			list.setOnPreferenceChangeListener(new SampleRateChangeListener(this));
			parent.addPreference(list);
			
			// Audio source
			items = new String[2];
			items[0] = "Auto";
			items[1] = "MIC";
			
			values = new String[2];
			values[0] = String.valueOf(-1);
			values[1] = String.valueOf(0);
			
			list = new ListPreference(this);			
			list.setKey("key_audio_source");
			list.setTitle("Audio source");
			list.setEntries(items);
			list.setEntryValues(values);			
			list.setValue(String.valueOf(DeviceConfigs.getConfig().getAudioSource()));
			list.setOnPreferenceChangeListener(new AudioSourceChangeListener(this));
			parent.addPreference(list);
			
			// Rec channel
			items = new String[2];
			items[0] = "Default";
			items[1] = "MONO";
			
			values = new String[2];
			// 0 keeps the default channel setting and 1 selects mono.
			values[0] = String.valueOf(0);
			values[1] = String.valueOf(1);
			
			list = new ListPreference(this);			
			list.setKey("key_rec_channel");
			list.setTitle("Rec channel");
			list.setEntries(items);
			list.setEntryValues(values);			
			list.setValue(String.valueOf(DeviceConfigs.getConfig().getChannelConfig()));
			list.setOnPreferenceChangeListener(new ChannelConfigChangeListener(this));
			parent.addPreference(list);
			
			// Audio focus
			CheckBoxPreference cb = new CheckBoxPreference(this);
			cb.setKey("key_audio_focus");
			cb.setTitle("Audio focus");
			cb.setChecked(DeviceConfigs.getConfig().isEnabledFlag());
			cb.setOnPreferenceChangeListener(new BoolSettingListener(this));
			parent.addPreference(cb);
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		
	}
	
	/**
	 * Builds a sub-screen with one checkbox per hack label; each checkbox shows its value string
	 * as the summary and is checked when the configuration reports that hack.
	 */
	private Preference createHacksPreference()
	{	
		final String[] hackLabels = new String[] { "HACK_SGS", "HACK_TONE", "HACK_SPEAKER" };
		final String[] hacks = new String[] { 
				String.valueOf(1), 
				String.valueOf(2),
				String.valueOf(4) };
		
		PreferenceScreen isc = getPreferenceManager().createPreferenceScreen(this);
		isc.setKey("key_hacks_screen");
		isc.setTitle("Hacks");
		
		// The loop length comes from hackLabels, so hacks must have at least as many entries.
		for (int i = 0, len = hackLabels.length; i < len; i++)
		{
			final String label = hackLabels[i];
			final String hack = hacks[i];
			CheckBoxPreference cb = new CheckBoxPreference(this);
			cb.setTitle(label);
			cb.setSummary(hack);
		    // The summary string is parsed back to an int, for example "4" becomes 4 for
		    // HACK_SPEAKER. Because no key is set, these checkboxes are not persisted, and their
		    // state is read again from the configuration each time the screen is built.
		    cb.setChecked(DeviceConfigs.getConfig().hasHack(Integer.parseInt(hack)));
			cb.setOnPreferenceChangeListener(new SummaryToggleListener(this));
			isc.addPreference(cb);	
		}
		
		return isc;
	}

}
