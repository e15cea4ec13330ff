/*
 * Pairs one fragment's text with its ContentRange; ordering looks only at range starts, so a
 * TreeSet keeps parts sorted and treats equal starts as duplicates.
 */
package my.cybelix.messages;

final class MessagePart implements Comparable {
	private ContentRange range;
	private String body;

	@Override
	public final int compareTo(Object other) {
		MessagePart actualOther = (MessagePart) other;
		return range.compareStart(actualOther.range);
	}

	public MessagePart(ContentRange range, String body) {
		this.range = range;
		this.body = body;
	}

	public final ContentRange getRange() {
		return range;
	}

	public final String getBody() {
		return body;
	}
}
