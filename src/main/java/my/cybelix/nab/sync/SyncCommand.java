/*
 * Models a Sync command that groups data subcommands under one source/target pair. On the client
 * side, createSubCommand appends new Add, Replace or Delete subcommands, and toXml writes the
 * target, the source, each subcommand and a NumberOfChanges count. When reading XML, parseXml
 * reads the pair and builds subcommands from child elements through CommandFactory. accept visits
 * the Sync first and then each subcommand in list order. Each subcommand points back here as its
 * parent. That is why statuses for subcommands take this Sync's message reference, and why the
 * request does not write them at top level.
 */
package my.cybelix.nab.sync;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import my.cybelix.nab.location.LocationPair;

/**
 * **Sync**
 */
@SuppressWarnings("WeakerAccess") public final class SyncCommand extends Command {
    /**
     * **Source** and **Target** of synchronization, with optional names.
     */
    private LocationPair mapping;
    /**
     * Subcommands of synchronization. All subcommands are of type: **Add**, **Delete** or **Replace**
     */
    private final List subCommands = new ArrayList(20);
    /**
     * **NumberOfChanges** received from server
     */
    private int numberOfChanges;
    /**
     * Factory for creating data items of subcommands.
     */
    private DataItemFactory factory;
    /**
     * Command name
     */
    @SuppressWarnings("unused") private String commandName;

    /**
     * Creates command
     */
    SyncCommand(final CommandSink sink, final DataItemFactory factory) {
        // The factory is handed to every subcommand this Sync creates itself; subcommands parsed
        // from XML are built by CommandFactory instead.
        super("Sync", sink);
        this.factory = factory;
    }

    public final SyncCommand setMapping(final LocationPair mapping) {
        this.mapping = mapping;
        // Returning this lets the mapping be set in a chain right after newSync.
        return this;
    }

    public final LocationPair getMapping() {
        return mapping;
    }

    /**
     * Creates new subcommand **Add**
     */
    private synchronized AddCommand newAdd() {
        // The subcommand shares this Sync's sink and factory and gets this Sync as its parent.
        // Being synchronized keeps the append from overlapping with the other creators and with
        // toXml.
        final CommandSink sink = getSink();
        final AddCommand command = new AddCommand(sink, factory, this);
        subCommands.add(command);
        return command;
    }

    /**
     * Creates new subcommand **Replace**
     */
    private synchronized ReplaceCommand newUpdate() {
        final CommandSink sink = getSink();
        final ReplaceCommand command = new ReplaceCommand(sink, factory, this);
        subCommands.add(command);
        return command;
    }

    /**
     * Creates new subcommand **Delete**
     */
    private synchronized DeleteCommand newDelete() {
        final CommandSink sink = getSink();
        final DeleteCommand command = new DeleteCommand(sink, factory, this);
        subCommands.add(command);
        return command;
    }

    /**
     * Creates new subcommand
     *
     * @param operation from where type of command is taken to create new subcommand
     */
    public final DataCommand createSubCommand(final Operation operation) {
        DataCommand command;

        // Example: Operation.UPDATE yields a Replace appended after any earlier subcommands, so
        // the order of the subcommands follows the order of the calls.
        switch (operation) {
            case NEW:
                command = newAdd();
                break;
            case UPDATE:
                command = newUpdate();
                break;
            case DELETE:
                command = newDelete();
                break;
            default:
                // Any other operation creates and stores nothing, and the caller gets null, so the
                // result must be checked before use.
                Log.w("Nab unable to create sync subcommand for changeType: " + operation.name());
                command = null;
                break;
        }

        return command;
    }

    public final void setName(final String name) {
        this.commandName = name;
    }

