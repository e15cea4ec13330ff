/*
 * Wraps an Android Account as a ContactLabel with its type as primary text and its name as
 * secondary. describe() builds "name#type" (name a, type b gives a#b), and equals, hashCode and
 * toString all use it, so wrappers of accounts with the same name and type are equal.
 */
package my.cybelix.contacts.auth;

import android.accounts.Account;

import com.jalvatra.contacts.ContactLabel;

public final class AccountIdentity implements ContactLabel {
	private Account account;

	public AccountIdentity(Account a) {
		account = a;
	}

	public String describe() {
		return String.format("%s#%s", account.name, account.type);
	}

	@Override
	public final String getPrimaryText() {
		return account.type;
	}

	@Override
	public final String getSecondaryText() {
		return account.name;
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof AccountIdentity) {
			if (o == this)
				return true;
			return ((AccountIdentity) o).describe().equals(describe());
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return describe().hashCode();
	}

	@Override
	public final String toString() {
		return describe();
	}
}
