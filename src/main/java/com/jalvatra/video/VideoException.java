package com.jalvatra.video;

/**
 * Failure of the video sender or receiver: a parameter check or a native call.
 */
public class VideoException extends Exception {

    public VideoException() {
        super();
    }

    public VideoException(String message) {
        super(message);
    }
}
