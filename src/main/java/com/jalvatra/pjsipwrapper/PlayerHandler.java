/*
 * Owns the AudioTrack for an AudioPlayer and creates, stops and adjusts it in response to
 * messages. Code 1 builds, prefills and starts the track; 3 stops it; 4 sets gain from a
 * percentage; 5 and 6 step the system call volume and mirror it onto the track. Once playing, the
 * track's periodic position callback calls playBuffer, which pulls one frame from the player's
 * sink and writes it, so playback is paced by the track.
 */
package com.jalvatra.pjsipwrapper;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Log;

final class PlayerHandler extends Handler implements AudioTrack.OnPlaybackPositionUpdateListener {
    final AudioPlayer player;
    private int frameSize;
    private AudioTrack track;
    private short[] buffer;

    PlayerHandler(AudioPlayer player) {
        frameSize = PJSIPAudio.getFrameSize();
        this.player = player;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1: {
                try {
                    Log.i("Player creating audio track - buffer size: " + player.bufferSize);
                    track =
                            new AudioTrack(
                                    AudioManager.STREAM_VOICE_CALL,
                                    PJSIPAudio.getSampleRate(),
                                    AudioFormat.CHANNEL_OUT_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    player.bufferSize,
                                    AudioTrack.MODE_STREAM);
                    Log.d("Player audio track state: " + track.getState());
                    // Notification period in frames, truncated to whole milliseconds and converted
                    // back: at 8000 Hz, 160 samples → 20 ms → 160, so one callback per 20 ms
                    // frame.
                    int period = frameSize * 1000 / PJSIPAudio.getSampleRate() * PJSIPAudio.getSampleRate() / 1000;
                    track.setPositionNotificationPeriod(period);
                    track.setPlaybackPositionUpdateListener(this);
                    // Frame-sized buffer reused by every playBuffer call.
                    buffer = new short[frameSize];

                    Log.i("Player created audio track - buffer size: " + player.bufferSize);

                    // fill the whole track buffer with silence before playing
                    Log.d("Player audio track buffer filling");

                    // Writes player.bufferSize samples of zeros so the track has data to play and
                    // its position advances, which drives the periodic callbacks before any
                    // network audio arrives.
                    short[] emptyBuffer = new short[player.bufferSize];
                    track.write(emptyBuffer, 0, player.bufferSize);
                    Log.d("Player audio track buffer full");
                    track.play();
                } catch (Exception e) {
                    Log.w("PJSIPAudio start audio track failed: " + e);
                    stopTrack();
                }

            }
            break;

            case 3:
                stopTrack();
                break;

            case 4:
                // A percentage of 75 becomes gain 0.75 on both channels.
                final int percentage = message.arg1;
                final float volume = ((float) percentage) / 100;
                // With no track yet, the resulting exception is logged and the message dropped.
                try {
                    track.setStereoVolume(volume, volume);
                } catch (Exception e) {
                    Log.w("PJSIPAudio error while setting volume: " + e);
                }
                break;

            case 5: {
                try {
                    // Raises the system voice-call volume one step with the volume UI. The track
                    // gain is then set to the new level over the maximum, so 4 of 7 gives about
                    // 0.57.
                    PJSIPAudio.sAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    float newVolume =
                            (float) PJSIPAudio.sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) /
                                    PJSIPAudio.sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    track.setStereoVolume(newVolume, newVolume);
                } catch (Exception e) {
                    Log.w("PJSIPAudio error while increasing volume: " + e);
                }
            }
            break;

            case 6: {
                try {
                    // Same as raising, but one step down.
                    PJSIPAudio.sAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    float newVolume =
                            (float) PJSIPAudio.sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) /
                                    PJSIPAudio.sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    track.setStereoVolume(newVolume, newVolume);
                } catch (Exception e) {
                    Log.w("PJSIPAudio error while decreasing volume: " + e);
                }
            }
            break;
        }
    }

    /**
     * track is set to null only when release succeeds.
     */
    private void stopTrack() {
        // The inner catch lets release run even when stop rejects the track state; the outer catch
        // covers release failures and a track that was never created.
        try {
            Log.d("Player stopping audio track");
            try {
                track.stop();
            } catch (IllegalStateException e) {
                Log.w("PJSIPAudio stop audio track failed: " + e);
            }
            track.release();
            track = null;
            Log.d("Player audio track stopped");
        } catch (Exception e) {
            Log.w("PJSIPAudio stop audio track failed: " + e);
        }
    }

    /**
     * Does nothing once AudioPlayer.stop clears running. The sink fills buffer and returns the
     * valid count, and only that many samples are written. A written count other than frameSize is
     * logged. NetworkAudioSink returns the full buffer length, which equals frameSize.
     */
    private void playBuffer() {
        if (player.running) {
            final int read = player.sink.writeSamples(buffer);
            final int written = track.write(buffer, 0, read);
            if (written != frameSize) {
                Log.w("PlayerThread write size != FRAME_SIZE");
            }
        }
    }

    @Override
    public final void onMarkerReached(AudioTrack track) {
    }

    /**
     * Called once per notification period; this is what feeds audio into the track.
     */
    @Override
    public final void onPeriodicNotification(AudioTrack track) {
        playBuffer();
    }
}
