/*
 * Creates an empty NabContact for "text/vcard" and null for any other type; a null type throws.
 */
package my.cybelix.nab;

import my.cybelix.nab.sync.DataItem;
import my.cybelix.nab.sync.DataItemFactory;

public final class NabEntryFactory implements DataItemFactory {
    @Override
    public final DataItem create(String mimeType) {
        return mimeType.equals("text/vcard") ? new NabContact() : null;
    }
}
