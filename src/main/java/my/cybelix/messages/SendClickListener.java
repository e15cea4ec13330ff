/*
 * On click, dismisses the current notification and shows the next one without sending anything.
 */
package my.cybelix.messages;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
    final NotificationActivity activity;

    SendClickListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NotificationActivity.dismissCurrent(this.activity);
        this.activity.showNext();
    }
}