    /**
     * Sync request created at client side writes **Target**, **Source**, subcommands and **NumberOfChanges**
     */
    @Override public final synchronized Element toXml(final SyncMlDocument doc) {
        final Element root = super.toXml(doc);
        Element locationElement = doc.createElement("Target");
        root.appendChild(locationElement);
        Element ref = doc.createElement("LocURI");
        locationElement.appendChild(ref);
        // The mapping must be set before serializing; Target is written before Source, each with
        // an optional LocName.
        ref.setTextContent(mapping.getTargetUri());
        final String targetName = mapping.getTargetName();

        if (targetName != null) {
            Element name = doc.createElement("LocName");
            locationElement.appendChild(name);
            name.setTextContent(targetName);
        }

        locationElement = doc.createElement("Source");
        root.appendChild(locationElement);
        ref = doc.createElement("LocURI");
        locationElement.appendChild(ref);
        ref.setTextContent(mapping.getSourceUri());
        final String sourceName = mapping.getSourceName();

        if (sourceName != null) {
            Element name = doc.createElement("LocName");
            locationElement.appendChild(name);
            name.setTextContent(sourceName);
        }

        // Each subcommand writes its own element, which is nested inside this Sync in creation
        // order.
        for (Iterator i = subCommands.iterator(); i.hasNext();) {
            Command subCommand = (Command) i.next();
            Element subCommandElement = subCommand.toXml(doc);
            root.appendChild(subCommandElement);
        }

        final Element numberOfChanges = doc.createElement("NumberOfChanges");
        root.appendChild(numberOfChanges);
        // The count is the current size of the subcommand list, not the numberOfChanges field; for
        // example, two Adds and one Delete write 3.
        numberOfChanges.setTextContent(String.valueOf(subCommands.size()));

        return root;
    }

    /**
     * Sync command creates special status
     */
    @Override public final Status createStatus(final CommandSink sink) {
        // A Sync is answered by a MapCommand built around this command rather than a plain status.
        return new MapCommand(sink, this);
    }

    /**
     * Visits sync itself and all of its subcommands
     */
    @Override public final void accept(final CommandVisitor visitor, final SyncRequest request, final DataStore store) {
        // visits sync itself, but also all subcommands
        visitor.visit(this, request);

        // Subcommands are visited only after the Sync itself. The cast requires every held
        // subcommand to be a DataCommand.
        for (Iterator i = subCommands.iterator(); i.hasNext();) {
            DataCommand command = (DataCommand) i.next();
            command.accept(visitor, request, store);
        }
    }

    /**
     * In addition, it creates contained commands
     */
    @Override public final void parseXml(final SyncMlDocument doc, final Element root) throws SyncMlException {
        super.parseXml(doc, root);
        // Target and Source must each be a single direct child holding a LocURI. A missing one
        // ends in an exception here, and two direct Target or Source children raise
        // SyncMlException.
        final Element targetElement = SyncMlDocument.getChildElement(SyncMlDocument.getChildElement(root, "Target"), "LocURI");
        final String targetUri = targetElement.getTextContent();
        final Element sourceElement = SyncMlDocument.getChildElement(SyncMlDocument.getChildElement(root, "Source"), "LocURI");
        final String sourceUri = sourceElement.getTextContent();
        // The LocationPair takes the source URI first and the target URI second.
        mapping = new LocationPair(sourceUri, targetUri);
        // getUniqueChild searches all descendants, not just direct children, so two
        // NumberOfChanges anywhere under this Sync throw.
        final Element changesElement = SyncMlDocument.getUniqueChild(root, "NumberOfChanges");

        if (changesElement != null) {
            // A non-numeric value throws NumberFormatException; if the element is absent, the
            // count stays 0.
            numberOfChanges = Integer.parseInt(changesElement.getTextContent());
        }

        NodeList nodes = root.getChildNodes();

        // Every child node, including text nodes, is offered to CommandFactory by its node name.
        // Anything that does not come back as a DataCommand, null included, is skipped.
        for (int i = 0; i < nodes.getLength(); i++) {
            String className = nodes.item(i).getNodeName();
            Command command = CommandFactory.create(className, getSink());

            if (command instanceof DataCommand) {
                command.parseXml(doc, (Element) nodes.item(i));
                // The parent is set after parsing, and each parsed subcommand joins the list in
                // document order.
                command.setParent(this);
                subCommands.add((DataCommand) command);
            }
        }
    }

    @Override public final String toString() {
        // Here numberOfChanges is the value parsed from the server, which can differ from the
        // number of subcommands listed below.
        final String header = String.format("%s numberOfChanges:%d", super.toString(), numberOfChanges);
        final StringBuilder result = new StringBuilder(200);

        for (Iterator iterator = subCommands.iterator(); iterator.hasNext();) {
            Command command = (Command) iterator.next();
            // Each subcommand goes on its own line, prefixed with two dashes.
            result.append("--").append(command.toString()).append("\n");
        }

        return String.format("%s\n%s", header, result.toString());
    }
}
