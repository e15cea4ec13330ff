/*
 * Switches device audio between ringing, in-call and normal states. The static notify methods
 * broadcast one of three action strings, the ActionReceiver registered in start stores it in
 * pendingAction and calls updateAudio, and applyAction then changes stream mutes, audio focus,
 * audio mode and Bluetooth SCO. A Bluetooth disconnect reported through AudioStateListener runs
 * updateAudio again with the last pending action. start must run before broadcasts are handled;
 * stop detaches the Bluetooth listener and unregisters the receiver. The focus listener created
 * for a call is kept so the normal path can abandon the same request.
 */
package com.jalvatra.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;

import com.jalvatra.audio.bluetooth.BluetoothController;
import com.jalvatra.audio.bluetooth.BluetoothListener;
import com.jalvatra.pjsipwrapper.AudioConfig;
import com.jalvatra.pjsipwrapper.DeviceConfigs;
import com.jalvatra.util.Log;

import my.cybelix.VippieApplication;
import my.cybelix.util.DeviceInfo;

public class AudioController {

    /**
     * These strings serve both as broadcast actions in the notify methods and as the entries of
     * the receiver's filter in start, so the two must match.
     */
    public static final String ACTION_RINGING = AudioController.class.getName() + ".RINGING";
    public static final String ACTION_IN_CALL = AudioController.class.getName() + ".IN_CALL";
    public static final String ACTION_NORMAL = AudioController.class.getName() + ".NORMAL";
    // action to apply
    String pendingAction;
    // last action
    private String lastAction;
    // receiver
    private BroadcastReceiver receiver = new ActionReceiver(this);
    /**
     * Gets Bluetooth connection changes only after start attaches it with setListener.
     */
    private BluetoothListener listener = new AudioStateListener(this);
    // listener of the last audio focus request
    private AudioManager.OnAudioFocusChangeListener focusListener;
    // bluetooth
    private BluetoothController bluetooth;
    // audio manager
    private AudioManager audioManager;
    // context
    private Context context;

    /**
     * Only builds collaborators; no receiver or listener is active until start.
     */
    public AudioController(Context context) {
        super();
        // remember
        this.context = context;

        bluetooth = new BluetoothController(context);

        // create audio manager
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    public final void start() {
        Log.d("AudioController initializing...");

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RINGING);
        filter.addAction(ACTION_IN_CALL);
        filter.addAction(ACTION_NORMAL);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From TIRAMISU on, the receiver is registered as not exported, so other apps'
                // broadcasts do not reach it; a failed registration is only logged, which leaves
                // the controller with no broadcast input.
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            // do nothing
            Log.w("AudioController error registering broadcast receiver: " + e);
        }

