package my.cybelix.nab.sync;

/**
 * One MapItem of a client Map: the server's reference (the Target LocURI) for a local
 * reference (the Source LocURI). The status of a server Add carries both.
 */
public interface MapItem {
    String getSourceUri();

    String getTargetUri();
}
