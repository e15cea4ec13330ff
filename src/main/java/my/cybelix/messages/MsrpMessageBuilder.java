/*
 * Joins MSRP SEND chunks: the first chunk keeps its start line and headers, every chunk
 * contributes its body with its end line cut off, and one end line with the $ flag is appended
 * after the last chunk. That end line reuses the token found between MSRP and SEND in the first
 * chunk.
 */
package my.cybelix.messages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MsrpMessageBuilder implements MessageBuilder {
	StringBuffer buffer = new StringBuffer(1024);
	String sessionId;

	@Override
	public final void appendPart(String partText, int partIndex, int partCount) {
		if (partIndex == 0) {
			Pattern pattern = Pattern.compile("MSRP (.+) SEND");
			Matcher matcher = pattern.matcher(partText);
			if (matcher.find())
				sessionId = matcher.group(1);
			PartOffsets offsets = new PartOffsets();
			computeOffsets(partText, offsets);
			buffer.append(partText.substring(0, offsets.bodyEnd));
			// A single-part message is both first and last, so it gets the end line here.
			if (partIndex == partCount - 1) {
				buffer.append("\r\n");
				buffer.append(String.format("-------%s$\r\n", sessionId));
			}
		} else {
			if (partIndex == partCount - 1) {
				PartOffsets offsets = new PartOffsets();
				computeOffsets(partText, offsets);
				buffer.append(partText.substring(offsets.bodyStart, offsets.bodyEnd));
				buffer.append("\r\n");
				String sessionInfo = String.format("-------%s$\r\n", sessionId);
				buffer.append(sessionInfo);
			} else {
				PartOffsets offsets = new PartOffsets();
				computeOffsets(partText, offsets);
				buffer.append(partText.substring(offsets.bodyStart, offsets.bodyEnd));
			}
		}
	}

	/**
	 * Example: H\r\n\r\nBODY\r\n-------x+\r\n gives bodyStart 5 and bodyEnd 9, selecting BODY;
	 * trailing CRLFs are trimmed first so that the final line found is the end line.
	 */
	private static void computeOffsets(String body, PartOffsets output) {
		String adjustedBody = body;
		while (adjustedBody.endsWith("\r\n"))
			adjustedBody = adjustedBody.substring(0, adjustedBody.length() - 2);
		output.lastLineStart = adjustedBody.lastIndexOf("\r\n") + 2;
		output.length = adjustedBody.length();
		output.headerEnd = body.indexOf("\r\n\r\n") + 2;
		output.bodyStart = output.headerEnd + 2;
		output.bodyEnd = output.lastLineStart - 2;
	}

	@Override
	public final String getResult() {
		return buffer.toString();
	}
}
