/*
 * Builds the type-0 message threads and looks up or deletes their messages, merging addresses that
 * belong together. Before any query each address is expanded: a pair bound in the SIP contact
 * links adds both of its sides, and a tel address adds both its "+6" and its unprefixed form, so
 * one thread covers every variant. getThreads walks one row per stored address and skips any
 * address an earlier thread already covers. findByAddress and deleteByAddress build the same
 * address set and hand it to the inherited findByAddresses and deleteByAddresses.
 */
package my.cybelix.messages;

import android.database.Cursor;

import com.jalvatra.contacts.UriPair;
import com.jalvatra.messages.MessagesThread;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import my.cybelix.VippieApplication;
import my.cybelix.sip.TelUri;
import my.cybelix.util.ContactUriUtils;

public final class DbMessagesRepository extends MessagesStore {
    protected DbMessagesRepository() {
    }

    @Override
    public final Vector getThreads() {
        long start = System.currentTimeMillis();

        // The query asks for distinct rows grouped by address and ordered by date descending, so
        // each stored address appears once and threads are added in the order the rows come back.
        Cursor cursor = this.database.query(
                true,
                "messages",
                columns,
                null, null,
                "address",
                null,
                "date desc",
                null
        );
        Vector uris = new Vector(cursor.getCount());

        // Holds every address already placed in a thread, including both sides of a bound pair and
        // the "+6" form of tel numbers, so later rows for them add nothing.
        HashSet visitiedUris = new HashSet();
        while (cursor.moveToNext()) {
            try {
                // Column 1 of the query is read as the address; a value that does not parse is
                // logged and the row is skipped.
                String uriString = cursor.getString(1);
                Uri uri = Uri.parse(uriString);
                if (uri == null) {
                    Log.w("YesMessagesRepository couldnt parse uri: " + uriString);
                    continue;
                }

                boolean isVirtual = true;
                UriPair parsedUri = VippieApplication
                        .getSipManager()
                        .getContactLinks()
                        .findPair(uri);

                if (parsedUri != null) {
                    // The pair becomes a thread only if neither side has been seen; its messages
                    // come from both sides, each with its tel variants.
                    if (!visitiedUris.contains(parsedUri.getFrom()) && !visitiedUris.contains(parsedUri.getTo())) {
                        visitiedUris.add(parsedUri.getFrom());
                        visitiedUris.add(parsedUri.getTo());

                        Uri friendlyUri = ContactUriUtils.getPreferredUri(parsedUri);
                        uris.add(
                                new MessagesThread(
                                        friendlyUri,
                                        this.threadUris(parsedUri),
                                        0
                                )
                        );
                    }
                    // bound addresses are never listed as plain threads
                    isVirtual = false;
                }

                if (!isVirtual) {
                    continue;
                }

                Uri finUri = uri;
                Uri dbuUri = uri;
                // A tel row is keyed by its "+6" form but its messages are fetched under both
                // forms, e.g. "0123" gives the key "+60123" and also reads "0123".
                if ("tel".equals(uri.getScheme())) {
                    finUri = withPlusSix((TelUri) uri);
                    dbuUri = withoutPlusSix((TelUri) uri);
                }

                if (!visitiedUris.contains(finUri)) {
                    visitiedUris.add(finUri);
                    uris.add(new MessagesThread(
                            finUri,
                            this.findByAddresses(finUri, dbuUri),
                            0
                    ));
                }
            } catch (Exception e) {
                // A failure on one row is logged and the loop moves on to the next row.
                Log.e("YesMessagesRepository fetch error: " + e);
            }
        }

        // The cursor is closed only after the loop has finished.
        cursor.close();
        Log.i("DbMessageRepository: fetching threads took: "
                + (System.currentTimeMillis() - start)
                + "ms");
        return uris;
    }

    // prefixes numbers without a leading "+" with "+6"
    private static TelUri withPlusSix(TelUri uri) {
        // For example "0123" becomes "+60123", while "+60123" and "+44123" come back unchanged.
        String user = uri.getUser();
        if (!user.startsWith("+6") && !user.startsWith("+")) {
            return new TelUri(String.format(
                    "%s%s",
                    "+6",
                    uri.getUser()
            ));
        } else {
            return uri;
        }
    }

    /**
     * Strips a leading "+6", so "+60123" becomes "0123"; any other number, such as "0123" or
     * "+44123", is returned as given.
     */
    private static TelUri withoutPlusSix(TelUri uri) {
        if (uri.getUser().startsWith("+6")) {
            return new TelUri(uri.getUser().substring(2));
        }

        return uri;
    }

    @Override
    public final Vector findByAddress(Uri regularUri) {
        // A bound address reads the messages of both sides of its pair; an unbound one reads only
        // its own variants.
        UriPair parsedUri = VippieApplication.getSipManager().getContactLinks().findPair(regularUri);
        if (parsedUri != null) {
            return this.threadUris(parsedUri);
        } else {
            ArrayList addresses = new ArrayList();
            addUri(addresses, regularUri);
            return this.toUriVector(addresses);
        }
    }

    /**
     * Turns the collected addresses into an array and runs one lookup over all of them.
     */
    private Vector toUriVector(ArrayList addresses) {
        Uri[] addressArray = new Uri[addresses.size()];
        addresses.toArray(addressArray);

        return this.findByAddresses(addressArray);
    }

    private Vector threadUris(UriPair parsedUri) {
        ArrayList addresses = new ArrayList();
        addUri(addresses, parsedUri.getFrom());
        addUri(addresses, parsedUri.getTo());

        return this.toUriVector(addresses);
    }

    // tel addresses are stored both with and without the "+6" prefix
    private static void addUri(List list, Uri uri) {
        // Example: "0123" adds "+60123" and "0123", while "+44123" is added twice because neither
        // helper changes it. Non-tel URIs are added as they are.
        if ("tel".equals(uri.getScheme())) {
            TelUri withSix = withPlusSix((TelUri) uri);
            TelUri plain = withoutPlusSix((TelUri) uri);
            list.add(withSix);
            list.add(plain);
        } else {
            list.add(uri);
        }
    }

    @Override
    public final void deleteByAddress(Uri regularUri) {
        ArrayList addresses = new ArrayList();

        // Builds the same address set as findByAddress, so a delete removes exactly the messages
        // that the thread showed.
        UriPair parsedUri = VippieApplication
                .getSipManager()
                .getContactLinks()
                .findPair(regularUri);
        if (parsedUri != null) {
            addUri(addresses, parsedUri.getFrom());
            addUri(addresses, parsedUri.getTo());
        } else {
            addUri(addresses, regularUri);
        }

        Uri[] addressArray = new Uri[addresses.size()];
        addresses.toArray(addressArray);

        super.deleteByAddresses(addressArray);
    }
}
