/*
 * Final class with no members.
 */
package my.cybelix.contacts;

public final class EmptyMarker {
}
