package com.jalvatra.c;

/**
 * Called with no arguments; observers reload whatever they need themselves.
 */
public interface ContactObserver {
  void onChanged();
}
