/*
 * Holds one device's audio tuning, built with chained setters that return this, and turns stored
 * codes into the values the audio layer uses. Fields left at -1 mean automatic: sampleRate is
 * probed through AudioRecord, and audioMode and audioSource are read from Android constants by
 * reflection, so the class still loads where those fields are absent. The hack bits form a mask
 * that hasHack tests and getInitFlags exposes.
 */
package com.jalvatra.pjsipwrapper;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jalvatra.util.Log;

import my.cybelix.util.DeviceInfo;

public final class AudioConfig
{

    public AudioConfig()
    {
        enabledFlag = false;
        audioMode = -1;
        openSl = 1;
        micGain = 1.0F;
        boost = 1.0F;
        // Every config starts with hack bit 2, plus bit 4 on Samsung devices; addHacks and
        // removeHacks then adjust this mask.
        hacks = (DeviceInfo.isSamsung() ? 4 : 0) | 2;
        sampleRate = -1;
        audioSource = -1;
        channelConfig = 1;
        audioFormat = 1;
    }

    public final AudioConfig addHacks(int i)
    {
        hacks = i | hacks;
        return this;
    }

    // Without a configured rate, takes the first candidate that AudioRecord accepts.
    public final int chooseSampleRate()
    {
        int i;
        if(sampleRate == -1)
        {
            Log.d("Selecting sample rate for this device... ");
            int j = 0;
            do
            {
                if(j >= sampleRates.length)
                {
                    i = sampleRates[-1 + sampleRates.length];
                    break;
                }
                i = sampleRates[j];
                // 16 and 2 are AudioFormat.CHANNEL_IN_MONO and ENCODING_PCM_16BIT, and a
                // non-positive minimum buffer size marks the rate as unsupported. If 16000 fails
                // the loop tries 8000, and if that fails too it still returns 8000, the last
                // entry.
                if(AudioRecord.getMinBufferSize(i, 16, 2) > 0)
                {
                    Log.d(String.format("PJSIPAudio sampleRate %d looks OK", new Object[] {
                        Integer.valueOf(i)
                    }));
                    break;
                }
                j++;
            } while(true);
            Log.d((new StringBuilder("Selected sample rate: ")).append(i).toString());
        } else
        {
            i = sampleRate;
        }
        return i;
    }

    public final float getBoost()
    {
        return boost;
    }

    final int getChannelConfig()
    {
        return channelConfig;
    }

    /**
     * Config code 1 maps to 16, AudioFormat.CHANNEL_IN_MONO; any other code maps to 1.
     */
    public final int getChannelMask()
    {
        int i;
        switch(channelConfig)
        {
        default:
            i = 1;
            break;

        case 1:
            i = 16;
            break;
        }
        return i;
    }

    /**
     * Code 1 maps to 2, AudioFormat.ENCODING_PCM_16BIT, and every other code maps to 1; the
     * constructor sets the code to 1 and nothing else writes it, so this returns 2.
     */
    public final int getAudioFormat()
    {
        int i;
        switch(audioFormat)
        {
        case 2:
        default:
            i = 1;
            break;

        case 1:
            i = 2;
            break;
        }
        return i;
    }

    public final NoiseSettings getNoiseSettings()
    {
        return noiseSettings;
    }

    public final float getMicGain()
    {
        return micGain;
    }

    /**
     * True when any bit of the argument is set in the mask; for example, hasHack(6) with hacks 2
     * is true because 6 & 2 is 2.
     */
    public final boolean hasHack(int i)
    {
        return (i & hacks) > 0;
    }

    /**
     * Treats more than 800 BogoMIPS as a fast CPU.
     */
    public static boolean isHighPerfDevice()
    {
        float f = DeviceInfo.getCpuFeatures().bogoMips;
        return f > 800F;
    }

    /**
     * API level 11 is Android 3.0 Honeycomb.
     */
    public static boolean isHoneycombOrLater()
    {
        return DeviceInfo.getSdkVersion() >= 11;
    }

    public final boolean isEnabledFlag()
    {
        return enabledFlag;
    }

    public final AudioConfig removeHacks(int i)
    {
        hacks = ~i & hacks;
        return this;
    }

    public final AudioConfig setAudioMode(int i)
    {
        audioMode = i;
        return this;
    }

    final int getAudioMode()
    {
        return audioMode;
    }

    public final AudioConfig setOpenSl(int i)
    {
        openSl = i;
        return this;
    }

    public final AudioConfig setEnabledFlag(boolean flag)
    {
        enabledFlag = flag;
        return this;
    }

    public final AudioConfig setMicGain(float f)
    {
        micGain = f;
        return this;
    }

    public final AudioConfig setNoiseSettings(NoiseSettings noisesettings)
    {
        noiseSettings = noisesettings;
        return this;
    }

    public final AudioConfig setSampleRate(int i)
    {
        sampleRate = i;
        return this;
    }

    final int getSampleRate()
    {
        return sampleRate;
    }

    public final AudioConfig setAudioSource(int i)
    {
        audioSource = i;
        return this;
    }

    final int getAudioSource()
    {
        return audioSource;
    }

    public final AudioConfig setChannelConfig(int i)
    {
        channelConfig = i;
        return this;
    }

    // 2 forces OpenSL on, 1 enables it from API level 11.
    public final boolean isOpenSlEnabled()
    {
        boolean flag;
        if(openSl == 2)
        {
            flag = true;
        } else
        {
            flag = isHoneycombOrLater() && openSl == 1;
        }
        return flag;
    }

    final int getOpenSl()
    {
        return openSl;
    }

