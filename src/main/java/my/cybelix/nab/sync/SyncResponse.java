/*
 * Parses a server SyncML reply against the request that produced it. parse reads SessionID and
 * MsgID from the header, then walks every Status element. A CmdRef of 0 supplies the
 * authentication code; other CmdRefs are matched to the request's commands and recorded in this
 * response's session. Next, each non-Status direct child of SyncBody is parsed as a server command
 * and stamped with the response's message id. The getters then read commands, statuses and the
 * count still expecting status from that session.
 */
package my.cybelix.nab.sync;

import com.jalvatra.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses SyncML response.
 */
@SuppressWarnings("WeakerAccess") public final class SyncResponse {
    /**
     * Document containing whole response
     */
    private SyncMlDocument doc;
    /**
     * Authentication status returned by server
     */
    private int authStatus;
    /**
     * Collection of commands and statuses
     */
    private final SyncSession session = new SyncSession();
    /**
     * Message id of response
     */
    private int msgId;
    /**
     * Session ID of response
     */
    private int sessionId;

    /**
     * Parses SyncML response.
     *
     * @return Parsed response.
     */
    public static SyncResponse parse(final SyncRequest request, final String xml) throws SyncMlException {
        final SyncMlDocument doc = new SyncMlDocument();
        // A malformed document throws here, before the response exists, so the failure log below
        // never runs for it.
        doc.parseDocument(xml);
        final SyncResponse response = new SyncResponse();
        // doc is stored first so the failure log can print the received XML.
        response.doc = doc;

        try {
            final Element root = doc.getRootElement();
            final Element header = SyncMlDocument.getUniqueChild(root, "SyncHdr");
            // A missing SyncHdr, SessionID or MsgID ends in an exception that the outer catch
            // rethrows as SyncMlException; a non-numeric value does the same.
            final Element sessionId = SyncMlDocument.getUniqueChild(header, "SessionID");
            response.sessionId = Integer.parseInt(sessionId.getTextContent());
            final Element msgId = SyncMlDocument.getUniqueChild(header, "MsgID");
            response.msgId = Integer.parseInt(msgId.getTextContent());
            // This searches the whole tree, so Status elements anywhere under the root are
            // collected, not only direct SyncBody children.
            final Element[] statuses = doc.getElementsByTag("Status");

            for (Element status : statuses) {
                // Only a SyncMlException, such as a duplicated CmdRef, is logged and skipped per
                // status. A non-numeric CmdRef escapes to the outer catch and aborts the whole
                // parse.
                try {
                    Element cmdRef = SyncMlDocument.getUniqueChild(status, "CmdRef");

                    if (cmdRef != null) {
                        final int cmdId = Integer.parseInt(cmdRef.getTextContent());

                        // CmdRef 0 refers to the header rather than to a command. Each Data whose
                        // only child is a text node overwrites authStatus, so the last one wins;
                        // for example, Data 212 gives 212.
                        if (cmdId == 0) {
                            final Element[] datas = SyncMlDocument.getElementsByTag("Data", status);

                            for (Element data : datas) {
                                final String text = SyncMlDocument.getElementText(data);

                                if (text != null) {
                                    response.authStatus = Integer.parseInt(text);
                                }
                            }
                        } else {
                            // The id is looked up among the commands the request issued; an
                            // unknown id is only logged.
                            final Command command = request.getCommand(cmdId);

                            if (command != null) {
                                response.session.parseStatus(doc, status, command);
                            } else {
                                Log.w("Nab could not create status for cmdId: " + cmdId);
                            }
                        }
                    }
                } catch (SyncMlException ex) {
                    Log.w("Nab - parsing status failed - " + ex);
                }
            }

            // A missing SyncBody ends in an exception in the outer catch.
            final Element body = SyncMlDocument.getUniqueChild(doc.getRootElement(), "SyncBody");
            final NodeList nodes = body.getChildNodes();
            final int length = nodes.getLength();

            for (int i = 0; i < length; i++) {
                Node node = nodes.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String tag = element.getNodeName();

                    // Statuses were already handled above, so only the other direct children are
                    // parsed as commands here.
                    if (!tag.equals("Status")) {
                        Command command = response.session.parseCommand(doc, element);

                        if (command != null) {
                            // Server commands take this response's MsgID, which statuses built
                            // later by SyncRequest.statusFor echo as their message reference.
                            command.setMsgRef(response.msgId);
                            Log.d("Nab - found server command: " + command);
                        } else {
                            Log.w("Nab - found not supported server command: " + tag);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // The received XML is logged with the error; if serializing it also fails, an empty
            // string is logged instead.
            Log.e(String.format("Nab - parsing response failed: %s\n%s", e, response.toRawXml()), e);
            throw new SyncMlException(e);
        }

        return response;
    }

    /**
     * @return **Status** with 0 **CmdRef**, authentication status code itself
     */
    public final int getAuthStatus() {
        // This stays 0 when no CmdRef 0 status carried numeric Data.
        return authStatus;
    }

    /**
     * @return Count of commands which are waiting for status.
     */
    public final int getStatusCount() {
        return session.countExpectingStatus();
    }

    /**
     * @return Array of commands received from server.
     */
    public final Command[] getCommands() {
        return session.getCommands();
    }

    /**
     * @return Array of statuses received from server.
     */
    public final Status[] getStatuses() {
        return session.getStatuses();
    }

    /**
     * Serialization errors are swallowed so this can be called inside the failure log without
     * throwing again.
     */
    private String toRawXml() {
        String result;

        try {
            result = doc.toRawXml();
        } catch (SyncMlException ex) {
            Log.w("Nab - error while serializing response to xml");
            result = "";
        }

        return result;
    }

    /**
     * This returns the pretty-printed received document, or an empty string if serializing fails.
     */
    @SuppressWarnings("unused")
    public final String toXml() {
        String result;

        try {
            result = doc.toPrettyXml();
        } catch (SyncMlException ex) {
            Log.w("Nab - error while serializing response to xml");
            result = "";
        }

        return result;
    }

    @Override public final String toString() {
        // Values are printed as parsed; the authorization status is 0 when no CmdRef 0 status was
        // found.
        return String.format(
                "NabReponse msgId: %d sessionId: %d authorizationStatus: %d" + "\n" + "Commands in response:" + "\n%s", msgId, sessionId, authStatus, session.describe());
    }
}
