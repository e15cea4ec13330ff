/*
 * Holds one contact group's row id, visibility flag and title.
 */
package my.cybelix.contacts;

final class GroupInfo {
    public long id;
    public boolean visible;
    public String title;
}
