/*
 * Maps a received element name to an empty command of the matching class, comparing names
 * case-sensitively; unknown names give null, which SyncSession.parseCommand skips. Sync, Add,
 * Replace and Delete commands receive the static data item factory as it stands when they are
 * created, so setFactory must run first for parsed data items to be built.
 */
package my.cybelix.nab.sync;

/**
 * Creates commands from their SYNCML element names
 */

public final class CommandFactory {

    private static DataItemFactory factory;

    public static void setFactory(final DataItemFactory factory) {
        CommandFactory.factory = factory;
    }

    public static DataItemFactory getFactory() {
        return CommandFactory.factory;
    }

    public static Command create(final String command,
                                  final CommandSink sink) {
        Command newCommand = null;
        if ("Alert".equals(command)) {
            newCommand = new AlertCommand(sink);
        } else if ("Sync".equals(command)) {
            newCommand = new SyncCommand(sink, factory);
        } else if ("Add".equals(command)) {
            newCommand = new AddCommand(sink, factory);
        } else if ("Replace".equals(command)) {
            newCommand = new ReplaceCommand(sink, factory);
        } else if ("Delete".equals(command)) {
            newCommand = new DeleteCommand(sink, factory);
        } else if ("Final".equals(command)) {
            newCommand = new FinalCommand(sink);
        }
        return newCommand;
    }
}
