/*
 * Receiving side of a video session. start reads a session description from the file whose path it
 * is given, picks out the server, port, payload type and codec, and opens the native receiver with
 * the codec. The other calls are static and go straight to the native layer through Video,
 * touching no instance state.
 */
package com.jalvatra.video;

import com.jalvatra.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public final class VideoReceiver {

	/**
	 * These codec codes are passed to the native receiver and match VideoSender's.
	 */
	public static final int CODEC_H263 = 1;
	public static final int CODEC_H263_1998 = 2;
	public static final int CODEC_H264 = 3;
	private int codec;

	private String server;
	private int port;
    private int payloadType;

	VideoReceiver()
	{
	}

	public final void start(String sdp) throws VideoException
	{
	    parseSdp(sdp);
	    // A server, a positive port and a known codec are all required, though only the codec
	    // reaches receiverInit.
	    if (!(server == null || port <= 0 || codec <= 0)) {
	        if (Video.receiverInit(codec)!=0) {
	            throw new VideoException();
	        }
	    }
	    else {
	        Log.d("VideoReceiver: start: mServer=" + server + " mPort=" + port + " mCodec=" + codec);

	        reset();
	        throw new VideoException("VideoSender: start: parameter check ERROR");
	    }
	}
    
    public static void readFrame(int[] frame) throws VideoException
    {
        // Passes false as the block flag.
        if (Video.readFrame(frame, false) < 0) {
            throw new VideoException();
        }
    }
    
    public static void stop() {
        Video.receiverStop();
    }
    
    public static void release() {
        Video.receiverFree();
    }
    
    public static int getWidth() {
        return Video.receiverGetWidth();
    }
    
    public static int getHeight() {
        return Video.receiverGetHeight();
    }
    
    /**
     * Fields are overwritten only for the lines present, so values from an earlier start remain
     * unless reset ran. The method returns true once a video m-line is reached, even if parsing it
     * failed.
     */
    private boolean parseSdp(String filename)
    {
        boolean res = false;
        DataInputStream is = null;
        try {
            is = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));
            for (String line; is.available()>0; ) {  
                line = is.readLine();
                if (line.length() != 0) {
                    int i;
                    // For an o-line, the server is everything after IP4, trimmed; an o-line
                    // without IP4 clears the server.
                    if (line.charAt(0)=='o') {
                        i = line.indexOf("IP4");
                        if (i >= 0) {
                            server = line.substring(i + 3).trim();
                        }
                        else {
                            server = null;
                        }
                    }
                    else if (line.charAt(0)=='m') {
                        i = line.indexOf("video");
                        // Example: m=video 5004 RTP/AVP 96 splits after video into 5004, RTP/AVP
                        // and 96, giving port 5004 and payload type 96. Only the third token is
                        // read, so any later formats are ignored.
                        if (i > 0) {
                            try {
                                String[] mline = line.substring(i + 5).trim().split(" ");
                                port = Integer.parseInt(mline[0].trim());
                                payloadType = Integer.parseInt(mline[2].trim());
                                // Reads a-lines, skipping other lines, until the next m-line. That
                                // line is consumed and not examined again.
                                while (is.available()>0) {                          
                                    line = is.readLine();
                                    // Example: a=rtpmap:96 H264/90000 matches payload 96 and, once
                                    // uppercased, selects H264. Lines for other payload types are
                                    // ignored.
                                    if (line.charAt(0)=='a') {
                                        i = line.indexOf("rtpmap:");
                                        if (i > 0) {
                                            String[] rmline = line.substring(i + 7).trim().split(" ");
                                            int j = Integer.parseInt(rmline[0].trim());
                                            if (j == payloadType) {
                                                line = rmline[1].toUpperCase();
                                                // H264 and H263-1998 are tested before H263 because
                                                // H263 is a substring of H263-1998.
                                                if (line.indexOf("H264") >= 0) {
                                                    codec = CODEC_H264;
                                                }
                                                else if (line.indexOf("H263-1998") >= 0) {
                                                    codec = CODEC_H263_1998;
                                                }
                                                else if (line.indexOf("H263") >= 0) {
                                                    codec = CODEC_H263;
                                                }
                                            }
                                        }
                                        else {
                                            line.indexOf("fmtp:");
                                        }
                                    }
                                    else if (line.charAt(0)=='m') {
                                        break;
                                    }
                                }
                            }
                            catch (Exception e) {
                                // Any exception in this section, such as a missing token or a
                                // non-number, clears all four fields, including the server taken
                                // from the o-line.
                                reset();
                                Log.e(e);
                            }
                            res = true;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e(e);
        }
        finally {
            try {
                if (is != null) is.close();
            }
            catch (IOException e) {
                Log.e(e);
            }
        }
        return res;
    }
    
    /**
     * Clears every field start checks, so a later start cannot pass on values left over from a
     * failed parse.
     */
    private void reset() {
        server = null;
        port = 0;
        payloadType = 0;
        codec = 0;
    }
}
