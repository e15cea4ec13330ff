/*
 * Looks up the UriPair for a URI and registers ContactObserver instances.
 */
package com.jalvatra.contacts;

import com.jalvatra.util.Uri;

public interface ContactLinks {
  UriPair findPair(Uri from);
  void addObserver(ContactObserver o);
  void removeObserver(ContactObserver o);
}
