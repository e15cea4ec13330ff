/*
 * Plain holder of three public strings, with no behavior or checks.
 */
package my.cybelix.session.profile;

public final class ProfileInfo
{
  public String primary;
  public String secondary;
  public String tertiary;
}
