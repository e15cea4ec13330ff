package com.jalvatra.audio.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.jalvatra.util.Log;

/**
 * SCO handler for API 8 and newer. audioManager and listener are package-visible so
 * ScoStateReceiver can use them and update connected from system broadcasts.
 */
public final class BluetoothSco implements BluetoothHandler {

    // audio manager
    AudioManager audioManager;
    // bluetooth is connected
    private boolean connected;
    // state listener
    BluetoothListener listener;
    // broadcast receiver
    private BroadcastReceiver receiver = new ScoStateReceiver(this);
    // context
    private Context context;

    /**
     * Touches no system service until start; audioManager stays null until then.
     */
    public BluetoothSco(Context context) {
        super();
        this.context = context;
    }

    /**
     * Get the audio manager and subscribe a broadcast receiver for SCO state changes.
     */
    @Override
    public final synchronized void start() {
        // get audio manager
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);

        // register broadcast receiver
        try {
            context.registerReceiver(this.receiver, filter);
            Log.d("Bluetooth broadcast receiver registered");
        } catch (Exception e) {
            // do nothing
            Log.w("Bluetooth could not register broadcast receiver: " + e);
        }
    }

    /**
     * @return true if bluetooth is connected
     */
    @Override
    public final synchronized boolean isConnected() {
        return connected;
    }

    @Override
    public final synchronized void connect(boolean connected) {
        // Asking for the current state does nothing, so calling connect(true) twice starts SCO
        // once. The flag is set right after the request, before any broadcast confirms it, and
        // ScoStateReceiver overwrites it later. If a call throws, the flag keeps its old value.
        if (connected != this.connected) {
            try {
                if (connected) {
                    // connecting
                    Log.d("Bluetooth connecting...");

                    // set bluetooth on
                    audioManager.setBluetoothScoOn(true);

                    // start bluetooth
                    audioManager.startBluetoothSco();
                } else {
                    // disconnecting
                    Log.d("Bluetooth disconnecting...");

                    // stop bluetooth
                    audioManager.stopBluetoothSco();

                    // set bluetooth off
                    audioManager.setBluetoothScoOn(false);
                }

                // remember new status
                setConnected(connected);

            } catch (Exception e) {
                // log
                Log.w("Bluetooth connect failed: " + e);
            }
        }
    }

    /**
     * Only unregisters the receiver. An active SCO link and the connected flag stay as they are.
     */
    @Override
    public final synchronized void release() {
        // release resources
        Log.d("Bluetooth releasing...");

        try {
            context.unregisterReceiver(receiver);
            Log.d("Bluetooth broadcast receiver unregistered");
        } catch (Exception e) {
            // do nothing
            Log.w("Bluetooth could not unregister broadcast receiver: " + e);
        }

        Log.d("Bluetooth released");
    }

    /**
     * Set listener.
     * 
     * @param aListener
     *            listener
     */
    @Override
    public final void setListener(BluetoothListener aListener) {
        // Passing null stops connection-change notifications.
        listener = aListener;
    }

    final synchronized void setConnected(boolean connected) {
        // set state
        this.connected = connected;
        // log
        Log.d("Bluetooth connected:" + connected);
    }

}
