/*
 * Empty type for the profile that SessionState.getProfile returns.
 */
package my.cybelix.session.profile;

public abstract interface Profile {}
