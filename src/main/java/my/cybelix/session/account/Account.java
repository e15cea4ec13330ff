/*
 * Empty type for the account that SessionState.getAccount returns.
 */
package my.cybelix.session.account;

public abstract interface Account {}
