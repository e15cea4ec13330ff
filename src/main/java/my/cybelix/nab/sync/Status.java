/*
 * Response to another command, itself a command named Status, which keeps the command it answers,
 * a status code and a message reference. toXml adds MsgRef, CmdRef from the answered command's
 * cmdId, Cmd from that command's name, and Data holding the code. parseXml reads CmdRef and the
 * code from Data, wrapping any failure in SyncMlException. SyncSession creates statuses and files
 * them by the answered command's id.
 */
package my.cybelix.nab.sync;

import org.w3c.dom.Element;

/**
 * SYNCML specific
 */
public abstract class Status extends Command {

    private Command command;
    /**
     * Set only by parseXml; toXml writes the answered command's current cmdId instead.
     */
    private int cmdRef;
    /**
     * Zero until setStatusCode or parseXml sets it.
     */
    private int statusCode;
    /**
     * Kept apart from Command's msgRef; the overriding accessors below read and write only this
     * field.
     */
    private int msgRef2;

    Status(final CommandSink sink, final Command command) {
        super("Status", sink);
        this.command = command;
    }

    final void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    public final Command getCommand() {
        return command;
    }

    final void setMsgRef(final int msgRef) {
        this.msgRef2 = msgRef;
    }

    public final int getMsgRef() {
        return msgRef2;
    }

    public void parseXml(final SyncMlDocument document,
                            final Element element) throws SyncMlException {

        super.parseXml(document, element);
        try {
            final Element cmdRefElem =
                                SyncMlDocument.getUniqueChild(element, "CmdRef");
            cmdRef = Integer.parseInt(cmdRefElem.getTextContent());

            final Element[] dataElems =
                SyncMlDocument.getElementsByTag("Data", element);

            // With several Data elements, the last one holding text wins; for example, texts 1
            // then 2 leave the code at 2.
            for (final Element data : dataElems) {
                final String str = SyncMlDocument.getElementText(data);
                if (str != null) {
                    statusCode = Integer.parseInt(str);
                }
            }
        } catch (Exception e) {
            throw new SyncMlException(e);
        }
    }

    /**
     * Statuses get no status of their own.
     */
    public final Status createStatus(final CommandSink sink) {
        return null;
    }

    public Element toXml(final SyncMlDocument document) {
        final Element parent = super.toXml(document);
        final Element msgRef = document.createElement("MsgRef");
        parent.appendChild(msgRef);
        msgRef.setTextContent(String.valueOf(msgRef2));
        final Element cmdRef = document.createElement("CmdRef");
        parent.appendChild(cmdRef);
        // The answered command should already hold its id, from being parsed or serialized first;
        // otherwise CmdRef reads 0.
        cmdRef.setTextContent(String.valueOf(command.getCmdId()));
        final Element cmd = document.createElement("Cmd");
        parent.appendChild(cmd);
        cmd.setTextContent(command.getName());
        final Element data = document.createElement("Data");
        parent.appendChild(data);
        data.setTextContent(String.valueOf(statusCode));
        return parent;
    }

    public String toString() {
        final Command command = this.command;
        return String.format("%s cmd:%s refId:%s status:%d",
            super.toString(), command.getName(), cmdRef, statusCode);
    }
}
