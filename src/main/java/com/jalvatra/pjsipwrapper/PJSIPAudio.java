/*
 * Static control of call audio for the native SIP layer. init records which directions are active
 * and prepares buffers, the player and the AudioManager. start then launches a RecordThread and
 * starts the AudioPlayer, and stop winds both down and resets speaker and mute. Record and play
 * buffer sizes are computed once at class load and made equal. State such as sRecorder,
 * sRecording, sResetRecording and sAudioManager lives in static fields shared with RecordThread
 * and PlayerHandler. init must run before start, whose logging reads sAudioManager.
 */
package com.jalvatra.pjsipwrapper;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;

import java.util.Locale;

import com.jalvatra.audio.AudioController;
import com.jalvatra.audio.bluetooth.BluetoothController;
import com.jalvatra.util.Log;

import my.cybelix.VippieApplication;
import my.cybelix.util.DeviceInfo;

public class PJSIPAudio {
    /**
     * Current recorder, used by RecordThread; replaced on reset and set to null by
     * releaseAudioRecord.
     */
    static AudioRecord sRecorder;
    static short[] sRecordBuffer;
    static short[] sRecordNullBuffer;
    static AudioManager sAudioManager;
    static RecordSender sSender;

    /**
     * Loop flag for RecordThread: the thread sets it true and keeps reading until stopRecorder
     * clears it. initRecorder will not reallocate buffers while it is set.
     */
    protected static boolean sRecording;
    /**
     * When set, RecordThread stops, releases and recreates the recorder on its next pass, then
     * clears it.
     */
    static boolean sResetRecording;

    /**
     * Directions chosen by init; start and stop act only on the enabled ones.
     */
    private static boolean sRecord;
    private static boolean sPlay;

    private static AudioPlayer sPlayer;
    private static short[] sPlayerBuffer;
    private static int sPlayBufferSize;
    private static int sRecordBufferSize;

    private static int sAECTail = 0;

    /**
     * Last mute state requested through setMute, compared before touching the system microphone
     * mute.
     */
    static boolean sMute;
    /**
     * Lowercase model substrings, matched against the device model by containsThisDevice.
     */
    private static final String[] AVOID_RESET_RECORDING = {"gt-p1010", "gt-i9100"};
    private static final String[] REC_PLAY_THREAD_SLEEP_DISABLED_DEVICES = {"gt-p1000", "gt-p1010", "sony tablet s"};
    private static final String[] THREADED_RECORD_SENDER_ENABLED_DEVICES = {"gt-p1010"};

    /**
     * -1 means not yet computed; getRecPlayThreadSleepTime fills it in once.
     */
    private static int sRecPlayThreadSleepTime = -1;

