package my.cybelix.widget.contact;

import android.view.View;
import android.widget.TextView;

import my.cybelix.contacts.edit.ContactEditActivity;
import my.cybelix.contacts.edit.EntityDelta;
import my.cybelix.contacts.edit.RingtoneHandler;

/**
 * Opens the ringtone picker for one raw contact; the result goes to a {@link RingtoneHandler}.
 */
final class RingtoneClickListener implements View.OnClickListener {
    private final EntityDelta.ValuesDelta values;
    private final TextView label;

    RingtoneClickListener(EntityDelta.ValuesDelta values, TextView label) {
        this.values = values;
        this.label = label;
    }

    @Override
    public final void onClick(View v) {
        ((ContactEditActivity) v.getContext()).pickRingtone(new RingtoneHandler(values, label));
    }
}
