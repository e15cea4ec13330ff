/*
 * Shared body of data-carrying commands such as Add and Delete: source and target URIs plus one
 * data item, with the subclass choosing the Operation. toXml writes Meta/Type, then an Item with
 * Source and Target LocURI and, except for deletes, the item's Data text. parseXml reads the same
 * parts back, asks the factory for an item of the received type, and fills that item with its
 * data, operation and the ids parsed from the URIs.
 */
package my.cybelix.nab.sync;

import com.jalvatra.util.Log;

import my.cybelix.util.StringUtils;

import org.w3c.dom.Element;

/**
 * Base for commands that carry a data item
 */
public abstract class DataCommand extends Command {
    private String sourceUri;
    private String targetUri;
    /**
     * Must be set before toXml, because its type is read even for deletes, which write no Data.
     */
    private DataItem data;
    /**
     * Used only by parseXml, to build an item when a Data element arrives.
     */
    private DataItemFactory factory;

    DataCommand(final String name, final CommandSink sink,
        final DataItemFactory factory,
                 final SyncCommand parentCommand) {

        super(name, sink, parentCommand);
        this.factory = factory;
    }

    public final void setSourceUri(final String sourceUri) {
        this.sourceUri = sourceUri;
    }

    public final String getSourceUri() {
        return sourceUri;
    }

    public final void setTargetUri(final String targetUri) {
        this.targetUri = targetUri;
    }

    public final String getTargetUri() {
        return targetUri;
    }

    public final void setData(final DataItem data) {
        this.data = data;
    }

    public final DataItem getData() {
        return data;
    }

    public final Element toXml(final SyncMlDocument document) {
        // The base call registers the command, so its CmdID is assigned before the Meta and Item
        // children are appended.
        final Element parentElement = super.toXml(document);
        final Element meta = document.createElement("Meta");
        parentElement.appendChild(meta);
        final Element type = document.createElement("Type");
        meta.appendChild(type);
        type.setTextContent(data.getType());
        type.setAttribute("xmlns", "syncml:metinf");

        final Element itemElement = document.createElement("Item");
        parentElement.appendChild(itemElement);
        final Element source = document.createElement("Source");
        itemElement.appendChild(source);
        final Element sourceLocUri = document.createElement("LocURI");
        source.appendChild(sourceLocUri);
        sourceLocUri.setTextContent(sourceUri);

        final Element target = document.createElement("Target");
        itemElement.appendChild(target);
        final Element loc = document.createElement("LocURI");
        target.appendChild(loc);
        loc.setTextContent(targetUri);

        // delete commands carry no data
        if (!Operation.DELETE.equals(getOperation())) {
            final String dataText = data.getData();
            // A null payload omits the Data element rather than writing an empty one.
            if (dataText != null) {
                final Element dataElement = document.createElement("Data");
                itemElement.appendChild(dataElement);
                dataElement.setTextContent(dataText);
            }
        }

        return parentElement;
    }

    public final void parseXml(final SyncMlDocument document,
                                final Element element) throws SyncMlException {

        super.parseXml(document, element);

        final Element source = SyncMlDocument.getUniqueChild(element, "Source");
        if (source != null) {
            // The whole text of Source, including any nested LocURI, is taken and trimmed; for
            // example, " 42 " becomes "42".
            sourceUri = source.getTextContent().trim();
        }

        final Element target = SyncMlDocument.getUniqueChild(element, "Target");
        if (target != null) {
            targetUri = target.getTextContent().trim();
        }

        final Element typeElem = SyncMlDocument.getUniqueChild(element, "Type");
        // Type is required; if it is not found, this dereference throws NullPointerException
        // before any item is built.
        final String typez = typeElem.getTextContent().trim();

        Log.v(String.format(
            "NabSyncSubCommand parsed sourceUri:%s targetUri:%s contentType:%s",
            sourceUri, targetUri, typez));

        final Element dataElement =
                            SyncMlDocument.getUniqueChild(element, "Data");

        // Without a Data element no item is created, and data keeps its previous value, which is
        // null for a freshly created command.
        if (dataElement != null) {
            data = factory.create(typez);
            if (data == null) {
                // A null item from the factory for this content type aborts the parse with
                // SyncMlException.
                throw new SyncMlException("Unable to parse data in command: " + this);
            }

            data.setData(dataElement.getTextContent().trim());
            data.setOperation(getOperation());
            // Example: sourceUri "42" sets server id 42, while "abc" only logs a warning and
            // leaves the item's server id as it was.
            if (!StringUtils.isEmpty(sourceUri)) {
                try {
                    data.setServerId(Long.valueOf(sourceUri));
                } catch (NumberFormatException e) {
                    Log.w("NabSyncSubCommand error parse source uri: " + e);
                }
            }
            // A non-numeric target only logs a warning; the command still finishes parsing.
            if (!StringUtils.isEmpty(targetUri)) {
                try {
                    // The target URI fills the primitive local id, while the source URI fills the
                    // boxed server id.
                    data.setLocalId(Long.parseLong(targetUri));
                } catch (NumberFormatException e) {
                    Log.w("NabSyncSubCommand error parse target uri: " + e);
                }
            }
        }
    }

    public String toString() {
        return String.format("%s sourceUri:%s targetUri:%s data:%s",
            super.toString(), sourceUri, targetUri, data);
    }

    /**
     * Operation this command performs on its data item
     */
    public abstract Operation getOperation();
}
