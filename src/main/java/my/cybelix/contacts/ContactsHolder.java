/*
 * Declares an empty final class with no members or behaviour.
 */
package my.cybelix.contacts;

public final class ContactsHolder {
}
