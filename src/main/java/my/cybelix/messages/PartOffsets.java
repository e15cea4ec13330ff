/*
 * Character positions within one part, filled by MsrpMessageBuilder.computeOffsets.
 */
package my.cybelix.messages;

final class PartOffsets {
	public int headerEnd;
	public int bodyStart;
	public int bodyEnd;
	public int lastLineStart;
	public int length;
}
