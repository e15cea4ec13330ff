/*
 * A test applied to list items, for example by ContactsAdapter.applyUntilMatched.
 */
package my.cybelix.contacts;

public interface ContactItemPredicate
{
	boolean matches(final ContactItem item);
}
