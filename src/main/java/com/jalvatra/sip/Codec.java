package com.jalvatra.sip;

/**
 * A media codec as the stack names it ("PCMU/8000"), its priority (higher goes first), its kind
 * (KIND_AUDIO or KIND_VIDEO) and whether it is offered at all.
 */
public class Codec {
	public static final int KIND_AUDIO = 0;
	public static final int KIND_VIDEO = 1;

	private final String name;
	private final int priority;
	private final int kind;
	private final boolean enabled;

	public Codec(String name, int priority, int kind, boolean enabled) {
		this.name = name;
		this.priority = priority;
		this.kind = kind;
		this.enabled = enabled;
	}

	public final String getName() {
		return name;
	}

	public final int getPriority() {
		return priority;
	}

	public final int getKind() {
		return kind;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString() {
		return String.format("Codec %s priority: %d kind: %d enabled: %b", name, priority, kind, enabled);
	}
}
