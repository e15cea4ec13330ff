/*
 * Holds a placeholder WHERE clause and its arguments, filled together by buildSelection.
 */
package my.cybelix.messages;

public final class SelectionClause {
	String selection;
	String[] selectionArgs;
}
