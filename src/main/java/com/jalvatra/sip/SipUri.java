package com.jalvatra.sip;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.util.Uri;

/**
 * sip: address: user and host (with ":port" when a port other than 5060 is given), params kept as
 * written (";transport=tcp"). The display name is carried along but is not part of equals.
 */
public class SipUri extends Uri {

	private String displayName;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(Parcel in) {
			return new SipUri(in);
		}

		@Override
		public Object[] newArray(int size) {
			return new SipUri[size];
		}
	};

	protected SipUri() {
		super();
	}

	protected SipUri(Parcel in) {
		super(in);
	}

	public SipUri(String user, String host, String params) {
		super(user, host, null, params);
	}

	public SipUri(String user, String host, int port, String params) {
		super(user, port > 0 && port != 5060 ? host + ":" + port : host, null, params);
	}

	public SipUri(SipUri other) {
		super(other.getUser(), other.getHost(), other.getPath(), other.getParams());
		this.displayName = other.displayName;
	}

	/**
	 * Parses a sip: address (also "Name" <sip:user@host> and user@host); null if the text is no
	 * SIP address.
	 */
	public static SipUri create(String address) {
		return address != null ? TelUriParser.parseSipUri(address) : null;
	}

	public static SipUri create(String user, String host, String displayName, String params) {
		final SipUri uri = new SipUri(user, host, params);
		uri.displayName = displayName;
		return uri;
	}

	/**
	 * Like create(String), but reuses an instance from the pool when there is one; the caller gives
	 * it back with returnToPool(). Text that is no SIP address gives a uri with only the user part.
	 */
	public static SipUri obtain(String address) {
		SipUri uri = (SipUri) takeFromPool(SipUri.class);
		if (uri == null) {
			uri = new SipUri();
		}
		uri.displayName = null;
		final SipUri parsed = create(address);
		if (parsed != null) {
			uri.setComponents(parsed.getUser(), parsed.getHost(), null, parsed.getParams());
			uri.displayName = parsed.displayName;
		} else {
			uri.setComponents(address, null, null, null);
		}
		return uri;
	}

	/**
	 * True when the text parses as a SIP address.
	 */
	public static boolean isSipUri(String address) {
		return create(address) != null;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getScheme() {
		return "sip";
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The class name lets UriCreator pick this class's CREATOR; readFields skips it.
		out.writeString(getClass().getName());
		writeFields(out);
	}

	@Override
	public void writeFields(Parcel out) {
		super.writeFields(out);
		out.writeString(displayName);
	}

	@Override
	protected void readFields(Parcel in) {
		in.readString();
		super.readFields(in);
		displayName = in.readString();
	}
}
