/*
 * Maps a device model and OS release to a hand-tuned AudioConfig and hands out the one that fits
 * the running device. The static block fills the table once at class load. getConfig resolves the
 * device on its first call and caches the result in current, so later calls skip the lookup.
 */
package com.jalvatra.pjsipwrapper;

import com.jalvatra.util.Log;

import java.util.HashMap;
import java.util.Locale;

import my.cybelix.util.DeviceInfo;

public final class DeviceConfigs
{

    private static DeviceKey keyFor(String model)
    {
        return new DeviceKey(model);
    }

    private static DeviceKey keyFor(String model, String platform)
    {
        return new DeviceKey(model, platform);
    }

    /**
     * A repeated key is logged as an error, and the later config replaces the earlier one.
     */
    private static void register(DeviceKey devicekey, AudioConfig audioconfig)
    {
        if(configs.containsKey(devicekey))
            Log.e((new StringBuilder("PJSIPAudioDevices duplicate configuration detected for ")).append(devicekey).toString());
        configs.put(devicekey, audioconfig);
    }

    // Looks up the model and OS version first, then the model for any version, else the defaults.
    public static AudioConfig getConfig()
    {
        if(current == null)
        {
            String model = DeviceInfo.getModel();
            String version = DeviceInfo.getOsRelease();
            // A null model becomes the empty string so toLowerCase cannot throw; it then matches
            // no key and falls through to the defaults.
            if(model == null)
                model = "";
            DeviceKey devicekey = new DeviceKey(model.toLowerCase(Locale.US), version);
            AudioConfig audioconfig = (AudioConfig)configs.get(devicekey);
            if(audioconfig == null)
            {
                DeviceKey anyVersionKey = new DeviceKey(model.toLowerCase(Locale.US), "any");
                audioconfig = (AudioConfig)configs.get(anyVersionKey);
            }
            if(audioconfig == null)
                audioconfig = defaultConfig;
            // The stored object is the registered instance itself, so calling a setter on the
            // result also changes what every later getConfig returns.
            current = audioconfig;
        }
        return current;
    }

    private static final HashMap configs;
    private static AudioConfig current;
    /**
     * Returned for unlisted models, and also for a model that has only a versioned entry, such as
     * htc one x on a release other than 4.0.4.
     */
    private static final AudioConfig defaultConfig = new AudioConfig();
    /**
     * One instance shared by the configs that set noise settings. It is initialized before the
     * static block below because static initializers run in text order; moving the block above
     * this line would register null.
     */
    private static NoiseSettings noiseSettings = new NoiseSettings();

    static 
    {
        // Keys without a version default to any and serve as the fallback for releases that are
        // not listed separately.
        configs = new HashMap();
        register(keyFor("gt-i9000"), (new AudioConfig()).addHacks(1).setOpenSl(0).setSampleRate(16000));
        register(keyFor("gt-i9000", "2.2.1"), (new AudioConfig()).addHacks(1).setOpenSl(0).setAudioMode(2).setMicGain(0.8F).setSampleRate(16000));
        register(keyFor("gt-i9000", "2.3.3"), (new AudioConfig()).addHacks(1).setOpenSl(0).setAudioMode(2).setMicGain(0.2F).setNoiseSettings(noiseSettings).setSampleRate(16000));
        register(keyFor("gt-i9000", "2.3.4"), (new AudioConfig()).addHacks(1).removeHacks(2).setOpenSl(0).setAudioMode(2).setMicGain(0.8F).setSampleRate(16000));
        register(keyFor("gt-i9001"), (new AudioConfig()).addHacks(1));
        register(keyFor("gt-i9003"), (new AudioConfig()).addHacks(1));
        register(keyFor("gt-i9100"), (new AudioConfig()).setOpenSl(0).removeHacks(4).setSampleRate(16000));
        register(keyFor("gt-i9100", "2.3.3"), (new AudioConfig()).setOpenSl(2).removeHacks(4).setSampleRate(16000));
        register(keyFor("gt-i9300"), (new AudioConfig()).setSampleRate(16000));
        register(keyFor("gt-i9500"), (new AudioConfig()).setSampleRate(16000));
        register(keyFor("gt-i9505"), (new AudioConfig()).setSampleRate(16000));
        register(keyFor("gt-s5360"), (new AudioConfig()).setAudioMode(0));
        register(keyFor("gt-p1000"), (new AudioConfig()).setOpenSl(0).enableBoost());
        register(keyFor("gt-p1010"), (new AudioConfig()).setOpenSl(0));
        register(keyFor("gt-n7100"), (new AudioConfig()).setSampleRate(16000));
        register(keyFor("gt-n9000"), (new AudioConfig()).setSampleRate(16000));
        register(keyFor("galaxy nexus"), (new AudioConfig()).setSampleRate(16000));
        register(keyFor("nexus s"), (new AudioConfig()).setOpenSl(0).setSampleRate(16000));
        register(keyFor("nexus s 4g"), (new AudioConfig()).setOpenSl(0).setSampleRate(16000));
        register(keyFor("nexus 4"), (new AudioConfig()).setSampleRate(16000));
        register(keyFor("desire"), (new AudioConfig()).setOpenSl(0));
        register(keyFor("desire hd", "2.3.3"), (new AudioConfig()).setOpenSl(0).setMicGain(0.4F).setNoiseSettings(noiseSettings));
        register(keyFor("mb525"), (new AudioConfig()).removeHacks(2).setAudioMode(0));
        register(keyFor("htc evo 3d"), (new AudioConfig()).setSampleRate(16000));
        register(keyFor("pg86100"), (new AudioConfig()).setSampleRate(16000));
        register(keyFor("gt-i5800"), (new AudioConfig()).setAudioMode(2));
        register(keyFor("defy"), (new AudioConfig()).removeHacks(2));
        register(keyFor("transformer prime tf201"), (new AudioConfig()).setOpenSl(0));
        register(keyFor("sony tablet s"), (new AudioConfig()).setOpenSl(0).setSampleRate(16000).addHacks(8).setEnabledFlag(true));
        register(keyFor("htc one"), (new AudioConfig()).setSampleRate(16000));
        register(keyFor("htc one x", "4.0.4"), (new AudioConfig()).setOpenSl(0).setAudioSource(-1).setEnabledFlag(false).setMicGain(2.0F));
    }
}
