/*
 * Keeps call and message history in the SQLite table calllog, through a lazily created singleton.
 * addRecord inserts a row and, when the URI is secure and the setting allows it, mirrors the row
 * into the Android system call log. addRecord, the removal methods and clear each end by calling
 * notifyListeners, so registered HistoryListeners can reload. Queries read rows newest first and
 * turn each one into a CallEntry through cursorToCall, which relies on a fixed column order. The
 * shared date formatter is used only under synchronization, because SimpleDateFormat keeps
 * internal state and is not thread-safe.
 */
package my.cybelix.callslog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import com.jalvatra.contacts.Contact;
import com.jalvatra.history.HistoryListener;
import com.jalvatra.history.HistoryRecord;
import com.jalvatra.history.HistoryStore;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import my.cybelix.VippieApplication;
import my.cybelix.VippieDatabase;

public class CallLogStore implements HistoryStore
{
    // Static variables
    private static CallLogStore instance;

    // Constants
    private static final String[] columns = new String[] { "id", "number", "type", "duration", "date", "contactid" };
    /**
     * Dates are stored as zero-padded text in this fixed-width pattern, so ordering the date
     * column as text ("date desc") also orders by time, newest first.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Member variables
    private SQLiteDatabase database;
    /**
     * Listeners are called in the order they were registered; a listener added twice is called
     * twice.
     */
    private List listeners;

    private CallLogStore()
    {
        this.database = VippieDatabase.getDatabase();
        this.listeners = new LinkedList();
    }

    public static HistoryStore getInstance()
    {
        // Locking on the class means concurrent first calls create only one instance.
        synchronized (CallLogStore.class)
        {
            if (instance == null)
            {
                instance = new CallLogStore();
            }
            return instance;
        }
    }

