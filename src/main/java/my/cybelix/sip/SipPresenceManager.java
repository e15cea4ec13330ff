/*
 * Serves presence to the contacts manager and the SIP engine. Each queried URI gets a PresenceInfo
 * created on first lookup and cached in a map guarded by its own lock, and the receiver set up by
 * register() answers subscription requests using the permissions loaded here and an executor
 * created on demand. The SIP lifecycle callbacks do nothing except log on open, and no URIs are
 * reported as subscribed. release() shuts the executor down, unregisters the receiver and empties
 * the cache; without a prior register() the unregister step only logs a warning.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.jalvatra.sip.PresenceListener;
import com.jalvatra.sip.PresenceProvider;
import com.jalvatra.sip.PresenceStatus;
import com.jalvatra.sip.SipEngine;
import com.jalvatra.sip.SipManagerListener;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

import my.cybelix.VippieApplication;

public final class SipPresenceManager implements PresenceProvider, SipManagerListener {
	final SubscriptionPermissions subscriptionPermissions;

	private final CopyOnWriteArraySet presenceListeners = new CopyOnWriteArraySet();
	private final HashMap presenceInfos = new HashMap();
	private BroadcastReceiver receiver = new PresenceReceiver(this);
	private Context context;
	/**
	 * Created by PresenceReceiver on the first subscription request and shut down by release; both
	 * touch it only while holding this object's lock.
	 */
	ExecutorService executor;

	public SipPresenceManager(Context context) {
		this.context = context;
		this.subscriptionPermissions = new SubscriptionPermissions(context);
		// Hands this instance to the contacts manager from the constructor, before register() has
		// been called.
		VippieApplication.getContactsManager().setPresenceManager(this);
	}

	private PresenceInfo getPresenceInfo(SipUri sipUri) {
		HashMap info = this.presenceInfos;
		PresenceInfo presence;
		synchronized (info) {
			presence = (PresenceInfo) this.presenceInfos.get(sipUri);
			if (presence == null) {
				SipUri uri = new SipUri(sipUri);
				presence = new PresenceInfo((byte) 0);
				this.presenceInfos.put(uri, presence);
			}

			Log.d(String.format("PRESENCE: %s info: %s", new Object[] { sipUri, presence }));
		}

		return presence;
	}

	@Override
	public final void addPresenceListener(PresenceListener listener) {
		this.presenceListeners.add(listener);
	}

	@Override
	public final PresenceStatus getPresence(SipUri uri) {
		// Returns the cached entry, so repeated calls for an equal URI give the same object until
		// release clears the cache.
		return getPresenceInfo(uri);
	}

	@Override
	public final void removePresenceListener(PresenceListener listener) {
		this.presenceListeners.remove(listener);
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onRegistered() {
	}

	@Override
	public final void onOpen(SipEngine engine) {
		Log.d("SipPresenceManager SipManager onOpen");
	}

	@Override
	public final void onRelease() {
	}

	@Override
	public final void onUnregistered() {
	}

	@Override
	public final void onError(int first, int second) {
	}

	@Override
	public final SipUri[] getSubscribedUris() {
		return new SipUri[0];
	}

	/**
	 * Presence updates and subscription requests arrive from here until release(). Android 13 and
	 * later require the export flag; NOT_EXPORTED keeps the actions internal to the app.
	 */
	final void register() {
		final IntentFilter filter = new IntentFilter("my.cybelix.SIP_PRESENCE");
		filter.addAction("my.cybelix.SIP_PRESENCE_SUBSCRIPTION_REQUEST");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.context.registerReceiver(this.receiver, filter);
		}
	}

	public final void release() {
		synchronized (this) {
			if (executor != null) {
				// shutdownNow interrupts a response task that is running and drops any still
				// queued.
				executor.shutdownNow();
				executor = null;
			}
		}

		try {
			this.context.unregisterReceiver(this.receiver);
		} catch (Exception e) {
			Log.w("Unregistering presence receiver");
		}

		HashMap info = this.presenceInfos;
		synchronized (info) {
			this.presenceInfos.clear();
		}

		this.subscriptionPermissions.clear();
	}
}
