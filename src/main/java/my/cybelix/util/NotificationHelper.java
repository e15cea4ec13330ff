package my.cybelix.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

public class NotificationHelper {
	/**
	 * The same id is used on every call, so each showNotification replaces the previous foreground
	 * notification.
	 */
	private static final int NOTIFICATION_ID = NotificationHelper.class.getName().hashCode();
	private Service service;
	public NotificationHelper(Service service) {
		this.service = service;
	}
	public final void showNotification(int icon, String title, String description, String ticker, Class cls, int flags, Bundle exData) {
		Service service = this.service;
		int id = NOTIFICATION_ID;
		Intent intent = new Intent(this.service, cls);
		intent.addFlags(flags);
		if (exData != null) {
			intent.putExtras(exData);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with exData.
		PendingIntent contentIntent = PendingIntent.getActivity(this.service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(icon, ticker, 0L);
		if (contentIntent != null) {
			notification.setLatestEventInfo(this.service, title, description, contentIntent);
		}
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		service.startForeground(id, notification);
	}
	public final void hideNotification() {
		// true also removes the notification.
		this.service.stopForeground(true);
	}
}
