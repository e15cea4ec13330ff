/*
 * Passed to the audio manager as the focus-change callback when AudioController requests focus for
 * a call, and reused to abandon it; it only logs each change.
 */
package com.jalvatra.audio;

import android.media.AudioManager;

import com.jalvatra.util.Log;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final AudioController controller;

    AudioFocusListener(AudioController controller) {
        super();
        this.controller = controller;
    }

    /**
     * @see android.media.AudioManager.OnAudioFocusChangeListener#onAudioFocusChange(int)
     */
    @Override
    public final void onAudioFocusChange(int focusChange) {
        // log
        Log.d("AudioController onAudioFocusChange: " + focusChange);
    }

}
