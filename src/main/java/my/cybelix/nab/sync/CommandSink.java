package my.cybelix.nab.sync;

/**
 * Registers commands and assigns their cmdId
 */
public interface CommandSink {

    /**
     * Called on every toXml and parseXml, so the same command may be registered more than once.
     */
    void register(Command command);
}
