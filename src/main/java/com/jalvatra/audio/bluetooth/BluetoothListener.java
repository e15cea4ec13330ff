package com.jalvatra.audio.bluetooth;

/**
 * Told when the Bluetooth SCO audio link comes up or goes down.
 */
public interface BluetoothListener {

    void onConnectionChanged(boolean connected);
}
