/*
 * A contact that also serves as a SyncML data item. It keeps the raw vCard text as its payload and
 * fills the name and addresses from that text. It also carries the local id, server id and pending
 * operation used during a sync. When no display name is set, getName builds one and caches it.
 */
package my.cybelix.nab;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactAddress;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.nab.sync.DataItem;
import my.cybelix.nab.sync.Operation;
import my.cybelix.util.StringUtils;

public final class NabContact extends Contact implements DataItem {
    private String  vCard;
    private Operation   type;
    private String  firstName;
    private String  lastName;
    private Long    serverId;

    NabContact() {}


    @Override
    public final String getData() {
        return vCard;
    }

    /**
     * Keeps the vCard text and reads the name (N, FN) and the addresses from it: TEL as phone
     * numbers (TYPE=WORK as work, others as mobile), X-SIP and IMPP sip: as SIP addresses.
     */
    @Override
    public final void setData(String vCard) {
        this.vCard = vCard;
        // Folded lines are joined first, where a line break followed by a space or tab continues
        // the line, and the text is then split on LF or CRLF. Lines without a colon are ignored,
        // and property names are compared upper-cased with their parameters after ';' left aside.
        String[] lines = vCard.replaceAll("\\r?\\n[ \\t]", "").split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon < 0) continue;
            String[] params = lines[i].substring(0, colon).toUpperCase().split(";");
            String value = lines[i].substring(colon + 1).trim();
            if (params[0].equals("N")) {
                // The -1 limit keeps empty fields: "Doe;John;;;" gives lastName "Doe" and
                // firstName "John", while "Doe" alone gives firstName null.
                String[] parts = value.split(";", -1);
                lastName = parts[0];
                firstName = parts.length > 1 ? parts[1] : null;
            } else if (params[0].equals("FN")) {
                super.name = StringUtils.isEmpty(value) ? null : value;
            } else if (params[0].equals("TEL")) {
                // WORK is searched in the whole upper-cased property part, so
                // "TEL;TYPE=work,voice:+1" counts as work.
                addEntry(value, lines[i].substring(0, colon).toUpperCase().contains("WORK") ? 3 : 2);
            } else if (params[0].equals("X-SIP") || (params[0].equals("IMPP") && value.startsWith("sip:"))) {
                // A bare value gets a sip: prefix, so X-SIP:u@h becomes sip:u@h.
                addEntry(value.startsWith("sip:") ? value : "sip:" + value, 1);
            }
        }
    }


    @Override
    public final long getLocalId() { return id; }
    @Override
    public final void setLocalId(long id) { this.id = id; }


    @Override
    public final void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    @Override
    public final Long getServerId() {
        return serverId;
    }

    @Override
    public final String getType() { return "text/vcard"; }

    @Override
    public final Operation getOperation() {
        return type;
    }

    @Override
    public final void setOperation(Operation type) { this.type = type; }

    @Override
    public final String getName() {
    	String name = super.getName();

    	// The fallback order is first and last name joined by a space, else the selected entry's
    	// display address, else the unnamed string resource. The result is written back to the
    	// name field, so later calls return it directly.
    	if (name == null) {
    		if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
    			ContactAddress selected = getSelectedEntry();
    			name = selected != null
    					? selected.getUri().getDisplayAddress()
    					: VippieApplication.getAppContext().getString(R.string.contact_unnamed);
    		} else {
    			StringBuilder b = new StringBuilder(30);
        		if (!StringUtils.isEmpty(firstName)) {
        			b.append(firstName);
        		}

        		if (!StringUtils.isEmpty(lastName)) {
        			if (b.length() > 0) {
        				b.append(" ");
        			}
        			b.append(lastName);
        		}

        		name = b.toString();
        	}
    		
    		super.name = name;
    	}

        return name;
    }

    @Override
    public final String toString() {
        return String.format("id: %d name: %s type: %s", id, getName(), type != null ? type.name() : null);
    }
}
