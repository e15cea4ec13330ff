package com.jalvatra.sip;

/**
 * Account data a registration is made with. The manager keeps the one given to register() and
 * hands it out through getAccount().
 */
public class SipAccount {
	public String user;
	public String password;
	/** SIP domain (realm) of the account. */
	public String domain;
	/** Host the account registers at. */
	public String proxy;
	public int port;
	public String outboundProxy;
	public String displayName;
	public String authUser;

	public SipAccount() {
	}

	public SipAccount(SipAccount other) {
		this.user = other.user;
		this.password = other.password;
		this.domain = other.domain;
		this.proxy = other.proxy;
		this.port = other.port;
		this.outboundProxy = other.outboundProxy;
		this.displayName = other.displayName;
		this.authUser = other.authUser;
	}

	@Override
	public String toString() {
		return String.format("SipAccount user: %s domain: %s proxy: %s port: %d", user, domain, proxy, port);
	}
}
