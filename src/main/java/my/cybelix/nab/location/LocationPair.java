package my.cybelix.nab.location;

/**
 * A SyncML location pair: the source and target LocURI of a sync (for example "contacts" on the
 * client and "YTL_Contacts" on the server). Compared by value, so it can key a map of anchors.
 * The pair has no LocName: getSourceName and getTargetName give null and no LocName is written.
 * As a Sync's mapping, its URIs are also the Source and Target references of that Sync's status.
 */
public final class LocationPair {
	private final String sourceUri;
	private final String targetUri;

	public LocationPair(String sourceUri, String targetUri) {
		this.sourceUri = sourceUri;
		this.targetUri = targetUri;
	}

	public final String getSourceUri() {
		return this.sourceUri;
	}

	public final String getTargetUri() {
		return this.targetUri;
	}

	public final String getSourceName() {
		return null;
	}

	public final String getTargetName() {
		return null;
	}

	public final String getSourceRef() {
		return this.sourceUri;
	}

	public final String getTargetRef() {
		return this.targetUri;
	}

	@Override
	public final boolean equals(Object o) {
		if(!(o instanceof LocationPair)) {
			return false;
		}
		LocationPair other = (LocationPair)o;
		return java.util.Objects.equals(this.sourceUri, other.sourceUri) && java.util.Objects.equals(this.targetUri, other.targetUri);
	}

	@Override
	public final int hashCode() {
		return java.util.Objects.hash(this.sourceUri, this.targetUri);
	}

	@Override
	public final String toString() {
		return this.sourceUri + " -> " + this.targetUri;
	}
}
