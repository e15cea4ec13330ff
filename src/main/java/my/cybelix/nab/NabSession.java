/*
 * Read-only view of a sync session's timestamp, state flags, anchors and pending items.
 */
package my.cybelix.nab;

import java.util.List;

/**
 * Nab sync session description.
 */
public interface NabSession {
	long getTimestamp();
	
	boolean isFirstSync();
	
	boolean isComplete();
	
	String getNextAnchor();
	
	List getItems();
	
	String getAnchor();
	
}
