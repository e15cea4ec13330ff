/*
 * Lazily created, process-wide SessionState whose profile and settings are both the
 * SettingsManager singleton.
 */
package my.cybelix.session;

import my.cybelix.session.account.Account;
import my.cybelix.session.profile.Profile;
import my.cybelix.session.settings.Settings;
import my.cybelix.settings.SettingsManager;

public class SessionStore
  implements SessionState
{
  private static SessionState instance = null;
  /**
   * Never assigned in this class, so getAccount returns null.
   */
  private Account account = null;
  private Profile profile = null;
  private Settings settings = null;
  
  public static SessionState getInstance()
  {
    // Locking on the class keeps two threads from each creating a store.
    synchronized (SessionStore.class)
    {
      if (instance == null) {
        instance = new SessionStore();
      }
      return instance;
    }
  }
  
  private SessionStore()
  {
    // The account's settings stand for the session's profile and callback settings.
    SettingsManager accountSettings = SettingsManager.getInstance();
    profile = accountSettings;
    settings = accountSettings;
  }
  
  @Override
  public final Account getAccount()
  {
    return account;
  }
  
  @Override
  public final Profile getProfile()
  {
    return profile;
  }
  
  @Override
  public final Settings getSettings()
  {
    return settings;
  }
}
