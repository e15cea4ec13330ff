package com.jalvatra.sip;

import my.cybelix.VippieApplication;

/**
 * A media codec as the stack names it ("PCMU/8000"), its priority (higher goes first), its kind
 * (KIND_AUDIO or KIND_VIDEO) and whether it is offered at all, which its setting tells: the key
 * is settings_key_ and the name with '/' and '-' as '_' ("settings_key_PCMU_8000").
 */
public class Codec {
	public static final int KIND_AUDIO = 0;
	public static final int KIND_VIDEO = 1;

	private final String name;
	private final int priority;
	private final int kind;

	public Codec(String name, int priority, int kind) {
		this.name = name;
		this.priority = priority;
		this.kind = kind;
	}

	public final String getName() {
		return name;
	}

	/** A codec not offered has priority 0, which drops it from the stack. */
	public final int getPriority() {
		return isEnabled() ? priority : 0;
	}

	public final int getKind() {
		return kind;
	}

	public final boolean isEnabled() {
		return VippieApplication.getSettings().getSettings()
				.getSetting("settings_key_" + name.replace('/', '_').replace('-', '_')).getBoolean();
	}

	@Override
	public String toString() {
		return String.format("Codec %s priority: %d kind: %d enabled: %b", name, priority, kind, isEnabled());
	}
}
