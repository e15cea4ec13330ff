package my.cybelix.nab;

/**
 * Listener registered with the Nab service.
 */
public interface NabListener {}
