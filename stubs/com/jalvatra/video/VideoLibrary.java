package com.jalvatra.video;

/**
 * STAND-IN for the native video library (libvideo: the encoder, RTP sender, receiver and decoder
 * behind com.jalvatra.video.Video), which is outside code and not part of this project. It keeps
 * Video's native calls working on the JVM: frames written by the sender (camera NV21/YUV420) are
 * delivered to the receiver in this process as ARGB pixels, as a loopback network would.
 */
final class VideoLibrary {

    /** Codec numbers as VideoSender and VideoReceiver name them: H263, H263-1998, H264. */
    private static final int CODEC_H263 = 1;
    private static final int CODEC_H264 = 3;

    private static boolean loaded;

    private static boolean senderReady;
    private static int senderWidth;
    private static int senderHeight;

    private static boolean receiverReady;
    private static int receiverCodec;
    private static int frameWidth;
    private static int frameHeight;
    private static int[] pixels;
    private static boolean frameWaiting;

    private VideoLibrary() {
    }

    /** Stands in for System.loadLibrary: the Java code below is the library. */
    static synchronized void loadLibrary(String name) {
        loaded = "video".equals(name);
        if (!loaded) {
            throw new UnsatisfiedLinkError("no " + name + " in the video stand-in");
        }
    }

    static synchronized int senderInit(String server, int port, int width, int height, int fps, int codec,
            int bitRate, int payloadType) {
        if (server == null || port <= 0 || width <= 0 || height <= 0 || fps <= 0
                || codec < CODEC_H263 || codec > CODEC_H264 || bitRate <= 0) {
            return -1;
        }
        senderWidth = width;
        senderHeight = height;
        senderReady = true;
        return 0;
    }

    static synchronized void senderFree() {
        senderReady = false;
    }

    /** Takes one YUV420 (NV21) frame of the sender's size and delivers it to the receiver. */
    static synchronized int writeFrame(byte[] frame, int length) {
        final int size = senderWidth * senderHeight;
        if (!senderReady || frame == null || length < size * 3 / 2 || frame.length < length) {
            return -1;
        }
        if (receiverReady) {
            if (pixels == null || pixels.length != size) {
                pixels = new int[size];
            }
            frameWidth = senderWidth;
            frameHeight = senderHeight;
            nv21ToArgb(frame, senderWidth, senderHeight, pixels);
            frameWaiting = true;
            VideoLibrary.class.notifyAll();
        }
        return length;
    }

    static synchronized int receiverInit(int codec) {
        if (codec < CODEC_H263 || codec > CODEC_H264) {
            return -1;
        }
        receiverCodec = codec;
        receiverReady = true;
        return 0;
    }

    static synchronized void receiverFree() {
        receiverReady = false;
        pixels = null;
        frameWidth = 0;
        frameHeight = 0;
        frameWaiting = false;
        VideoLibrary.class.notifyAll();
    }

    static synchronized int receiverGetWidth() {
        return frameWidth > 0 ? frameWidth : (senderReady ? senderWidth : 0);
    }

    static synchronized int receiverGetHeight() {
        return frameHeight > 0 ? frameHeight : (senderReady ? senderHeight : 0);
    }

    static synchronized void receiverStop() {
        receiverReady = false;
        VideoLibrary.class.notifyAll();
    }

    /**
     * Copies the newest frame into frame: the pixel count, 0 when no new frame came (and block is
     * false), -1 once the receiver is stopped.
     */
    static synchronized int readFrame(int[] frame, boolean block) {
        while (block && receiverReady && !frameWaiting) {
            try {
                VideoLibrary.class.wait();
            } catch (InterruptedException e) {
                return -1;
            }
        }
        if (!receiverReady) {
            return -1;
        }
        if (!frameWaiting) {
            return 0;
        }
        final int count = Math.min(frame.length, pixels.length);
        System.arraycopy(pixels, 0, frame, 0, count);
        frameWaiting = false;
        return count;
    }

    private static void nv21ToArgb(byte[] yuv, int width, int height, int[] argb) {
        final int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            final int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                final int y = Math.max(0, (0xff & yuv[j * width + i]) - 16);
                final int uvIndex = uvRow + (i & ~1);
                final int v = (0xff & yuv[uvIndex]) - 128;
                final int u = (0xff & yuv[uvIndex + 1]) - 128;
                final int y1192 = 1192 * y;
                final int r = clamp(y1192 + 1634 * v);
                final int g = clamp(y1192 - 833 * v - 400 * u);
                final int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
