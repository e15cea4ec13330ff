/*
 * Implements the SIP engine's audio hooks for Android. Tones play locally: ringtone and ringback
 * each run a RingtoneThread on the settings ringtone, the dial tone loops a bundled raw resource
 * through a MediaPlayer on the voice-call stream, and notifications play the SMS ringtone.
 * Speaker, mute, volume and Bluetooth state go to the service from SipManager.getService(), while
 * the volume keys act on the local AudioManager. Each start is a no-op while its tone runs, and
 * each stop ends the tone and clears its field so the next start creates a new one.
 */
package my.cybelix.sip;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;
import android.os.Vibrator;

import com.jalvatra.sip.BaseAudioManager;
import com.jalvatra.sip.SipEngine;
import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.util.DeviceInfo;

public final class SipAudioManager extends BaseAudioManager {
	protected Context context;
	protected MediaPlayer dialTonePlayer;
	protected RingtoneThread ringbackTone;
	protected RingtoneThread ringtone;

	protected AudioManager audioManager;
	protected Vibrator vibrator;
	
	SipAudioManager(Context ctx) {
		super();
		this.context = ctx;
		// audio and vibrator are the platform service names for AudioManager and Vibrator.
		audioManager = (AudioManager)context.getSystemService("audio");
		vibrator = (Vibrator)context.getSystemService("vibrator");
	}

	@Override
	public final boolean isBluetoothAvailable() {
		// Devices without Bluetooth support report false without asking the service; a
		// RemoteException from the service also yields false.
		if(!DeviceInfo.isBluetoothSupported()) {
			return false;
		}

		try {
			return SipManager.getService().isBluetoothSupported();
		}
		catch(RemoteException e) {
			Log.e(e);
			return false;
		}
	}

	@Override
	public final void attach(SipEngine engine) {
		super.attach(engine);
	}

	@Override
	public final void detach() {
		super.detach();
	}

	@Override
	public final boolean isBluetoothOn() {
		if(!DeviceInfo.isBluetoothSupported()) {
			return false;
		}

		try {
			return SipManager.getService().isBluetoothScoOn();
		}
		catch(RemoteException e) {
			Log.e(e);
			return false;
		}
	}

	@Override
	public final void startRingbackTone() {
		// This is a no-op while a ringback is running. STREAM_MUSIC stays muted until stopRingbackTone
		// unmutes it.
		if(this.ringbackTone == null) {
			// Music playback is muted through the app context's AudioManager, not the audioManager
			// field, for as long as the ringback plays.
			AudioManager streamManager = (AudioManager)VippieApplication.getAppContext().getSystemService("audio");
			streamManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			Uri toneUri = VippieApplication.getSettings().getRingtone();

			// Like the ringtone thread, the ringback plays the tone URI from settings.
			this.ringbackTone = new RingtoneThread(this, toneUri);
			this.ringbackTone.start();
		}
	}

	@Override
	public final void stopRingbackTone() {
		if(this.ringbackTone != null) {
			// The field is cleared after stopping, so a later startRingbackTone starts a new
			// thread instead of returning early.
			this.ringbackTone.stopRinging();
			this.ringbackTone = null;
			AudioManager streamManager = (AudioManager)VippieApplication
				.getAppContext()
				.getSystemService("audio");
			streamManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
	}

	/**
	 * Synchronized, unlike the ringback methods, so two concurrent calls cannot both see null and
	 * start two ringtone threads.
	 */
	@Override
	public final synchronized void startRingtone() {
		if(this.ringtone == null) {
			this.ringtone=new RingtoneThread(this, VippieApplication.getSettings().getRingtone());
			this.ringtone.start();
		}
	}

	@Override
	public final synchronized void stopRingtone() {
		if(this.ringtone != null) {
			this.ringtone.stopRinging();
			this.ringtone = null;
		}
	}

	@Override
	public final synchronized void startDialTone() {
		Log.d("SipAudioManager - Start dialing");
		if(this.dialTonePlayer == null) {
			this.dialTonePlayer=new MediaPlayer();
			this.dialTonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			try {
				// Loads the bundled dial_tone raw resource through its android.resource URI.
				this.dialTonePlayer.setDataSource(this.context, Uri.parse("android.resource://my.cybelix/" + R.raw.dial_tone));
				this.dialTonePlayer.prepare();
				this.dialTonePlayer.setVolume(0.8f, 0.8f);
			}
			catch(Exception e) {
				Log.e(e);
			}

			this.dialTonePlayer.setLooping(true);
			this.dialTonePlayer.start();
		}
	}

	@Override
	public final synchronized void stopDialTone() {
		Log.d("SipAudioManager - Stop dialing");
		if(this.dialTonePlayer != null) {
			// Errors from stop or release are swallowed; in that case the field stays set, and the
			// next startDialTone does nothing.
			try {
				this.dialTonePlayer.stop();
				this.dialTonePlayer.release();
				this.dialTonePlayer = null;
			}
			catch(Exception e1) {
			}
		}
	}

	@Override
	public final void playNotificationTone() {
		Ringtone notificationTone;
		Uri toneUri = VippieApplication.getSettings().getSmsRingtone();
		// No SMS ringtone in settings means no sound; a setting RingtoneManager cannot resolve
		// falls back to the default sound of type 2, TYPE_NOTIFICATION.
		if(toneUri != null) {
			notificationTone = RingtoneManager.getRingtone(this.context, toneUri);
			if(notificationTone == null) {
				Uri defaultUri = RingtoneManager.getDefaultUri(2);
				notificationTone = RingtoneManager.getRingtone(this.context, defaultUri);
			}
		}
		else {
			notificationTone = null;
		}

		if(notificationTone != null) {
			notificationTone.play();
		}
	}

	@Override
	public final void setSpeakerOn(boolean speakerOn) {
		try {
			SipManager.getService().setSpeakerOn(speakerOn);
		}
		catch(Exception e) {
			Log.e(e);
		}
	}

	@Override
	public final boolean isSpeakerOn() {
		// Any failure reaching the service reports the speaker as off.
		boolean result = false;
		try {
			return SipManager.getService().isSpeakerOn();
		}
		catch(Exception e) {
			return result;
		}
	}

	@Override
	public final void setMute(boolean mute) {
		try {
			// Mute is expressed to the service as audio disabled, so setMute(true) sends
			// setAudioEnabled(false).
			SipManager.getService().setAudioEnabled(!mute);
		}
		catch(Exception e) {
			Log.e(e);
		}
	}

	@Override
	public final boolean isMuted() {
		// Any failure reaching the service reports not muted.
		boolean result = false;
		try {
			return SipManager.getService().isMuted();
		}
		catch(Exception e) {
			return result;
		}
	}

	/**
	 * Volume keys step the in-call stream and show the volume panel.
	 */
	@Override
	public final boolean volumeUp() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		return true;
	}

	@Override
	public final boolean volumeDown() {
		// Returns true whatever the stream's current level, telling the caller the key was
		// handled.
		audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		return true;
	}

	@Override
	public final void setVolume(int volume) {
		try {
			// Unlike the volume keys, an absolute volume goes to the SIP service; failures are
			// only logged.
			SipManager.getService().setVolume(volume);
		}
		catch(Exception e) {
			Log.e(e);
		}
	}
}
