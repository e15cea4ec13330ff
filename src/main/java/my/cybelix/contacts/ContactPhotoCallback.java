/*
 * Asks the contacts activity to refresh whenever a contact photo finishes loading, until cancel is
 * called. After that, finished loads are ignored.
 */
package my.cybelix.contacts;

import android.graphics.Bitmap;

import my.cybelix.util.ImageCallback;

public final class ContactPhotoCallback implements ImageCallback
{
	private final ContactsActivity activity;
	/**
	 * Set once by cancel and never cleared.
	 */
	private boolean finished;

	public ContactPhotoCallback(final ContactsActivity cactivity)
	{
		this.activity = cactivity;
	}

	@Override
	public final void onImageLoaded(final Bitmap bitmap)
	{
		if (!this.finished)
		{
			this.activity.sendRefreshMessage();
		}
	}

	public final void cancel()
	{
		this.finished = true;
	}
}
