package my.cybelix.contacts;

import com.jalvatra.c.ContactAccount;

/**
 * Whether ungrouped contacts of one account are visible, per ContactsContract.Settings.
 */
final class AccountSetting {
    public ContactAccount account;
    public boolean visible;
}
