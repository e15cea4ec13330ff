/*
 * Links Bluetooth SCO connection events to AudioController. A connect is only logged, while a
 * disconnect runs updateAudio again, so the current pending action is reapplied without SCO unless
 * the repeat filter in updateAudio skips it.
 */
package com.jalvatra.audio;

import com.jalvatra.audio.bluetooth.BluetoothListener;
import com.jalvatra.util.Log;

final class AudioStateListener implements BluetoothListener {

    final AudioController controller;

    AudioStateListener(AudioController controller) {
        super();
        this.controller = controller;
    }

    /**
     * @see com.jalvatra.audio.bluetooth.BluetoothListener#onConnectionChanged(boolean)
     */
    @Override
    public final void onConnectionChanged(boolean connected) {
        // check state
        if (connected) {
            // just log
            Log.i("AudioController handle bluetooth connected");
        } else {
            // log
            Log.w("AudioController handle bluetooth disconnected");
            // force audio update
            controller.updateAudio();
        }
    }

}
