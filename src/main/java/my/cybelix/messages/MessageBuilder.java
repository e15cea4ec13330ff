/*
 * Takes ordered parts with their zero-based index and the count, then returns the joined text.
 */
package my.cybelix.messages;

interface MessageBuilder {
	void appendPart(String body, int index, int count);

	String getResult();
}
