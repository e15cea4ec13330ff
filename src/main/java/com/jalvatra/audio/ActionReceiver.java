/*
 * Receives the three audio-state broadcasts that AudioController registers for. It writes each
 * action into the controller's package-visible pendingAction field and then calls updateAudio, so
 * that field carries the action from the broadcast to the audio update.
 */
package com.jalvatra.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log;

final class ActionReceiver extends BroadcastReceiver {

    final AudioController controller;

    ActionReceiver(AudioController controller) {
        super();
        this.controller = controller;
    }

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // get action
        String action = intent.getAction();
        // log
        Log.d("AudioController action: " + action);
        // remember pending action
        controller.pendingAction = action;
        // update
        controller.updateAudio();
    }
}
