/*
 * Single-method callback that ContactLinks implementations register through addObserver.
 */
package com.jalvatra.contacts;

public interface ContactObserver {
  void onChanged();
}
