/*
 * Declares an empty final class with no fields or methods.
 */
package my.cybelix.contacts.social;

public final class ContactSocialHelpers {
}
