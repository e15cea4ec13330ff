/*
 * Contract for a history store. Records are added per Uri with a type, status and date, and are
 * read in offset/limit pages or per address. They are removed by range, by address or all at once,
 * and HistoryListener instances register through add and remove.
 */
package com.jalvatra.history;

import com.jalvatra.util.Uri;

import java.util.Date;

public interface HistoryStore {

	public abstract void clear();

	public abstract void add(HistoryListener listener);

	public abstract void addRecord(Uri address, int type, int status, Date date);

	public abstract HistoryRecord[] getRecords(int offset, int limit);

	public abstract HistoryRecord[] getRecordsFor(Uri address);

	public abstract void removeRange(int position, int count);

	public abstract void remove(HistoryListener listener);

	public abstract void removeFor(Uri address);

}
