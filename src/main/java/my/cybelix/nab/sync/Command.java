/*
 * Base for every SyncML element this package sends or receives; it holds the element name, a sink,
 * an optional parent and a cmdId. Both toXml and parseXml hand the command to the sink's register.
 * register assigns a fresh id when cmdId is still UNASSIGNED, or otherwise records the parsed one.
 * Subclasses extend both methods by calling super first and then appending or reading their own
 * children. Visitors reach the concrete type through accept.
 */
package my.cybelix.nab.sync;

import org.w3c.dom.Element;

/**
 * Abstraction loosely based on the meaning of commands in SYNCML
 */
public abstract class Command {

    // cmdId of a command that has not been registered yet
    public static int UNASSIGNED = 0;
    

    private String name;
    /**
     * Starts at UNASSIGNED (0) until the sink's register calls setCmdId or parseXml reads CmdID.
     */
    private int cmdId;
    private Command parent;
    private CommandSink sink;
    /**
     * Status overrides both msgRef accessors to use its own field, so this field serves only
     * commands that are not statuses.
     */
    private int msgRef;

    Command(final String name, final CommandSink sink) {
        this(name, sink, null);
    }

    Command(final String name, final CommandSink sink,
            final Command parent) {
        this.name = name;
        this.sink = sink;
        this.parent = parent;
    }

    public final CommandSink getSink() {
        return sink;
    }

    public Element toXml(final SyncMlDocument document) {

        final Element commandElement = document.createElement(name);
        final Element command = document.createElement("CmdID");
        commandElement.appendChild(command);
        // Registration must come before the CmdID text is written, because register is what gives
        // a new command its id; without it, the element would carry 0.
        sink.register(this);
        command.setTextContent(String.valueOf(cmdId));
        return commandElement;
    }

    public final int getCmdId() {
        return cmdId;
    }

    /**
     * Sets the command that contains this one.
     */
    public final void setParent(final Command parent) {
        this.parent = parent;
    }

    /**
     * Answer as to what command this subcommand belongs to.
     */
    public final Command getParent() {
        return parent;
    }

    public final String getName() {
        return name;
    }

    protected final void setCmdId(final int cmdId) {
        this.cmdId = cmdId;
    }

    public int getMsgRef() {
        return msgRef;
    }

    void setMsgRef(final int msgRef) {
        this.msgRef = msgRef;
    }

    public void parseXml(final SyncMlDocument document,
                            final Element element) throws SyncMlException {

        final Element idElem = SyncMlDocument.getChildElement(element, "CmdID");
        // The id is read before registering, so register treats it as already assigned and only
        // moves the sink's counter past it.
        cmdId = Integer.parseInt(SyncMlDocument.getElementText(idElem));
        sink.register(this);
    }

    public String toString() {
        return String.format("[%s] id:%d", name, cmdId);
    }

    /**
     * @return true if a status response is expected
     */
    public boolean expectsStatus() {
        return true;
    }

    public abstract void accept(final CommandVisitor v, final SyncRequest request,
                                final DataStore dataStore);

    public abstract Status createStatus(final CommandSink sink);
}
