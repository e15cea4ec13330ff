package my.cybelix.nab.sync;

/**
 * Creates a data item for a content type
 */
public interface DataItemFactory {

    /**
     * Receives the trimmed Type text. A null result aborts parsing of the command.
     */
    public DataItem create(String type);
}
