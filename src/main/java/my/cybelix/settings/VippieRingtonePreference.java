/*
 * A ringtone picker preference that, after the normal save, also copies the chosen tone into the
 * application settings. Type 1 updates the call ringtone and type 2 the SMS ringtone.
 */
package my.cybelix.settings;

import android.content.Context;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import com.jalvatra.util.Log;

import my.cybelix.VippieApplication;

public class VippieRingtonePreference extends RingtonePreference {
	public VippieRingtonePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VippieRingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Types 1 and 2 are RingtoneManager's ringtone and notification types. Any other type, such as
	 * alarm, is only saved by the superclass. A null URI, which means silent, is passed on
	 * unchanged.
	 */
	protected void onSaveRingtone(Uri ringtoneUri) {
		super.onSaveRingtone(ringtoneUri);

		if (this.getRingtoneType() == 1) {
			VippieApplication.getSettings().setRingtone(ringtoneUri);
			Log.v("Ringtone changed: " + ringtoneUri);
		}
		if (this.getRingtoneType() == 2) {
			VippieApplication.getSettings().setSmsRingtone(ringtoneUri);
			Log.v("Sms ringtone changed: " + ringtoneUri);
		}
	}
}
