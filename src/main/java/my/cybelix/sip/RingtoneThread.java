/*
 * Rings on its own thread. It plays the ringtone, then loops every 100 ms to drive a vibration
 * pattern and to replay the tone when the ringer mode changes back to normal. The loop ends when
 * stopRinging clears the running flag, and the tone is then stopped.
 */
package my.cybelix.sip;

import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.jalvatra.util.Log;

final class RingtoneThread extends Thread {
	final SipAudioManager manager;
	/**
	 * Volatile so that stopRinging, called from another thread, ends the loop at its next check
	 * after a 100 ms sleep.
	 */
	private volatile boolean running = false;
	private Uri ringtoneUri = null;
	private boolean vibrate = false;
	private Ringtone ringtone = null;

	public RingtoneThread(SipAudioManager manager, Uri ringtoneUri) {
		super();
		this.manager = manager;
		this.ringtoneUri = ringtoneUri;
		this.vibrate = true;
	}

	public final void stopRinging() {
		this.running = false;
	}

	@Override
	public final void run() {
		this.running = true;

		// A null uri means no tone at all, so the thread only vibrates. A uri that cannot be
		// resolved falls back to the default ringtone.
		if (ringtoneUri != null) {
			ringtone = RingtoneManager.getRingtone(manager.context, ringtoneUri);
			if (ringtone == null)
				ringtone = RingtoneManager.getRingtone(manager.context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		}

		int ringerMode = manager.audioManager.getRingerMode();

		if (ringtone != null)
			ringtone.play();

		while (running) {
			try {
				// vibration cycle in 100 ms ticks: pulses at ticks 0 and 6, restarts after tick 18
				int ringTimer = -1;
				while (running) {
					int mode = manager.audioManager.getRingerMode();
					try {
						Thread.sleep(100);
						// The tick counter only advances while vibrate is set and the ringer is
						// not silent. It pauses in silent mode and resumes where it stopped.
						if (vibrate && mode != AudioManager.RINGER_MODE_SILENT) {
							ringTimer++;
							if (ringTimer == 0) {
								manager.vibrator.vibrate(300);
							} else if (ringTimer == 6) {
								manager.vibrator.vibrate(300);
							} else if (ringTimer == 18) {
								ringTimer = -1;
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (ringtone != null) {
						// Only a change into normal mode replays the tone. Any other change just
						// records the new mode.
						if (ringerMode != mode) {
							if (mode == AudioManager.RINGER_MODE_NORMAL)
								ringtone.play();
							ringerMode = mode;
						}
					}
				}
			} catch (IllegalStateException ex) {
				Log.e(ex);
			}
		}
		if (ringtone != null)
			ringtone.stop();
	}
}
