package my.cybelix.nab.sync;

import android.util.Base64;

import com.jalvatra.util.Log;

import org.w3c.dom.Element;

/**
 * Represents SyncML request
 */
@SuppressWarnings("WeakerAccess") public final class SyncRequest {
    /**
     * Username for authorization.
     */
    private String username;
    /**
     * Password for authorization.
     */
    private String password;
    /**
     * Identifier of current SyncML session
     */
    private int sessionId = 1;
    /**
     * Identifier of current message
     */
    private int msgId = 1;
    /**
     * **SyncHdr** target.
     */
    private String target;
    /**
     * Message **Target** name
     */
    private String targetName;
    /**
     * Message **Source**.
     */
    private String source;
    /**
     * **SyncHdr** source name
     */
    @SuppressWarnings("FieldCanBeLocal") private String sourceName;
    /**
     * Maximum message size for all messages in current session
     */
    @SuppressWarnings("FieldCanBeLocal") private int maxMsgSize = 512 * 1024;
    /**
     * Collection of commands and statuses
     */
    private final SyncSession session = new SyncSession();
    /**
     * Indicates that final element should be added to the message body.
     */
    private boolean finalMessage = false;

    /**
     * Marks message as final, a **Final** element is added to the message body
     */
    public final void markFinal() {
        finalMessage = true;
    }

