package com.jalvatra.sip;

import com.jalvatra.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the message waiting state from the bodies of MWI notifications, e.g.
 * "Messages-Waiting: yes\r\nVoice-Message: 2/8 (0/2)", and tells the listeners.
 */
public abstract class BaseMwiManager implements IMwiManager {

	private static final Pattern WAITING = Pattern.compile("(?im)^\\s*Messages-Waiting\\s*:\\s*(yes|no)");
	private static final Pattern VOICE = Pattern.compile("(?im)^\\s*Voice-Message\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)");

	private final CopyOnWriteArraySet<MwiListener> listeners = new CopyOnWriteArraySet<MwiListener>();
	protected ISipManager sipManager;
	private int newMessages;
	private int oldMessages;
	private boolean read = true;

	protected void attach(ISipManager manager) {
		this.sipManager = manager;
	}

	/**
	 * The account is gone, so its messages are too.
	 */
	protected void detach() {
		this.sipManager = null;
		update(0, 0);
	}

	/**
	 * Takes the body of a notification; a null or unreadable body means no messages waiting.
	 */
	public final void onMessageWaiting(String body) {
		int newCount = 0;
		int oldCount = 0;
		if (body != null) {
			final Matcher voice = VOICE.matcher(body);
			if (voice.find()) {
				newCount = Integer.parseInt(voice.group(1));
				oldCount = Integer.parseInt(voice.group(2));
			} else {
				final Matcher waiting = WAITING.matcher(body);
				// "yes" without counts: at least one new message.
				if (waiting.find() && "yes".equalsIgnoreCase(waiting.group(1))) {
					newCount = 1;
				}
			}
		}
		Log.d(String.format("MWI new: %d old: %d", newCount, oldCount));
		update(newCount, oldCount);
		for (MwiListener listener : listeners) {
			listener.onMwiChanged(this);
		}
	}

	/**
	 * More new messages than before makes them unread again; none left clears the state.
	 */
	private void update(int newCount, int oldCount) {
		final boolean cleared;
		synchronized (this) {
			if (newCount > newMessages) {
				read = false;
			}
			cleared = newCount == 0 && newMessages > 0;
			newMessages = newCount;
			oldMessages = oldCount;
			if (newCount == 0) {
				read = true;
			}
		}
		if (cleared) {
			for (MwiListener listener : listeners) {
				listener.onMwiCleared();
			}
		}
	}

	@Override
	public final synchronized int getNewMessageCount() {
		return newMessages;
	}

	@Override
	public final synchronized int getOldMessageCount() {
		return oldMessages;
	}

	@Override
	public final synchronized boolean isRead() {
		return read;
	}

	@Override
	public final void markRead() {
		synchronized (this) {
			read = true;
		}
		for (MwiListener listener : listeners) {
			listener.onMwiCleared();
		}
	}

	@Override
	public final void addListener(MwiListener listener) {
		listeners.add(listener);
		final int newCount;
		final int oldCount;
		synchronized (this) {
			newCount = read ? 0 : newMessages;
			oldCount = oldMessages;
		}
		if (newCount > 0) {
			listener.onMessagesWaiting(newCount, oldCount);
		}
	}

	@Override
	public final void removeListener(MwiListener listener) {
		listeners.remove(listener);
	}
}
