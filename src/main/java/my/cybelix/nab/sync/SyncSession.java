/*
 * Per-session registry that acts as the CommandSink for every command it creates or parses.
 * Outgoing commands are created here and appended to an ordered list, and they get their ids
 * lazily when toXml calls register. Incoming elements go through parseCommand or parseStatus,
 * which build the object, parse it (registering parsed ids) and file it. Statuses live in a
 * separate map keyed by the cmdId of the command they answer. Every public method is synchronized
 * on the session.
 */
package my.cybelix.nab.sync;

import android.util.SparseArray;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Holds the commands and statuses of a sync session and assigns cmdIds.
 */

public final class SyncSession implements CommandSink {

    /**
     * Commands in creation or parse order; statuses are never added to this list.
     */
    private final List commands = new ArrayList(10);
    /**
     * Keyed by the answered command's cmdId, so each command holds at most one status and a later
     * one replaces it; SparseArray keeps keys sorted, so getStatuses returns statuses in id order.
     */
    private final SparseArray statuses = new SparseArray();
    // registered commands keyed by cmdId
    private final SparseArray commandsById;
    /**
     * Next id to hand out; register keeps it above every id it has seen.
     */
    private int nextCmdId;

    public SyncSession() {
        nextCmdId = 1;
        commandsById = new SparseArray();
    }

    public final synchronized AlertCommand createAlert() {
        final AlertCommand command = new AlertCommand(this);
        commands.add(command);
        return command;
    }

    public final synchronized SyncCommand createSync(final DataItemFactory factory) {
        final SyncCommand command = new SyncCommand(this, factory);
        commands.add(command);
        return command;
    }

    public final synchronized MapCommand2 createResult() {
        final MapCommand2 cmd = new MapCommand2(this);
        commands.add(cmd);
        return cmd;
    }


    public final synchronized Status createStatus(final Command forCommand,
                                                    final int statusCode) {
        final Status status = forCommand.createStatus(this);
        // The key is forCommand's id at this moment, so the command should already be registered,
        // or the status is filed under 0; append falls back to an ordinary insert when the key is
        // not the largest.
        statuses.append(forCommand.getCmdId(), status);
        status.setStatusCode(statusCode);
        return status;
    }

    public final synchronized void register(final Command command) {
        final int cmdId;
        // Example: with nextCmdId 3, a new command gets 3 and the counter moves to 4. A parsed
        // command carrying 7 keeps 7 and moves the counter to 8, while one carrying 2 leaves the
        // counter at 3. Registering a command that already holds an id again just refreshes its
        // map entry.
        if (command.getCmdId() == Command.UNASSIGNED) {
            cmdId = nextCmdId;
            nextCmdId++;
            command.setCmdId(cmdId);
        } else {
            cmdId = command.getCmdId();
            if (cmdId >= nextCmdId) {
                nextCmdId = cmdId + 1;
            }
        }
        commandsById.put(cmdId, command);
    }

    public final synchronized int commandCount() {
        return commands.size();
    }

    public final synchronized int countExpectingStatus() {
        int count = 0;
        for (final Iterator it = commands.iterator(); it.hasNext();) {
            final Command command = (Command)it.next();
            if (command.expectsStatus()) {
                ++count;
            }
        }
        return count;
    }

    public final synchronized Command getCommandAt(final int i) {
        return (Command)commands.get(i);
    }

    /**
     * Returns null for an id that was never registered.
     */
    public final synchronized Command getCommandById(final int cmdId) {
        return (Command)commandsById.get(cmdId);
    }

    /**
     * Returns a copy of the command list.
     */
    public final synchronized Command[] getCommands() {
        final Command[] array = new Command[commands.size()];
        commands.toArray(array);
        return array;
    }

    public final synchronized Command parseCommand(final SyncMlDocument document,
                                                    final Element element) throws SyncMlException {
        Command newCommand = null;
        // Unknown element names give null, so that element is ignored and nothing is added to the
        // list.
        newCommand = CommandFactory.create(element.getNodeName(), this);
        if (newCommand != null) {
            newCommand.parseXml(document, element);
        }
        if (newCommand != null) {
            commands.add(newCommand);
        }
        return newCommand;
    }

    public final synchronized Status parseStatus(final SyncMlDocument document,
                                            final Element element,
                                            final Command command) throws SyncMlException {
        // For a command that is itself a Status, createStatus returns null, so only a warning is
        // logged and null is returned.
        final Status newStatus = command.createStatus(this);
        if (newStatus != null) {
            newStatus.parseXml(document, element);
            // put replaces any status already filed for this command's id.
            statuses.put(command.getCmdId(), newStatus);
        } else {
            Log.w("Nab creating status failed - cmd: " + command);
        }
        return newStatus;
    }


    public final synchronized Status[] getStatuses() {
        final int n = statuses.size();
        final Status[] array = new Status[n];
        for (int i = 0; i < n; ++i) {
            array[i] = (Status)statuses.valueAt(i);
        }
        return array;
    }

    public final synchronized String describe() {
        final StringBuilder builder = new StringBuilder(100);
        for (final Iterator it = commands.iterator(); it.hasNext();) {
            final Command command = (Command)it.next();
            builder.append(command.toString()).append("\n");
        }
        return builder.toString();
    }

    /**
     * Matches the exact element name, for example "Alert"; statuses are never returned because
     * they are not in the command list.
     */
    public final synchronized Command[] findCommands(final String commandName) {
        final ArrayList found = new ArrayList(10);
        for (final Iterator it = commands.iterator(); it.hasNext();) {
            final Command c = (Command)it.next();
            if (c.getName().equals(commandName)) {
                found.add(c);
            }
        }
        final Command[] array = new Command[found.size()];
        found.toArray(array);
        return array;
    }
}
