package com.jalvatra.audio.bluetooth;

import com.jalvatra.util.Log;

/**
 * Handler for API levels below 8, which have no Bluetooth SCO: it never connects, so audio stays
 * on the phone.
 */
public final class BluetoothStub implements BluetoothHandler {

    // state listener
    private BluetoothListener listener;

    @Override
    public final void start() {
        Log.d("Bluetooth not supported in current api level - nothing to start");
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final void connect(boolean connect) {
        Log.w("Bluetooth connect(" + connect + ") ignored - not supported in current api level");
    }

    @Override
    public final void release() {
        // Nothing was registered, so only the listener is dropped.
        listener = null;
        Log.d("Bluetooth released");
    }

    @Override
    public final void setListener(BluetoothListener aListener) {
        listener = aListener;
    }
}
