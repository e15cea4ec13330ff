/*
 * Strategy consulted by Uri.parse: return a Uri, or null to decline.
 */
package com.jalvatra.util;

public abstract class UriParser {

    abstract public Uri parse(final String address);
}
