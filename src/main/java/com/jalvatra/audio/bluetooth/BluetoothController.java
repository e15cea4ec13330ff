package com.jalvatra.audio.bluetooth;

import android.content.Context;
import android.os.Build;

import com.jalvatra.util.Log;

/**
 * Helps with Bluetooth related operations.
 */
public final class BluetoothController {

    // handler
    private BluetoothHandler handler;

    /**
     * Chooses the handler once: BluetoothSco on API 8 (FROYO) and newer, BluetoothStub on older
     * versions.
     */
    public BluetoothController(Context context) {
        super();
        // check api level is 8 or newer to support bluetooth
        boolean apiLevel8 = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO;
        // check if bluetooth stub needed
        if (apiLevel8) {
            handler = new BluetoothSco(context);
        } else {
            handler = new BluetoothStub();
        }

    }

    /**
     * Initialize.
     */
    public final void start() {
        // Call before connect, because BluetoothSco gets its AudioManager here.
        handler.start();
    }

    /**
     * Release everything.
     */
    public final void stop() {
        handler.release();
    }

    /**
     * @return true if bluetooth is supported, false otherwise
     */
    public static synchronized boolean isSupported() {
        // Uses the same API check as the constructor, so the result matches the handler that was
        // built. Build.VERSION.SDK is a string, so it goes through parseInt.
        Log.v("Bluetooth checking if bluetooth is supported...");

        // check api level is 8 or newer to support bluetooth
        boolean apiLevel8 = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO;

        // log
        if (apiLevel8) {
            Log.v("Bluetooth is supported");
        } else {
            Log.v("Bluetooth not supported in current api level");
        }

        // result
        return apiLevel8;
    }

    /**
     * @return true if bluetooth is connected
     */
    public final boolean isConnected() {
        return handler.isConnected();
    }

    /**
     * Connect bluetooth.
     * 
     * @param connect
     *            connect flag, if true - connect, otherwise disconnect
     */
    public final void connect(boolean connect) {
        handler.connect(connect);
    }

    /**
     * Set bluetooth listener.
     * 
     * @param listener
     *            listener
     */
    public final void setListener(BluetoothListener listener) {
        handler.setListener(listener);
    }
}
