/*
 * A NabListener with no behaviour of its own, for callers that need one.
 */
package my.cybelix;

import my.cybelix.nab.NabListener;

public final class EmptyNabListener implements NabListener {

}
