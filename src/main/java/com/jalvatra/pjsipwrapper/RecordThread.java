/*
 * Runs one recording session at urgent-audio priority. It creates a RecordSender and a recorder,
 * then loops handing the recorder to the sender until PJSIPAudio.sRecording is cleared or an
 * exception ends it. A scheduled reset stops, releases and recreates the recorder in place. The
 * finally block stops and releases the recorder, drops the shared buffers and releases the sender.
 */
package com.jalvatra.pjsipwrapper;

import android.os.Process;

import com.jalvatra.util.Log;

final class RecordThread extends Thread {
    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        PJSIPAudio.sRecording = true;

        PJSIPAudio.sSender = PJSIPAudio.createRecordSender();
        DeviceConfigs.getConfig().hasHack(8);
        PJSIPAudio.sRecorder = PJSIPAudio.createRecorder();
        PJSIPAudio.sRecording = true;

        Log.d(String.format("Start recording - recorder state: %d", PJSIPAudio.sRecorder.getState()));
        try {
            PJSIPAudio.sRecorder.startRecording();
            Log.d("Recordind started");

            while (PJSIPAudio.sRecording) {
                if (PJSIPAudio.isResetRecordingScheduled()) {
                    // Cleared before rebuilding so one request causes a single reset.
                    PJSIPAudio.sResetRecording = false;
                    Log.w("Reseting Recorder");
                    PJSIPAudio.stopAudioRecord();
                    PJSIPAudio.releaseAudioRecord();
                    PJSIPAudio.sRecorder = PJSIPAudio.createRecorder();
                    PJSIPAudio.sRecorder.startRecording();
                }

                // Each pass hands the current recorder to the sender.
                PJSIPAudio.sSender.sendRecord(PJSIPAudio.sRecorder);
            }
        } catch (Exception e) {
            Log.e("Error in recorder: " + e);
        } finally {
            // Cleanup errors are only logged, so the thread ends without rethrowing.
            try {
                PJSIPAudio.stopAudioRecord();
                PJSIPAudio.releaseAudioRecord();
                PJSIPAudio.sRecordBuffer = null;
                PJSIPAudio.sRecordNullBuffer = null;
                PJSIPAudio.sSender.release();
            } catch (Exception e) {
                Log.w("PJSIPAudio Error while cleaning recorder: " + e);
            }
        }
    }
}
