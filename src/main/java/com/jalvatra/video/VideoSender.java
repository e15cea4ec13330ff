/*
 * Sending side of a video session. start validates frame rate, size and bit rate, parses SDP text
 * for the server, port, payload type and codec, then opens the native sender with all of them. A
 * second start, or a stop without a start, only logs. stop frees the native sender and clears the
 * parsed fields. writeFrame is static and goes straight to the native layer without checking the
 * started flag.
 */
package com.jalvatra.video;

import com.jalvatra.util.Log;

public final class VideoSender {

    public static final int CODEC_H263 = 1;
    public static final int CODEC_H263_1998 = 2;
    public static final int CODEC_H264 = 3;

    private int width;
    private int height;
    private int fps;
    private int bitRate;
    private int codec;
    private String server;
    private int port;
    private int payloadType;
    private boolean started;

    VideoSender() {
        started = false;
    }

    public final void start(int fps, int width, int height, int bitRate, String sdp)
            throws VideoException {
        if (started) {
            Log.w("VideoSender: start: already started");
            return;
        }

        // Each value is stored only after its own check, so earlier values stay stored if a later
        // check throws. The limits are fps 1 to 25, width 1 to 640, height 1 to 480 and bit rate
        // 48000 to 768000, all inclusive.
        if (fps <= 0 || fps > 25) {
            throw new VideoException("VideoSender: setFps: parameter check ERROR");
        }

        this.fps = fps;

        if (width <= 0 || width > 640 || height <= 0 || height > 480) {
            throw new VideoException("VideoSender: setSize: parameter check ERROR");
        }

        this.width = width;
        this.height = height;

        if (48000 > bitRate || bitRate > 768000) {
            throw new VideoException("VideoSender: setbitRate: parameter check ERROR");
        }

        this.bitRate = bitRate;

        // The text is split on newline only; the trims inside parseSdp absorb a trailing carriage
        // return.
        parseSdp(sdp);

        // The start ends here, with the fields cleared, when the SDP lacks an IP4 o-line, a
        // positive video port or an rtpmap with a known codec.
        if (server == null || port <= 0 || codec <= 0) {
            Log.d("VideoSender: start: mServer=" + server + " mPort=" + port + " mCodec=" + codec);

            reset();
            throw new VideoException("VideoSender: start: parameter check ERROR");
        }

        // The flag is set before the native init, so it stays true if senderInit fails, and a
        // later stop still frees the sender.
        started = true;

        if (Video.senderInit(server, port, this.width, this.height, this.fps, codec, this.bitRate,
                payloadType) != 0) {
            throw new VideoException("VideoSender: start: native ERROR");
        }
    }

    public static void writeFrame(byte[] frame, int length) throws VideoException {
        if (Video.writeFrame(frame, length) < 0) {
            throw new VideoException();
        }
    }

    public final void stop() {
        if (!started) {
            Log.w("VideoSender: stop: not started");
            return;
        }

        started = false;
        Video.senderFree();

        reset();
    }

    /**
     * Walks the lines by index so the inner loop and the catch can move j. Example: an o-line,
     * then m=video 5004 RTP/AVP 96, then a=rtpmap:96 H264/90000, then m=audio. The video m-line
     * sets port 5004 and payload type 96, the a-line selects H264, and the audio m-line ends the
     * inner loop and is then skipped by the outer loop.
     */
    private boolean parseSdp(String sdp) {
        boolean res = false;
        String sdpLines[] = sdp.split("\n");
        int length = sdpLines.length;
        int j = 0;
        while (j < length) {
            String line = sdpLines[j];
            if (line.length() != 0) {
                int i;
                if (line.charAt(0) == 'o') {
                    i = line.indexOf("IP4");
                    if (i >= 0) {
                        server = line.substring(i + 3).trim();
                    } else {
                        server = null;
                    }
                } else if (line.charAt(0) == 'm') {
                    i = line.indexOf("video");
                    if (i > 0) {
                        try {
                            // The payload type is the third token after video, so only the first
                            // listed format is used.
                            String[] mline = line.substring(i + 5).trim().split(" ");
                            port = Integer.parseInt(mline[0].trim());
                            payloadType = Integer.parseInt(mline[2].trim());
                            while ((++j) < length) {
                                line = sdpLines[j];
                                if (line.charAt(0) == 'a') {
                                    i = line.indexOf("rtpmap:");
                                    if (i > 0) {
                                        String[] rmline = line.substring(i + 7).trim()
                                                .split(" ");
                                        int k = Integer.parseInt(rmline[0].trim());
                                        if (k == payloadType) {
                                            line = rmline[1].toUpperCase();
                                            // H264 and H263-1998 are tested before H263 because
                                            // H263 is a substring of H263-1998.
                                            if (line.indexOf("H264") >= 0) {
                                                codec = CODEC_H264;
                                            } else if (line.indexOf("H263-1998") >= 0) {
                                                codec = CODEC_H263_1998;
                                            } else if (line.indexOf("H263") >= 0) {
                                                codec = CODEC_H263;
                                            }
                                        }
                                    } else {
                                        line.indexOf("fmtp:");
                                    }
                                } else if (line.charAt(0) == 'm') {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, such as a missing token or a non-number, clears all
                            // four fields, the server included.
                            reset();
                            Log.e(e);
                            // skip the line that failed to parse
                            j++;
                        }
                        res = true;
                        // the m-line that ended the media section is examined again
                        continue;
                    }
                }
            }
            j++;
        }
        // True once a video m-line is reached, even if parsing it failed.
        return res;
    }

    private void reset() {
        server = null;
        port = 0;
        payloadType = 0;
        codec = 0;
    }
}