    /**
     * Sets session id
     */
    public final SyncRequest setSessionId(final int sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    /**
     * Sets message id
     */
    public final SyncRequest setMsgId(final int msgId) {
        this.msgId = msgId;
        return this;
    }

    /**
     * Sets target for request. Also clears *targetName*.
     */
    public final SyncRequest setTarget(final String target) {
        this.target = target;
        this.targetName = null;
        return this;
    }

    /**
     * Sets source agent
     */
    public final SyncRequest setSource(final String source, final String name) {
        this.source = source;
        sourceName = name;
        return this;
    }

    /**
     * Updates credentials
     */
    public final SyncRequest setCredentials(final String username, final String password) {
        this.username = username;
        this.password = password;
        return this;
    }

    /**
     * Creates an Alert command stamped with the current message id.
     */
    public final AlertCommand newStatus() {
        final AlertCommand command = session.createAlert();
        assignMsgId(command);
        return command;
    }

    /**
     * Creates **Sync** command
     */
    public final SyncCommand newSync() {
        final DataItemFactory factory = CommandFactory.getFactory();
        final SyncCommand result = session.createSync(factory);
        assignMsgId(result);
        return result;
    }

    public final MapCommand2 newMap() {
        final MapCommand2 result = session.createResult();
        assignMsgId(result);
        return result;
    }

    public final Command getCommand(final int cmdId) {
        return session.getCommandById(cmdId);
    }

    /**
     * The message id is copied when the command is created, so a later setMsgId does not change
     * commands already made.
     */
    private void assignMsgId(final Command command) {
        command.setMsgRef(msgId);
    }

    public final Element toXml(final SyncMlDocument doc) throws SyncMlException {
        try {
            final Element root = doc.getRootElement();
            // The header is created only once. Source, Target, Cred and Meta are appended on every
            // call, so calling toXml twice on one document duplicates them.
            Element header = SyncMlDocument.getUniqueChild(root, "SyncHdr");

            if (header == null) {
                header = doc.createElement("SyncHdr");
                Element verDtd = doc.createElement("VerDTD");
                verDtd.setTextContent("1.2");
                header.appendChild(verDtd);
                Element verProto = doc.createElement("VerProto");
                verProto.setTextContent("SyncML/1.2");
                header.appendChild(verProto);
                doc.getRootElement().appendChild(header);
            }

            // setChildText looks at the header's direct children and overwrites an existing
            // SessionID or MsgID.
            doc.setChildText(header, "SessionID", String.valueOf(sessionId));
            doc.setChildText(header, "MsgID", String.valueOf(msgId));
            Element sourceElement;

            // A source is required. The exception thrown here is wrapped again by the catch below.
            if (source != null) {
                sourceElement = doc.createElement("Source");
                header.appendChild(sourceElement);
                Element source = doc.createElement("LocURI");
                sourceElement.appendChild(source);
                source.setTextContent(this.source);

                if (sourceName != null) {
                    Element locName = doc.createElement("LocName");
                    sourceElement.appendChild(locName);
                    locName.setTextContent(sourceName);
                }
            } else {
                throw new SyncMlException("Nab - no source specified");
            }

            // A target is required. setTarget always clears targetName, so LocName is written only
            // if targetName is set some other way.
            if (target != null) {
                Element targetElement = doc.createElement("Target");
                header.appendChild(targetElement);
                Element target = doc.createElement("LocURI");
                targetElement.appendChild(target);
                target.setTextContent(this.target);

                if (targetName != null) {
                    Element locName = doc.createElement("LocName");
                    targetElement.appendChild(locName);
                    locName.setTextContent(targetName);
                }
            } else {
                throw new SyncMlException("Nab - no target specified");
            }

            // credentials are added only if both username and password are not null.
            if (username != null && password != null) {
                Element credElement = doc.createElement("Cred");
                header.appendChild(credElement);
                Element metaElement = doc.createElement("Meta");
                credElement.appendChild(metaElement);
                Element typeElement = doc.createElement("Type");
                metaElement.appendChild(typeElement);
                typeElement.setAttribute("xmlns", "syncml:metinf");
                typeElement.setTextContent("syncml:auth-basic");
                Element formatElement = doc.createElement("Format");
                metaElement.appendChild(formatElement);
                formatElement.setAttribute("xmlns", "syncml:metinf");
                formatElement.setTextContent("b64");
                Element dataElement = doc.createElement("Data");
                credElement.appendChild(dataElement);
                // Example: username "u" and password "p" give "u:p", which encodes to "dTpw".
                // NO_WRAP keeps the result on one line; the standard alphabet with '+' and '/'
                // is used. The bytes use the default charset.
                final String raw = String.format("%s:%s", username, password);
                dataElement.setTextContent(Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP));
            }

            final Element meta = doc.createElement("Meta");
            header.appendChild(meta);
            final Element msgSize = doc.createElement("MaxMsgSize");
            meta.appendChild(msgSize);
            // Written as 524288, that is 512 * 1024.
            msgSize.setTextContent(String.valueOf(maxMsgSize));

            // An existing SyncBody is reused, so the statuses and commands below are appended
            // after its current content.
            Element body = SyncMlDocument.getUniqueChild(doc.getRootElement(), "SyncBody");

            if (body == null) {
                body = doc.createElement("SyncBody");
                doc.getRootElement().appendChild(body);
            }

            // Statuses are written before commands in the body.
            final Status[] statuses = session.getStatuses();

            if (statuses.length > 0) {
                Log.d("Nab statuses: " + statuses.length);

                for (Status status : statuses) {
                    final Element statusElement = status.toXml(doc);
                    body.appendChild(statusElement);
                }
            }

            writeCommands(doc, body);

            // When markFinal() was called, add final element to message body
            if (finalMessage) {
                body.appendChild(doc.createElement("Final"));
            }
        } catch (Exception e) {
            throw new SyncMlException(e);
        }

        return doc.getRootElement();
    }

    private void writeCommands(final SyncMlDocument doc, final Element body) {
        final int count = session.commandCount();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final Command command = session.getCommandAt(i);

                // Subcommands have a parent and are written inside it by SyncCommand.toXml, so
                // writing them here as well would duplicate them.
                if (command.getParent() == null) {
                    body.appendChild(command.toXml(doc));
                }
            }
        }
    }

    @Override public final String toString() {
        return String.format("NabRequest msgId: %d sessionId: %d\nCommands in request:\n%s", msgId, sessionId, session.describe());
    }

    /**
     * Creates status asociated with request command.
     */
    public final Status statusFor(final Command command, final int status) {
        final Status result = session.createStatus(command, status);
        // The status references the message the command came in (a Sync's, for its subcommands),
        // not the current request's msgId.
        result.setMsgRef(command.getParent() != null ? command.getParent().getMsgRef() : command.getMsgRef());
        return result;
    }

    public final Command[] findCommands(final String name) {
        return session.findCommands(name);
    }
}
