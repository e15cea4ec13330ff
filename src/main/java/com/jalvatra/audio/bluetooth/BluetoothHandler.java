package com.jalvatra.audio.bluetooth;

/**
 * The Bluetooth audio strategy BluetoothController delegates to: BluetoothSco where the API
 * has SCO, BluetoothStub elsewhere.
 */
public interface BluetoothHandler {

    void start();

    boolean isConnected();

    void connect(boolean connect);

    void release();

    void setListener(BluetoothListener listener);
}
