package my.cybelix.contacts.edit;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;
import android.widget.TextView;

import my.cybelix.R;
import my.cybelix.util.StringUtils;

/**
 * Receives the ringtone picked for one raw contact: it is stored as the raw contact's
 * CUSTOM_RINGTONE and its title shown in the editor's ringtone label.
 */
public class RingtoneHandler {
    private final EntityDelta.ValuesDelta values;
    private final TextView label;

    public RingtoneHandler(EntityDelta.ValuesDelta values, TextView label) {
        this.values = values;
        this.label = label;
    }

    public void onRingtoneSelected(String ringtone) {
        this.values.put(RawContacts.CUSTOM_RINGTONE, ringtone);
        this.label.setText(getRingtoneTitle(this.label.getContext(), ringtone));
    }

    /**
     * Title of the ringtone at the given URI, or the "default ringtone" text for none.
     */
    public static String getRingtoneTitle(Context context, String ringtone) {
        if (StringUtils.isEmpty(ringtone)) {
            return context.getString(R.string.contact_edit_ringtone_default);
        }
        final Ringtone tone = RingtoneManager.getRingtone(context, Uri.parse(ringtone));
        return tone != null ? tone.getTitle(context) : ringtone;
    }
}
