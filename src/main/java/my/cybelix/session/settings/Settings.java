/*
 * Session settings exposing one flag, isEnabled; SessionStore serves SettingsManager as this type.
 */
package my.cybelix.session.settings;

public abstract interface Settings
{
  public abstract boolean isEnabled();
}
