/*
 * Holds the id of one raw contact found by RawContactsHelper; it stays null until set.
 */
package my.cybelix.contacts;

public final class RawContact {

	Long id;

	public final Long getId() {
		return this.id;
	}

	@Override
	public final String toString() {
		return String.format("[RawContact id:%d]", this.id);
	}
}
