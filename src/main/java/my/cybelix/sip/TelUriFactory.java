package my.cybelix.sip;

import com.jalvatra.util.Uri;
import com.jalvatra.util.UriParser;

/**
 * UriParser that parses any text through TelUri.parseTelUri.
 */
public final class TelUriFactory extends UriParser {
    @Override
    public final Uri parse(String text) {
        return TelUri.parseTelUri(text);
    }
}
