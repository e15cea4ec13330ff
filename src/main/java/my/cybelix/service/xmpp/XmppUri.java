package my.cybelix.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.util.Uri;

/**
 * XMPP address (JID) with scheme "xmpp": node as user, domain as host and the resource, if any,
 * as path. The address form is the bare JID "node@domain".
 */
public class XmppUri extends Uri {

	public static final Parcelable.Creator CREATOR = new XmppUriCreator();

	protected XmppUri(final Parcel in) {
		super(in);
	}

	public XmppUri(final String node, final String domain, final String resource) {
		super(node, domain, resource, null);
	}

	@Override
	public final String getScheme() {
		return "xmpp";
	}

	/**
	 * Parses a JID as typed, with or without the "xmpp:" scheme, e.g. "xmpp:bob@example.org".
	 */
	public static XmppUri parse(final String text) {
		String address = text.trim();
		if (address.regionMatches(true, 0, "xmpp:", 0, 5)) {
			address = address.substring(5);
		}
		return parseAddress(address);
	}

	/**
	 * Parses a bare or full JID, "node@domain/resource"; node and resource are optional.
	 */
	public static XmppUri parseAddress(final String address) {
		String rest = address.trim();
		String resource = null;
		final int slash = rest.indexOf('/');
		if (slash >= 0) {
			resource = rest.substring(slash + 1);
			rest = rest.substring(0, slash);
		}
		String node = null;
		final int at = rest.indexOf('@');
		if (at >= 0) {
			node = rest.substring(0, at);
			rest = rest.substring(at + 1);
		}
		return new XmppUri(node, rest, resource);
	}

	/**
	 * A JID without node is the domain alone.
	 */
	@Override
	public final String getAddress() {
		return getUser().length() > 0 ? super.getAddress() : getHost();
	}

	@Override
	public final String getUri() {
		return String.format("%s:%s", getScheme(), getAddress());
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// the class name lets Uri's creator pick this class's CREATOR
		out.writeString(getClass().getName());
		super.writeFields(out);
	}

	@Override
	protected final void readFields(final Parcel in) {
		in.readString();
		super.readFields(in);
	}

	private static final class XmppUriCreator implements Parcelable.Creator {
		@Override
		public final Object createFromParcel(final Parcel in) {
			return new XmppUri(in);
		}

		@Override
		public final Object[] newArray(final int size) {
			return new XmppUri[size];
		}
	}
}