        // The handler is started before the listener is attached; stop does the reverse, detaching
        // the listener before stopping the handler.
        bluetooth.start();
        bluetooth.setListener(listener);
        Log.d("AudioController initialized");
    }

    public final void stop() {
        Log.d("AudioController releasing...");
        if (bluetooth != null) {
            bluetooth.setListener(null);
            bluetooth.stop();
        }

        try {
            // Unregistering a receiver that was never registered throws; it is caught and logged,
            // so stop still completes after a failed start.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            // do nothing
            Log.w("AudioController error unregistering broadcast receiver: " + e);
        }

        Log.d("AudioController released");
    }

    /**
     * A null pendingAction, meaning nothing has been received yet, counts as NORMAL. With config
     * hack 8, an action equal to the previous one is skipped and lastAction is updated either way;
     * without it every call reapplies the action.
     */
    final void updateAudio() {
        // remember action
        String action = pendingAction == null ? ACTION_NORMAL : pendingAction;

        // some devices must not handle the same action twice in a row
        if (DeviceConfigs.getConfig().hasHack(8)) {
            // check action with last handled
            if (!action.equals(lastAction)) {
                // apply action
                applyAction(action);
            } else {
                Log.w(String.format("AudioController ignoring action %s - handled previously", action));
            }
            // remember as last handled
            lastAction = action;
        } else {
            // apply action
            applyAction(action);
        }
    }

    /**
     * At most one branch matches; RINGING changes nothing, and an unknown string matches no
     * branch.
     */
    private void applyAction(String action) {
        // check if in call
        if (ACTION_IN_CALL.equals(action)) {
            AudioConfig config = DeviceConfigs.getConfig();
            // log device
            Log.i(String.format("AudioController device %s %s (%s)", DeviceInfo.getManufacturer(), DeviceInfo.getModel(), DeviceInfo.getOsRelease()));
            Log.i("AudioController configuration " + config);

            // mute speaker
            if (!config.hasHack(8)) {
                // With hack 8 set, the music-stream mute, the microphone unmute and the final
                // voice-stream unmute are all skipped together.
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }

            // unmute microphone
            if (!config.hasHack(8)) {
                audioManager.setMicrophoneMute(false);
            }

            // update focus if needed
            if (config.isEnabledFlag()) {
                try {
                    Log.d("AudioController requesting audio focus");
                    // Stored in the field so the NORMAL branch abandons focus with the same
                    // object; a later IN_CALL replaces it.
                    focusListener = new AudioFocusListener(this);
                    int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL,
                            AudioManager.AUDIOFOCUS_GAIN);
                    Log.d("AudioController requested audio focus result: " + result);
                } catch (Exception e) {
                    // do nothing
                    Log.w("AudioController request audio focus error: " + e);
                }
            }

            // is bluetooth connected
            Log.d("Bluetooth checking...");
            // SCO is requested only when the platform check and the user setting both pass; a
            // connect call matching the current state does nothing.
            boolean bluetoothSupported = BluetoothController.isSupported();
            boolean bluetoothEnabled = VippieApplication.getSettings().isBluetoothEnabled();
            Log.d(String.format("Bluetooth supported:%b enabled:%b", bluetoothSupported, bluetoothEnabled));
            if (bluetoothSupported && bluetoothEnabled) {
                // connect
                bluetooth.connect(true);
            }

            Log.d("AudioController set audio mode for configuration");
            // With hack 1, a tone is started and stopped at once on the voice-call stream before
            // any mode change.
            if (config.hasHack(1)) {
                // AudioManager silence hack
                ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 1);
                tone.startTone(41);
                tone.stopTone();
                tone.release();
            }

            // The mode is changed only when SCO is not connected. The connected flag can turn true
            // as soon as the connect call above returns without error.
            if (!bluetooth.isConnected()) {
                // set up current mode
                int currentAudioMode = config.resolveAudioMode();
                // get mode
                int newAudioMode = config.resolveAudioMode();
                // check if galaxy hack is needed
                boolean galaxyHack = config.hasHack(1);
                // switch to in-call mode first if needed
                if (newAudioMode != AudioManager.MODE_IN_CALL && galaxyHack) {
                    // With hack 1, a target mode other than MODE_IN_CALL is reached through
                    // MODE_IN_CALL first.
                    Log.i("AudioController applying galaxy hack");
                    setAudioMode(AudioManager.MODE_IN_CALL);
                }
                // set mode
                setAudioMode(currentAudioMode);
            } else {
                Log.d("AudioController set audio mode for configuration skipped (bluetooth connected)");
            }

            // unmute voice call stream
            if (!config.hasHack(8)) {
                // The voice-call stream is unmuted last, after any mode change.
                audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
            }
        }

        // check if normal
        if (ACTION_NORMAL.equals(action)) {
            // get config
            AudioConfig config = DeviceConfigs.getConfig();

            // update focus if needed
            if (config.isEnabledFlag()) {
                // Abandons focus using the listener kept from the last IN_CALL request.
                int result = audioManager.abandonAudioFocus(focusListener);
                Log.d("AudioController abandoned audio focus result: " + result);
            }

            // set normal mode
            setAudioMode(AudioManager.MODE_NORMAL);

            // unmute speaker
            if (!config.hasHack(8)) {
                // Undoes the music-stream mute applied on IN_CALL, under the same hack 8
                // condition.
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }

            // check if bluetooth connected
            if (bluetooth.isConnected()) {
                // disconnect
                bluetooth.connect(false);
            }
        }

        // check if ringing
        if (ACTION_RINGING.equals(action)) {
            // do nothing
        }

    }

    /**
     * Static, so any component with a Context can trigger a state change; the receiver registered
     * in start handles it asynchronously.
     */
    public static void notifyRinging(Context context) {
        sendIntent(context, new Intent(ACTION_RINGING));
    }

    public static void notifyInCall(Context context) {
        sendIntent(context, new Intent(ACTION_IN_CALL));
    }

    public static void notifyNormal(Context context) {
        sendIntent(context, new Intent(ACTION_NORMAL));
    }

    /**
     * Failures are logged and dropped, so notify callers never see an exception.
     */
    private static void sendIntent(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.w(String.format("AudioController error sending broadcast:%s e:%s", intent.getAction(), e));
        }
    }

    private void setAudioMode(int mode) {
        Log.v("AudioManager setting audio manager mode: " + mode);
        audioManager.setMode(mode);
    }

}
