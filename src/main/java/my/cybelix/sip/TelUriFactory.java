package my.cybelix.sip;

import com.jalvatra.util.Uri;
import com.jalvatra.util.UriFactory;

/**
 * UriFactory that parses any text through TelUri.parseTelUri.
 */
public final class TelUriFactory extends UriFactory {
    @Override
    public final Uri parse(String text) {
        return TelUri.parseTelUri(text);
    }
}
