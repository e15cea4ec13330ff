/*
 * Keeps one message's fragments in a TreeSet sorted by range start; isComplete checks their
 * coverage and assemble replays them in order into a MessageBuilder.
 */
package my.cybelix.messages;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

final class MessagePartSet {
	private final Set parts = new TreeSet();
	private String messageId;

	public MessagePartSet(String messageId) {
		this.messageId = messageId;
	}
	public final synchronized void addPart(MessagePart messagePart) {
		// A part with the same start as a stored one is not added, so the first copy is kept.
		parts.add(messagePart);
	}

	/**
	 * Example: 1-100/250 then 101-250/250 is complete; any gap or overlap between neighbours, a
	 * first start other than 1, or an empty set gives false.
	 */
	public final synchronized boolean isComplete() {
		boolean result = false;
		MessagePart lastPart = null;
		MessagePart firstPart = null;

		Iterator iterator = parts.iterator();
		while (iterator.hasNext()) {
			MessagePart current = (MessagePart) iterator.next();
			if (lastPart != null) {
				if (lastPart.getRange().getEnd() + 1 != current.getRange().getStart())
					return false;
			} else {
				firstPart = current;
			}
			lastPart = current;
		}

		if (firstPart != null && firstPart.getRange().getStart() == 1) {
			if (lastPart != null && lastPart.getRange().getEnd() == lastPart.getRange().getTotal())
				result = true;
		}

		return result;

	}

	public final synchronized String assemble(MessageBuilder assembler) {
		String result;
		int count = parts.size();
		int index = 0;
		Iterator iterator = parts.iterator();
		while (iterator.hasNext()) {
			MessagePart part = (MessagePart) iterator.next();
			assembler.appendPart(part.getBody(), index, count);
			index++;
		}
		result = assembler.getResult();
		return result;
	}
}
