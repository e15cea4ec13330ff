package my.cybelix.messages;

import com.jalvatra.util.Uri;

/**
 * Listener that should be called after resolving provided by URI address.
 */
public interface ResolveListener
{
    void onResolved(Uri addr);

    void onUnresolved(Uri addr);
}
