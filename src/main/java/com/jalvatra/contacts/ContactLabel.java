/*
 * Supplies a primary and a secondary text string.
 */
package com.jalvatra.contacts;

public interface ContactLabel {

	String getPrimaryText();

	String getSecondaryText();
}
