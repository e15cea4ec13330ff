/*
 * Applies the commands and statuses of a SyncML server reply to a local data store and fills the
 * next request with the answers. An alert records its anchors in the shared SessionStorage. For
 * sync types 200 and 201 it also answers with status 200 and a Sync that holds every local change
 * found for its location. Each Add is inserted and answered with status 201 carrying the new local
 * id, then listed in the Map for its parent Sync's location, with one Map kept per location. An
 * Add status stores the server id on the sent item, and an alert status overwrites the anchors.
 */
package my.cybelix.nab;

import com.jalvatra.util.Log;

import java.util.Iterator;
import java.util.List;

import my.cybelix.nab.location.LocationPair;
import my.cybelix.nab.sync.AddCommand;
import my.cybelix.nab.sync.AddStatus;
import my.cybelix.nab.sync.AlertCommand;
import my.cybelix.nab.sync.AlertStatus;
import my.cybelix.nab.sync.Command;
import my.cybelix.nab.sync.CommandVisitor;
import my.cybelix.nab.sync.DataCommand;
import my.cybelix.nab.sync.DataItem;
import my.cybelix.nab.sync.DataStore;
import my.cybelix.nab.sync.DeleteCommand;
import my.cybelix.nab.sync.DeleteStatus;
import my.cybelix.nab.sync.MapCommand;
import my.cybelix.nab.sync.MapCommand2;
import my.cybelix.nab.sync.ReplaceCommand;
import my.cybelix.nab.sync.ReplaceStatus;
import my.cybelix.nab.sync.SyncCommand;
import my.cybelix.nab.sync.SyncRequest;

public final class NabCommandHandler implements CommandVisitor {
    private LocationPair item;
    private SessionStorage      storage;

    public NabCommandHandler(LocationPair item, SessionStorage storage) {
        this.item = item;
        this.storage = storage;
    }

    @Override
    public final void visit(AlertCommand alert, SyncRequest request, DataStore provider) {
        Log.i("Nab onAlert: " + alert);
        LocationPair item = alert.getSyncUriInfo();
        // Both anchors go to the session storage, not the data store; they reach the provider only
        // when the session flushes its changes after the last reply.
        storage.setLastAnchor(item, alert.getLastAnchor());
        storage.setNextAnchor(item, alert.getNextAnchor());

        // Only 200 and 201 are answered; any other type is logged and gets neither a status nor a
        // Sync in the request.
        switch (alert.getSyncType()) {
            // two-way and slow sync
            case 200:
            case 201: {
                request.statusFor(alert, 200);
                addResponseItems(alert, request, provider);
                break;
            }

            default: {
                Log.w("Nab onAlert() unsupported sync type: " + alert.getSyncType());
            }
        }
    }


    private static void addResponseItems(AlertCommand command, SyncRequest request, DataStore provider) {
        //find synchronized items
        List syncItems;

        // The Sync is made from the request before the item lookup, so even when the provider
        // returns null a Sync is still built, with the location as mapping and the next anchor as
        // its name.
        SyncCommand sync = request.newSync(); 
        sync.setMapping(command.getSyncUriInfo());
        sync.setName(command.getNextAnchor());

        syncItems = provider.findAllByUri(command.getSyncUriInfo());
        if (syncItems == null) return;

        for (Iterator i = syncItems.iterator(); i.hasNext(); ) {
            final DataItem item = (DataItem)i.next();
            // The sub-command type follows the item's operation, and items whose operation yields
            // no sub-command are skipped. The source is the local id and the target is the server
            // id, or null for items the server has not numbered yet: local id 42 with no server id
            // gives source "42" and target null.
            DataCommand data = sync.createSubCommand(item.getOperation());
            if (data == null) continue;
            data.setSourceUri(String.valueOf(item.getLocalId()));
            data.setTargetUri(item.getServerId() != null ? String.valueOf(item.getServerId()) : null);
            data.setData(item);
        }
    }

    @Override
    public final void visit(SyncCommand command, SyncRequest context) {
        Log.i("Nab onSync: " + command);
        context.statusFor(command, 200);
    }

    @Override
    public final void visit(AddCommand add, SyncRequest request, DataStore provider) {
        Log.i("Nab onAdd: " + add);
        // The new local id is sent back as the 201 status's target reference, so an id of 57
        // becomes "57".
        long newId = provider.insert(add.getData());
        AddStatus status = (AddStatus)request.statusFor(add, 201);
        status.setTargetRef(String.valueOf(newId));

        // The parent of an Add is cast to SyncCommand, and the Map is looked up by that Sync's
        // location, so all Adds under one location are added to one Map command.
        SyncCommand sync = (SyncCommand)add.getParent();
        LocationPair item = sync.getMapping();
        MapCommand2 map = doFindMap(request, item);

        if (map == null) {
            map = request.newMap();
            map.setMapping(item);
        }

        map.addMapItem(status);
    }

    /**
     * Scans the request's "Map" commands in order and returns the first whose location equals the
     * given one, or null when none matches; each command it checks is cast to MapCommand2.
     */
    private static MapCommand2 doFindMap(SyncRequest request, LocationPair resource) {
        MapCommand2         last = null;
        Command[]           items;

        items = request.findCommands("Map");
        if (items.length > 0) {
            for (int i = 0, l = items.length; i < l; i++) {
                last = (MapCommand2) items[i];
                if (resource.equals(last.getMapping())) { return last; }
            }
        }

        return null;
    }

    @Override
    public final void visit(AddStatus status, DataStore tx) {
        Log.i("nab onStatus: " + status);
        Log.v(String.format("NabCommandsHandler storing serverId:%s received in status", 
        		status.getTargetUri()));
        try {
            // Parses the server id from the status's target URI, stores it on the item the Add
            // carried, then passes the item to the store's remove. A non-numeric target URI or a
            // command that is not a DataCommand only logs a warning, and the item keeps no server
            // id.
            DataItem data = ((DataCommand)status.getCommand()).getData();
            data.setServerId(Long.valueOf(Long.parseLong(status.getTargetUri())));
            tx.remove(data);
        }

        catch (Exception e) {
            Log.w("NabCommandHandler error storing serverId: " + e, e);
        }
    }


    @Override
    public final void visit(ReplaceCommand replace, SyncRequest request, DataStore provider) {
        Log.i("Nab onReplace: " + replace);
        // The reply is status 200 whatever update returns.
        provider.update(replace.getData());
        request.statusFor(replace, 200);
    }


    @Override
    public final void visit(DeleteCommand delete, SyncRequest request, DataStore provider) {
        Log.i("Nab onDelete: " + delete);
        // 210: deleted, 211: not deleted
        request.statusFor(delete, provider.delete(delete.getData()) ? 210 : 211);
    }


    @Override
    public final void visit(AlertStatus status) {
        Log.i("Nab onStatus: " + status);
        // The status is cast to its alert, and the anchors it carries overwrite those stored when
        // the alert arrived, for the same location.
        AlertCommand command = (AlertCommand)status.getCommand();
        storage.setLastAnchor(command.getSyncUriInfo(), status.getLastAnchor());
        storage.setNextAnchor(command.getSyncUriInfo(), status.getNextAnchor());
    }


    /**
     * Replace, Delete and Map statuses are only logged and change no state.
     */
    @Override
    public final void visit(ReplaceStatus status) {
        Log.i("nab onStatus: " + status);
    }


    @Override
    public final void visit(DeleteStatus status) {
        Log.i("Nab onStatus: " + status);
    }


    @Override
    public final void visit(MapCommand status) {
        Log.i("Nab onStatus: " + status);
    }
}
