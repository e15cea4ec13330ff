/*
 * Read-only view of the session's account, profile and settings, as served by SessionStore.
 */
package my.cybelix.session;

import my.cybelix.session.account.Account;
import my.cybelix.session.profile.Profile;
import my.cybelix.session.settings.Settings;

public abstract interface SessionState
{
  public abstract Account getAccount();
  
  public abstract Profile getProfile();
  
  public abstract Settings getSettings();
}
