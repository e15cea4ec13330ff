/*
 * Process-wide holder of one VideoSender and one VideoReceiver, plus static pass-throughs to the
 * VideoLibrary native calls those two classes use. The static initializer loads the native library
 * once, when the class is first used. On ARMv7 or later without NEON, it copies the armeabi build
 * out of the APK and loads that copy; otherwise it loads the library named video through
 * VideoLibrary.
 */
package com.jalvatra.video;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.jalvatra.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import my.cybelix.VippieApplication;
import my.cybelix.util.CpuFeatures;
import my.cybelix.util.DeviceInfo;

public class Video {

    private static Video instance;

    static {
        Log.d("Loading Video library");
        CpuFeatures cpuFeatures = DeviceInfo.getCpuFeatures();
        if (cpuFeatures.armVersion >= 7 && !cpuFeatures.hasNeon) {
            Log.w("Video: ARMv" + cpuFeatures.armVersion + " without NEON!");
            extractNativeLibrary();
        } else {
            VideoLibrary.loadLibrary("video");
        }
    }

    private VideoSender sender = new VideoSender();

    private VideoReceiver receiver = new VideoReceiver();

    private Video() {

    }

    /**
     * Creation is locked on the class, so concurrent first calls share one instance. The sender
     * and receiver are made with it and never replaced.
     */
    public static final Video getInstance() {
        synchronized (Video.class) {
            if (instance == null) {
                instance = new Video();
            }
        }
        return instance;
    }

    public final VideoSender getSender() {
        return sender;
    }

    public final VideoReceiver getReceiver() {
        return receiver;
    }

    // Copies the armeabi build of the library out of the APK and loads it.
    private static void extractNativeLibrary() {
        try {
            final Context context = VippieApplication.getAppContext();
            final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // The copy goes into the app's data directory, and FileOutputStream truncates any
            // earlier copy there.
            String nativeLibrary = pi.applicationInfo.dataDir + "/libvideo.so";
            ZipFile file;
            try {
                // If the APK cannot be opened, the error is logged and the library stays unloaded.
                file = new ZipFile(pi.applicationInfo.sourceDir);
            } catch (Exception e) {
                Log.e(e);
                return;
            }
            try {
                ZipEntry entry = file.getEntry("lib/armeabi/libvideo.so");
                InputStream in = file.getInputStream(entry);
                try {
                    OutputStream out = new FileOutputStream(nativeLibrary);
                    try {
                        // Copies in 8092-byte chunks until read returns no data. The nested
                        // finally blocks close the output, the entry stream and the APK, in that
                        // order, on every path.
                        byte buf[] = new byte[8092];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } finally {
                file.close();
            }
            // Reached only when the copy finished without an exception. Any exception from the
            // copy or the load is logged and swallowed by the outer catch.
            System.load(nativeLibrary);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    protected static final int senderInit(
            String server,
            int port,
            int width,
            int height,
            int fps,
            int codec,
            int bitRate,
            int payloadType) {
        // VideoSender treats a nonzero result as a failure.
        return VideoLibrary.senderInit(server, port, width, height, fps, codec, bitRate, payloadType);
    }

    protected static final void senderFree() {
        VideoLibrary.senderFree();
    }

    protected static final int writeFrame(byte[] frame, int length) {
        // Callers treat a negative result as a failure, and readFrame follows the same convention.
        return VideoLibrary.writeFrame(frame, length);
    }

    protected static final int receiverInit(int codec) {
        return VideoLibrary.receiverInit(codec);
    }

    protected static final void receiverFree() {
        VideoLibrary.receiverFree();
    }

    protected static final int receiverGetWidth() {
        return VideoLibrary.receiverGetWidth();
    }

    protected static final int receiverGetHeight() {
        return VideoLibrary.receiverGetHeight();
    }

    protected static final void receiverStop() {
        VideoLibrary.receiverStop();
    }

    protected static final int readFrame(int[] frame, boolean block) {
        return VideoLibrary.readFrame(frame, block);
    }

}
