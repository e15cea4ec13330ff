package my.cybelix.messages;

import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import javax.mail.internet.ParseException;

/**
 * Resolves the conversation address for MessagesActivity and has it load the messages of the
 * resolved address; an address that does not resolve ends the load and is reported.
 */
final class MessageAddressListener implements ResolveListener {

	final MessagesActivity activity;
	private final UriDispatcher dispatcher = new UriDispatcher();
	private boolean showProgress;

	MessageAddressListener(MessagesActivity activity) {
		this.activity = activity;
	}

	final synchronized void resolveAndSend(Uri uri, boolean showProgress) {
		this.showProgress = showProgress;
		this.dispatcher.dispatch(uri, this);
	}

	@Override
	public final void onResolved(Uri addr) {
		this.activity.startLoading(addr, this.showProgress);
	}

	@Override
	public final void onUnresolved(Uri addr) {
		Log.w("MessagesActivity - unresolved address: " + addr);
		this.activity.finishLoading();
		this.activity.reportError(new ParseException(String.valueOf(addr)));
	}
}
