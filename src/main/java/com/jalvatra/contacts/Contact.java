/*
 * Holds a contact's id, name and an ordered list of ContactAddress entries, one of which can be
 * marked as selected by index. Subclasses set the fields and add entries through addEntry, which
 * drops duplicates.
 */
package com.jalvatra.contacts;

import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Contact {
	protected long id;
	protected String name;
	private int selectedIndex;
	
	/**
	 * The live list is handed out by getEntries, so changes made through that list act on this
	 * contact directly.
	 */
	private List entries;
	
	protected Contact() {
		this.selectedIndex = 0;
		entries = new ArrayList(6);
		this.id = -1;
	}
	
	public String getName() {	
	  return this.name;
	}
	
	public final int getEntryCount() {
		return entries.size();
	}
	
	public final List getEntries() {
		return entries;
	}
	
	public long getId() {
	  return this.id;
	}
	
	public final void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}
	
	/**
	 * setSelectedIndex accepts any int unchecked, so any index outside 0..size-1, such as -1 or an
	 * index left over after the list shrank, yields null here.
	 */
	public final ContactAddress getSelectedEntry() {
		if(this.selectedIndex >= 0 && this.selectedIndex < entries.size())
			return (ContactAddress)entries.get(selectedIndex);
		
		return null;
	}
	
	
	/**
	 * ContactAddress.equals compares type and URI, so the same value added twice under one type is
	 * kept once.
	 */
	protected final void addEntry(String value, int type) {
		ContactAddress address = new ContactAddress(value,type);
		if(!entries.contains(address))
			entries.add(address);	
	}
	
	public final SipUri getSipUri() {
	  for (Iterator it = entries.iterator(); it.hasNext();) {
	    ContactAddress entry = (ContactAddress)it.next();
	    // type 1 marks a SIP address
	    if (entry.type == 1) {
	      return (SipUri)entry.uri;
	    }
	  }
	  return null;
	}
	
	@Override
	public String toString() {
	  return String.format("id: %d name: %s", new Object[] { new Long(id), getName() });
	}
}