    // Flags handed to the native stack at init: the hack bits.
    public final int getInitFlags()
    {
        return hacks;
    }

    // Options handed to the native stack at init: 1 to use OpenSL, 0 for Java audio (PJSIPAudio).
    public final int getInitOptions()
    {
        return isOpenSlEnabled() ? 1 : 0;
    }

    /**
     * Sets the boost factor to 4 in place of the default 1; no other method changes it.
     */
    public final AudioConfig enableBoost()
    {
        boost = 4F;
        return this;
    }

    /**
     * Modes 0 and 2, AudioManager MODE_NORMAL and MODE_IN_CALL, pass through unchanged. -1 and any
     * other value pick a communication mode at runtime, so each call runs the reflection again.
     */
    public final int resolveAudioMode()
    {
        int i;
        switch(audioMode)
        {
        default:
            i = pickCommunicationMode();
            break;

        case 0:
            i = 0;
            break;

        case 2:
            i = 2;
            break;

        case -1: 
            i = pickCommunicationMode();
            break;
        }
        return i;
    }

    // Prefers MODE_IN_COMMUNICATION, then MODE_IN_CALL_NETWORK; falls back when neither exists.
    private int pickCommunicationMode()
    {
        int i = 0;
        int mode = 0;
        boolean found;
        try
        {
            // The reader methods log and rethrow as RuntimeException, so a missing field lands in
            // the catch below and leaves found false.
            mode = readModeInCommunication();
            Log.d("PJSIPAudio MODE_IN_COMMUNICATION present");
            found = true;
        }
        catch(Exception exception)
        {
            Log.w((new StringBuilder("Error while obtaining MODE_IN_COMMUNICATION: ")).append(exception).toString());
            found = false;
        }
        if(!found)
        {
            try
            {
                mode = readModeInCallNetwork();
                Log.d("PJSIPAudio MODE_IN_CALL_NETWORK present");
                found = true;
            }
            catch(Exception exception)
            {
                Log.w((new StringBuilder("Error while obtaining MODE_IN_CALL_NETWORK: ")).append(exception).toString());
            }
        }
        // When neither constant exists, non-Samsung devices get 2 (MODE_IN_CALL) and Samsung
        // devices get 0 (MODE_NORMAL), because i and mode both still hold 0 whether or not OpenSL
        // is enabled.
        if(!found)
        {
            if(DeviceInfo.isSamsung() && !isOpenSlEnabled())
                return i;
            if(!DeviceInfo.isSamsung())
                return 2;
        }
        i = mode;
        return i;
    }

    /**
     * Reads the constant by name, so this code links on platforms that lack the field; any lookup
     * failure is logged and rethrown.
     */
    private static int readModeInCallNetwork()
    {
        int i;
        try
        {
            i = AudioManager.class.getDeclaredField("MODE_IN_CALL_NETWORK").getInt(AudioManager.class);
        }
        catch(Exception exception)
        {
            Log.w((new StringBuilder("PJSIPAudio MODE_IN_CALL_NETWORK obtain error: ")).append(exception).toString());
            throw new RuntimeException(exception);
        }
        return i;
    }

    private static int readModeInCommunication()
    {
        try
        {
            return AudioManager.class.getDeclaredField("MODE_IN_COMMUNICATION").getInt(AudioManager.class);
        }
        catch(Exception exception)
        {
            Log.w((new StringBuilder("PJSIPAudio MODE_IN_COMMUNICATION obtain error: ")).append(exception).toString());
            throw new RuntimeException(exception);
        }
    }

    /**
     * Only the default -1 uses VOICE_COMMUNICATION; every other stored value, including one set
     * through setAudioSource, resolves to 1, which is MediaRecorder.AudioSource.MIC.
     */
    public final int resolveAudioSource()
    {
        int i;
        switch(audioSource)
        {
        default:
            i = 1;
            break;

        case -1: 
            i = readVoiceCommunicationSource();
            break;
        }
        return i;
    }

    private static int readVoiceCommunicationSource()
    {
        // Starts at 1, AudioSource.MIC, which stays the result if the field lookup fails.
        int i = 1;
        try
        {
            i = MediaRecorder.AudioSource.class.getDeclaredField("VOICE_COMMUNICATION").getInt(MediaRecorder.AudioSource.class);
        }
        catch(Exception exception)
        {
            Log.d((new StringBuilder("PJSIPAudio VOICE_COMMUNICATION feature are not present. Use default. Reason:")).append(exception.getMessage()).toString());
        }
        return i;
    }

    public final String toString()
    {
        // Calls resolveAudioMode, so logging a config can run reflection and write log lines;
        // open_sl_supported reports the API level check, not the openSl setting.
        return String.format("audio_mode:%d open_sl_supported:%b open_sl:%d hacks:%d mic:%f", new Object[] {
            Integer.valueOf(resolveAudioMode()), Boolean.valueOf(isHoneycombOrLater()), Integer.valueOf(openSl), Integer.valueOf(hacks), Float.valueOf(micGain)
        });
    }

    /**
     * Candidates in order of preference for chooseSampleRate; the last entry also serves as the
     * fallback.
     */
    private static final int sampleRates[] = {
        16000, 8000
    };
    private int audioFormat;
    private int audioMode;
    private int audioSource;
    /**
     * Either 1 from the constructor, or 4 after enableBoost.
     */
    private float boost;
    private int channelConfig;
    private boolean enabledFlag;
    private int hacks;
    private float micGain;
    private NoiseSettings noiseSettings;
    private int openSl;
    /**
     * -1 means probe with chooseSampleRate; any other value is returned as is.
     */
    private int sampleRate;

}
