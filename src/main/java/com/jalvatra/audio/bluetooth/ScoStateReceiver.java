/*
 * Turns the platform's SCO audio state broadcasts into the owning BluetoothSco's connected flag.
 * The flag is set under the owner's lock, and SCO is stopped for any state other than connected.
 * The owner's listener is then notified outside that lock.
 */
package com.jalvatra.audio.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.jalvatra.util.Log;

final class ScoStateReceiver extends BroadcastReceiver {

    final BluetoothSco owner;

    ScoStateReceiver(BluetoothSco owner) {
        super();
        this.owner = owner;
    }

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)) {
            // bluetooth state changed
            // get current state
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            // log
            switch (state) {
                case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    Log.i("Bluetooth state changed : DISCONNECTED");
                    break;
                case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    Log.i("Bluetooth state changed : CONNECTED");
                    break;
                default:
                    Log.i("Bluetooth state changed : UNKNOWN");
            }

            // check state
            boolean connected = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
            // synchronize
            synchronized (owner) {
                // let owner know about new status
                owner.setConnected(connected);
                // Any state other than CONNECTED, including connecting, stops SCO. This uses the
                // owner's audioManager, which start assigns, and holds the same monitor as
                // BluetoothSco's synchronized methods, so it cannot interleave with connect.
                if (!connected) {
                    // stop bluetooth
                    owner.audioManager.stopBluetoothSco();
                }
            }

            // get listener
            BluetoothListener listener = owner.listener;
            // check listener
            if (listener != null) {
                // notify
                listener.onConnectionChanged(connected);
            }
        }
    }
}
