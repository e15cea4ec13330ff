/*
 * Pairs an account identity with its ungrouped-contacts visibility flag.
 */
package my.cybelix.contacts;

import my.cybelix.contacts.auth.AccountIdentity;

final class AccountSetting {
    public AccountIdentity account;
    public boolean visible;
}
