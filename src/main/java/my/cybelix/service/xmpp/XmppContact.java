package my.cybelix.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One roster entry: the contact's JID, the name given to it and its last presence status text.
 * Two contacts are equal when their bare JIDs are.
 */
public final class XmppContact implements Parcelable {

	public static final Parcelable.Creator CREATOR = new XmppContactCreator();

	private final XmppUri uri;
	private final String name;
	private String status;

	public XmppContact(final XmppUri uri, final String name) {
		this.uri = uri;
		this.name = name;
	}

	private XmppContact(final Parcel in) {
		this.uri = (XmppUri) XmppUri.CREATOR.createFromParcel(in);
		this.name = in.readString();
		this.status = in.readString();
	}

	public final XmppUri getUri() {
		return this.uri;
	}

	public final String getName() {
		return this.name;
	}

	/**
	 * The name, or the bare JID for a contact with a blank name.
	 */
	public final String getDisplayName() {
		if (this.name != null && this.name.trim().length() > 0) {
			return this.name;
		}
		return this.uri.getAddress();
	}

	public final String getStatus() {
		return this.status;
	}

	@Override
	public final boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof XmppContact) {
			return ((XmppContact) o).uri.getAddress().equals(this.uri.getAddress());
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return this.uri.getAddress().hashCode();
	}

	@Override
	public final String toString() {
		return String.format("%s <%s>", this.name, this.uri.getAddress());
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	/**
	 * Order must match the Parcel constructor: uri, name, status.
	 */
	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		this.uri.writeToParcel(out, flags);
		out.writeString(this.name);
		out.writeString(this.status);
	}

	private static final class XmppContactCreator implements Parcelable.Creator {
		@Override
		public final Object createFromParcel(final Parcel in) {
			return new XmppContact(in);
		}

		@Override
		public final Object[] newArray(final int size) {
			return new XmppContact[size];
		}
	}
}
