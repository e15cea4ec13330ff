/*
 * Pairs a source uri with a target uri; both are fixed at construction, compared by value and
 * printed as from->to.
 */
package com.jalvatra.contacts;

import com.jalvatra.util.Uri;

public final class UriPair {
  private Uri from;
  private Uri to;
  
  public UriPair(Uri from, Uri to) {
    // Both ends are required, so equals, hashCode and toString never see null.
    if (from == null || to == null) throw new NullPointerException();
    this.from = from;
    this.to = to;
  }

  public final Uri getFrom() {
    return this.from;
  }
  
  public final Uri getTo() {
    return this.to;
  }
  
  @Override
  public final boolean equals(Object o) {
    if (o instanceof UriPair) {
      if (o == this) return true;
      final UriPair p = (UriPair)o;
      return from.equals(p.from) && to.equals(p.to);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Hashes only the from uri; equal pairs share it, so this stays consistent with equals, but
    // pairs with the same source land in one bucket.
    return from.hashCode();
  }
  
  @Override
  public final String toString() {
    return String.format("%s->%s", new Object[] { from, to });
  }
}
