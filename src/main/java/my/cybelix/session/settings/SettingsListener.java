/*
 * Empty interface named for settings listeners; it declares no methods.
 */
package my.cybelix.session.settings;

public abstract interface SettingsListener {}