    static {
        // Each buffer is sized once at class load: at least twice the platform minimum and at
        // least five 20 ms frames, rounded up to whole frames. Both are then set to the larger so
        // record and play latency match. Example at 8000 Hz: a minimum of 700 doubled to 1400
        // beats 800 and rounds up to 1440. A later sample-rate change does not resize them.
        int frameSize = getFrameSize();

        sPlayBufferSize = Math.max(AudioTrack.getMinBufferSize(getSampleRate(), AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2, frameSize * 5);
        // Rounds up to a multiple of the frame size: 1000 with a 160-sample frame becomes 1120.
        sPlayBufferSize = (sPlayBufferSize + frameSize - 1) / frameSize * frameSize;

        sRecordBufferSize = Math.max(AudioRecord.getMinBufferSize(getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2, frameSize * 5);
        sRecordBufferSize = (sRecordBufferSize + frameSize - 1) / frameSize * frameSize;

        sPlayBufferSize = Math.max(sPlayBufferSize, sRecordBufferSize);
        sRecordBufferSize = sPlayBufferSize;
    }

    /**
     * Return sample rate used by player and recorder
     */
    static int getSampleRate() {
        return selectSampleRate();
    }

    /**
     * Return number of samples per 20 ms for current sampling rate
     */
    static int getFrameSize() {
        // 20 ms of samples: 8000 gives 160, 16000 gives 320 and 44100 gives 882.
        return getSampleRate() * 20 / 1000;
    }

    /**
     * Fixed 8000 Hz when Bluetooth is both supported and enabled in the app settings; otherwise
     * the device config chooses. It is evaluated on every call, so the rate can differ from the
     * one used to size the buffers.
     */
    private static int selectSampleRate() {
        int result;
        boolean bluetoothSupported = BluetoothController.isSupported();
        boolean bluetoothEnabled = VippieApplication.getSettings().isBluetoothEnabled();
        boolean useBluetoothSampleRate = bluetoothSupported && bluetoothEnabled;

        if (useBluetoothSampleRate) {
            result = 8000;
        } else {
            result = DeviceConfigs.getConfig().chooseSampleRate();
        }

        return result;
    }

    /**
     * Remembers the active directions and allocates recorder buffers and the player for them. It
     * then fetches the AudioManager and, when the config has noise settings, enables native
     * preprocessing.
     */
    private static void init(boolean record, boolean play) {
        Log.v("PJSIPAudio.init() r=" + record + " p=" + play);
        logInfo();

        sRecord = record;
        sPlay = play;

        if (sRecord) {
            initRecorder();
        }
        if (sPlay) {
            initPlayer();
        }

        sAudioManager = (AudioManager) VippieApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);

        enableSoundPreprocessingIfNeeded();
    }

    /**
     * Skipped when the config returns null; otherwise frame size, sample rate and the three noise
     * values go to the native layer.
     */
    private static void enableSoundPreprocessingIfNeeded() {
        final NoiseSettings noiseSettings = DeviceConfigs.getConfig().getNoiseSettings();

        if (noiseSettings != null) {
            Log.i("Sound preprocessing: " + noiseSettings);
            int frameSize = getFrameSize();
            int sampleRate = getSampleRate();
            PJSIPWrapper.enableSoundPreprocessing(frameSize, sampleRate, noiseSettings.getNoiseSuppression(), noiseSettings.getDereverbLevel(), noiseSettings.getDereverbDecay());
        }
    }

    private static void logInfo() {
        final AudioConfig config = DeviceConfigs.getConfig();
        Log.i("Configuration: " + config);

        Log.i(String.format("jniSoundSampleRate: %d", getSampleRate()));
        Log.i(String.format("supportsOpenSL: %b useOpenSL: %b", AudioConfig.isHoneycombOrLater(), config.isOpenSlEnabled()));
        Log.i(String.format("mips: %f", DeviceInfo.getCpuFeatures().bogoMips));
    }

    /**
     * Only drops the AudioManager reference, after which setSpeaker does nothing.
     */
    private static void close() {
        Log.v("PJSIPAudio.close()");
        boolean r = sRecord;
        boolean p = sPlay;
        sAudioManager = null;
    }

    /**
     * Clears any pending reset first, so the new RecordThread does not immediately rebuild its
     * recorder. It tells AudioController the call audio is active, then starts recording before
     * playback.
     */
    private static void start() {
        Log.v("PJSIPAudio.start()");
        sResetRecording = false;
        AudioController.notifyInCall(VippieApplication.getAppContext());

        Log.d("PJSIPAudio Audio Manager settings before starting playing/recording...");
        logAudioManagerSettings();

        if (sRecord) {
            startRecorder();
        }
        if (sPlay) {
            startPlayer();
        }
    }

    private static void logAudioManagerSettings() {
        Log.d("PJSIPAudio audio mode: " + sAudioManager.getMode());
        Log.d("PJSIPAudio stream volume: " + sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        Log.d("PJSIPAudio stream max volume: " + sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        Log.d("PJSIPAudio mic mute: " + sAudioManager.isMicrophoneMute());
        Log.d("PJSIPAudio speakerphone on: " + sAudioManager.isSpeakerphoneOn());
        Log.d("PJSIPAudio wiredheadset on: " + sAudioManager.isWiredHeadsetOn());
    }

    /**
     * Recording stops asynchronously: stopRecorder only clears sRecording, and RecordThread
     * releases the recorder when its loop exits. Speaker and mute are then reset and
     * AudioController is told to return to normal.
     */
    private static void stop() {
        Log.v("PJSIPAudio.stop()");
        if (sRecord) {
            stopRecorder();
        }
        if (sPlay) {
            stopPlayer();
        }

        setSpeaker(false);
        setMute(false);
        AudioController.notifyNormal(VippieApplication.getAppContext());
    }

    /**
     * Guarded by sRecording so buffers are not replaced under a running RecordThread. The record
     * buffer holds sRecordBufferSize samples and the null buffer holds one frame.
     */
    private static void initRecorder() {
        if (isRecording()) {
            Log.e("PJSIPAudio: initPlayer(): Already inited");
        } else {
            Log.d(String.format("Recorder buffer size: %d", sRecordBufferSize));
            sRecordBuffer = new short[sRecordBufferSize];
            sRecordNullBuffer = new short[getFrameSize()];
        }
    }

    /**
     * Creates the player only once; release must null it before another init builds a new one. The
     * player pulls its samples through NetworkAudioSink.
     */
    private static void initPlayer() {
        if (sPlayer != null) {
            Log.e("PJSIPAudio: initPlayer(): Already inited");
        } else {
            Log.d(String.format("Player buffer size: %d", sPlayBufferSize));
            sPlayer = new AudioPlayer(sPlayBufferSize, new NetworkAudioSink());
        }
    }

    /**
     * Tries combinations in nested order (audio source outermost, then sample rate, channel mask
     * and format), at most 2×4×2×1 = 16 attempts. The first recorder reporting STATE_INITIALIZED
     * is returned. Configured source, current rate and configured channel come first, followed by
     * fixed fallbacks. If none initializes, the last attempt is returned, which may be null or not
     * initialized.
     */
    static AudioRecord createRecorder() {
        final AudioConfig config = DeviceConfigs.getConfig();

        final int[] audioSources = new int[] {config.resolveAudioSource(), 1};
        final int[] sampleRates = new int[] {getSampleRate(), 44100, 16000, 8000};
        final int[] channels = new int[] {config.getChannelMask(), 1};
        final int[] formats = new int[] {config.getAudioFormat()};
        AudioRecord recorder = null;

        for (int audioSource : audioSources) {
            for (int sampleRate : sampleRates) {
                for (int channel : channels) {
                    for (int format : formats) {
                        recorder = createRecorder(audioSource, sampleRate, channel, format);

                        if ((recorder != null) && (recorder.getState() == AudioRecord.STATE_INITIALIZED)) {
                            Log.i(String.format("PJSIPAudio created audio record for audioSource:%d sampleRate:%d channel:%d", audioSource, sampleRate, channel));
                            return recorder;
                        } else {
                            Log.w(String.format("PJSIPAudio failed to create audio record for audioSource:%d sampleRate:%d channel:%d", audioSource, sampleRate, channel));
                        }
                    }
                }
            }
        }

        return recorder;
    }

    private static AudioRecord createInitialRecorderForSonyHack() {
        Log.d("Creating initial recorder for SONY hack");
        return createRecorder(1, 44100, 1, 1);
    }

    /**
     * Any constructor exception is logged and turned into null, letting the caller move on to the
     * next combination; every attempt uses sRecordBufferSize.
     */
    private static AudioRecord createRecorder(int audioSource, int sampleRate, int channel, int format) {
        AudioRecord recorder = null;

        try {
            Log.d(String.format("Creating recorder - buffer size:%d audioSource:%d sampleRate:%d channel:%d encoding:%d", sRecordBufferSize, audioSource, sampleRate, channel, format));
            recorder = new AudioRecord(audioSource, sampleRate, channel, format, sRecordBufferSize);
        } catch (Exception e) {
            Log.w("PJSIPAudio create audiorecord failed, retrying: " + e);
        }

        return recorder;
    }

    private static void setRecording(boolean recording) {
        sRecording = recording;
    }

    private static boolean isRecording() {
        return sRecording;
    }

    private static void setResetRecording(boolean sResetRecording) {
        PJSIPAudio.sResetRecording = sResetRecording;
    }

    static boolean isResetRecordingScheduled() {
        return sResetRecording;
    }

    private static void startRecorder() {
        RecordThread recorderThread = new RecordThread();
        recorderThread.start();
    }

    /**
     * sRecorder is set to null whether or not release throws.
     */
    static void releaseAudioRecord() {
        try {
            sRecorder.release();
            Log.d("PJSIPAudio audio record released");
        } catch (Exception e) {
            Log.w("PJSIPAudio Error while releasing audio record: " + e);
        }

        sRecorder = null;
    }

    /**
     * Only IllegalStateException is swallowed; the shown callers follow with releaseAudioRecord
     * either way.
     */
    static void stopAudioRecord() {
        try {
            sRecorder.stop();
            Log.d("PJSIPAudio audio record stopped");
        } catch (IllegalStateException e) {
            Log.w("PJSIPAudio  Error while stopping recorder: " + e);
        }
    }

    private static boolean isResetRecordingAllowed() {
        return !containsThisDevice(AVOID_RESET_RECORDING);
    }

    private static boolean usesThreadedRecordSender() {
        return containsThisDevice(THREADED_RECORD_SENDER_ENABLED_DEVICES);
    }

    /**
     * Models in THREADED_RECORD_SENDER_ENABLED_DEVICES get AsyncRecordSender, every other device
     * SyncRecordSender.
     */
    static RecordSender createRecordSender() {
        return usesThreadedRecordSender() ? new AsyncRecordSender() : new SyncRecordSender();
    }

    private static void startPlayer() {
        if (sPlayer != null) {
            sPlayer.start();
        }
    }

    /**
     * Sleeps the caller for the device-specific interval; zero returns at once, and an interrupt
     * just ends the sleep early and is swallowed.
     */
    static void yieldCurrentThread() {
        final int sleepTime = getRecPlayThreadSleepTime();
        if (sleepTime > 0) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                // interrupted
            }
        }
    }

    /**
     * Computed once and cached: 0 ms for listed models, 10 ms on high-performance devices, 1 ms
     * otherwise. The list is checked first, so a listed high-performance model still gets 0.
     */
    private static int getRecPlayThreadSleepTime() {
        if (sRecPlayThreadSleepTime < 0) {
            if (containsThisDevice(REC_PLAY_THREAD_SLEEP_DISABLED_DEVICES)) {
                sRecPlayThreadSleepTime = 0;
            } else if (AudioConfig.isHighPerfDevice()) {
                sRecPlayThreadSleepTime = 10;
            } else {
                sRecPlayThreadSleepTime = 1;
            }
        }
        return sRecPlayThreadSleepTime;
    }

    private static void stopRecorder() {
        sRecording = false;
    }

    private static void stopPlayer() {
        if (sPlayer != null) {
            sPlayer.stop();
        }
    }

    /**
     * Quits the player's looper through destroy and nulls the reference so a later initPlayer
     * builds a fresh player. Recorder resources are left to RecordThread.
     */
    public static void release() {

        Log.d("PJSIPAudio release() Process:" + android.os.Process.myPid());
        if (null != sPlayer) {
            Log.v("PJSIPAudio destroying player");
            sPlayer.destroy();
            sPlayer = null;
        }
    }

    private static void closeRecorder() {
    }

    private static void closePlayer() {
    }

    /**
     * False when there is no player or it has no handler yet; true only means the request was
     * queued. At 50, PlayerHandler sets the track gain to 0.5.
     */
    public static boolean setVolume(int volume) {
        return sPlayer != null && sPlayer.setVolume(volume);
    }

    public static boolean incVolume() {
        return sPlayer != null && sPlayer.increaseVolume();
    }

    public static boolean decVolume() {
        return sPlayer != null && sPlayer.decreaseVolume();
    }

    /**
     * Acts only when the requested state differs from sMute, and calls the system only if its
     * microphone mute differs too. It needs sAudioManager from init whenever the state changes.
     */
    public static void setMute(boolean mute) {
        if (mute != sMute) {
            sMute = mute;

            if (sAudioManager.isMicrophoneMute() != mute) {
                sAudioManager.setMicrophoneMute(mute);
            }
        }
    }

    public static boolean isMuted() {
        return sMute;
    }

    /**
     * Does nothing before init or after close, and skips the system call when the speakerphone is
     * already in the requested state.
     */
    public static void setSpeaker(boolean speaker) {
        if (sAudioManager != null) {
            final boolean currentlyOn = sAudioManager.isSpeakerphoneOn();
            Log.d(String.format("PJSIPAudio enabling speaker: %b currentlyEnabled: %b", speaker, currentlyOn));
            if (speaker == currentlyOn) {
                Log.w("PJSIPAudio speaker already in this state");
            } else {
                sAudioManager.setSpeakerphoneOn(speaker);
            }
        }
    }

    /**
     * Reads the system state directly, so init must have set sAudioManager.
     */
    public static boolean isSpeakerEnable() {
        return sAudioManager.isSpeakerphoneOn();
    }

    public static void setBluetoothEnable(boolean bluetooth) {
        //NOP
    }

    /**
     * Keeps the tail value and passes it to the native echo canceller with a second argument of 0.
     */
    public static void setAEC(int ec) {
        sAECTail = ec;
        PJSIPWrapper.setAEC(sAECTail, 0);
    }

    /**
     * Buffer length in milliseconds: 1440 samples at 8000 Hz gives 180. The rate is re-read on
     * each call while the size stays fixed.
     */
    public static int getPlayLatency() {
        int result = sPlayBufferSize * 1000 / PJSIPAudio.getSampleRate();

        Log.i("PJSIPAudio: play latency=" + result);

        return result;
    }

    /**
     * Same formula as getPlayLatency; the static block makes both sizes equal, so both results
     * match for the same rate.
     */
    public static int getRecLatency() {
        int result = sRecordBufferSize * 1000 / PJSIPAudio.getSampleRate();

        Log.i("PJSIPAudio: rec latency=" + result);

        return result;
    }

    public static boolean isOpenSLAllowed() {
        return false;
    }

    /**
     * Lowercases Build.MODEL with Locale.US so matching does not depend on the user's locale. It
     * succeeds on the first entry found anywhere in the model string; an empty list yields false.
     */
    private static boolean containsThisDevice(String[] list) {
        boolean result = false;
        final String deviceModel = Build.MODEL.toLowerCase(Locale.US);

        for (String device : list) {
            if (deviceModel.contains(device)) {
                result = true;
                break;
            }
        }

        return result;
    }
}
