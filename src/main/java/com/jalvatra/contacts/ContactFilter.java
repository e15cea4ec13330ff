/*
 * A filter for ContactsProvider.filterContacts, with an enabled check and reset.
 */
package com.jalvatra.contacts;

public interface ContactFilter {
  boolean isEnabled();
  void reset();
}