    @Override
    public final void add(HistoryListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public final void remove(HistoryListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public final void addRecord(Uri uri, int type, int duration, Date date)
    {
        // Store entry in internal log
        Contact contact = VippieApplication.getContactsManager().findContactByUri(uri, true);
        // The internal row keeps the full URI string as its number, so getRecordsFor and removeFor
        // must match on that same form.
        ContentValues callLogEntry = new ContentValues();
        callLogEntry.put("number", uri.getUri());
        callLogEntry.put("type", type);
        callLogEntry.put("duration", duration);
        callLogEntry.put("date", formatDate(date));
        callLogEntry.put("contactid", contact.getId());
        database.insert("calllog", null, callLogEntry);

        // Also store entry in the system call log
        if (uri.isSecure() && VippieApplication.getSettings().isNativeCallLogEnabled())
        {
            ContentResolver contentResolver = VippieApplication.getAppContentResolver();
            ContentValues systemCallLogEntry = new ContentValues();
            // The system log gets only the user part of the URI as its number, and the display
            // address becomes the cached name.
            systemCallLogEntry.put("number", uri.getUser());
            systemCallLogEntry.put("date", Long.valueOf(date.getTime()));
            systemCallLogEntry.put("duration", Integer.valueOf(duration));
            // Map internal call type to the system call log type
            int systemType = 0;
            // Internal types 0, 1 and 2 map to the system constants for incoming (1), outgoing (2)
            // and missed (3) calls; every other type, messages included, is written as 0.
            switch (type)
            {
            case 0:
                systemType = 1;
                break;
            case 1:
                systemType = 2;
                break;
            case 2:
                systemType = 3;
                break;
            default:
                systemType = 0;
            break;
            }
            systemCallLogEntry.put("type", systemType);
            // A value of 1 in new marks the entry as not yet seen in the system log.
            systemCallLogEntry.put("new", 1);
            systemCallLogEntry.put("name", uri.getDisplayAddress());
            contentResolver.insert(CallLog.Calls.CONTENT_URI, systemCallLogEntry);
        }
        // Listeners run after both inserts, on the caller's thread.
        notifyListeners();
    }

    private String formatDate(Date date)
    {
        synchronized (dateFormat)
        {
            return dateFormat.format(date);
        }
    }

    @Override
    public final HistoryRecord[] getRecordsFor(Uri uri)
    {
        // Fetch all records
        HistoryRecord[] records = null;
        if (uri == null)
        {
            long start = System.currentTimeMillis();
            // A null URI returns every record. The distinct flag does not merge rows, because each
            // row carries its own id.
            Cursor cursor = database.query(true, "calllog", columns, null, null, null, null, "date desc", null);
            // The array is sized from the cursor count, so the loop fills it exactly; an empty
            // table yields an empty array, not null.
            records = new HistoryRecord[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext())
            {
                HistoryRecord record = cursorToCall(cursor);
                records[index++] = record;
            }
            cursor.close();
            long end = System.currentTimeMillis() - start;
            Log.i("CallLogImpl: fetching All took: " + end + "ms");
        }
        else if (uri != null)
        {
            // Fetch records for the uri
            String[] args = new String[] { String.valueOf(uri.getUri()) };
            // Only rows whose stored number equals the full URI string are returned.
            Cursor cursor = database.query(true, "calllog", columns, "number = ?", args, null, null, "date desc", null);
            records = new HistoryRecord[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext())
            {
                HistoryRecord record = cursorToCall(cursor);
                records[index++] = record;
            }
            cursor.close();
        }

        return records;
    }

    @Override
    public final HistoryRecord[] getRecords(int lowerType, int upperType)
    {
        long start = System.currentTimeMillis();
        String[] args = new String[] { String.valueOf(lowerType), String.valueOf(upperType) };
        // Both bounds are inclusive: getRecords(0, 65535) selects types 0 through 65535, and
        // getRecords(65536, 131071) selects the range just above it.
        Cursor cursor = database.query(true, "calllog", columns, "type >= ? AND type <= ?", args, null, null, "date desc", null);

        HistoryRecord[] calls = new HistoryRecord[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext())
        {
            HistoryRecord call = cursorToCall(cursor);
            calls[index++] = call;
        }
        cursor.close();
        long end = System.currentTimeMillis() - start;
        Log.i("CallLogImpl: fetching type " + lowerType + "-" + upperType + "  took: " + end + "ms");
        return calls;
    }

    @Override
    public final void removeFor(Uri uri)
    {
        // A null URI deletes everything through clear, which notifies the listeners itself.
        if (uri != null)
        {
            String[] selection = new String[] { String.valueOf(uri.getUri()) };
            database.delete("calllog", "number = ?", selection);
            notifyListeners();
        }
        else
        {
            clear();
        }
    }

    @Override
    public final void clear()
    {
        // Dropping and recreating the table empties it in one step. The CREATE statement must keep
        // the column names and order used by columns and cursorToCall.
        database.execSQL("DROP TABLE IF EXISTS calllog");
        database.execSQL("CREATE TABLE calllog (id integer primary key autoincrement, number text not null, type integer, duration integer, date text, contactid integer	);");
        notifyListeners();
    }

    @Override
    public final void removeRange(int lowerType, int upperType)
    {
        String[] selection = new String[] { String.valueOf(lowerType), String.valueOf(upperType) };
        database.delete("calllog", "type >= ? AND type <= ?", selection);
        notifyListeners();
    }

    /**
     * Reads the columns by index 0 to 5, so it depends on the order of the columns array.
     */
    private HistoryRecord cursorToCall(Cursor cursor)
    {
        CallEntry callEntry = new CallEntry();
        callEntry.setId(cursor.getLong(0));
        callEntry.setNumber(cursor.getString(1));
        callEntry.setType(cursor.getInt(2));
        callEntry.setDuration(cursor.getInt(3));
        try
        {
            callEntry.setDate(parseDate(cursor.getString(4)));
        }
        catch (ParseException e)
        {
            // An unparsable date is logged, and the entry is returned without setDate having been
            // called.
            Log.e(e);
        }
        callEntry.setContactId(cursor.getLong(5));

        return callEntry;
    }

    private Date parseDate(String s) throws ParseException
    {
        synchronized (dateFormat)
        {
            return dateFormat.parse(s);
        }
    }

    private void notifyListeners()
    {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            HistoryListener listener = (HistoryListener) iterator.next();
            listener.onHistoryChanged();
        }
    }
}
