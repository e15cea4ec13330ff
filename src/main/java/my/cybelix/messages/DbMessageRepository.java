/*
 * Stores text messages in one SQLite table per subclass, which names the table and supplies the
 * owner id set on every loaded message. Reads all pass through queryMessages, which builds each
 * message from a row with readMessage, so the column order is shared by the query, the schema and
 * the reader. Address lookups match either the bare address or the full URI form of a Uri, and
 * getThreads groups rows into one thread per address.
 */
package my.cybelix.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvatra.messages.TextMessage;
import com.jalvatra.messages.MessagesThread;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.VippieDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public abstract class DbMessageRepository {

	/**
	 * readMessage reads by index: 0 id, 1 address, 2 body, 3 status, 4 date, 5 folder.
	 */
	protected final static String[] columns = {"id", "address", "body", "status", "date", "folder"};
	
	/**
	 * Year-first zero-padded text sorts in time order, which the date asc and date desc orderings
	 * rely on.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	protected SQLiteDatabase database;
	
	protected DbMessageRepository () {
		this.database = VippieDatabase.getDatabase();
	}
	
	protected abstract String getTableName();
	protected abstract int getOwnerId();
	
	public final TextMessage insert(TextMessage message) {
		ContentValues values = new ContentValues();
		values.put("address", message.getAddress().getUri());
		values.put("body", message.getBody());
		values.put("status", message.getFlags());
		values.put("date", this.dateFormat.format(message.getDate()));
				
		// SQLiteDatabase.insert returns the new row id, or -1 on error, and that value becomes the
		// message id; folder is left unset.
		long id = this.database.insert(getTableName(), null, values);
		message.setId(id);
		
		return message;
	}
	
	public final int update(TextMessage message) {
		ContentValues values = new ContentValues();
		values.put("address", message.getAddress().getUri());
		values.put("body", message.getBody());
		values.put("status", message.getFlags());
		values.put("date", this.dateFormat.format(message.getDate()));
		
		String where = "id = ?";
		String[] args = { String.valueOf(message.getId()) };
		
		return this.database.update(getTableName(), values, where, args);
	}
	
	public final TextMessage findById(long id) {
		String where = "id = ?";
		String[] args = { String.valueOf(id) };
		
		Vector result = this.queryMessages(where, args);
		// id is the primary key, so at most one row matches; zero rows give null.
		return (result.size() == 1) ? (TextMessage) result.get(0) : null;
	}

	public Vector findByAddress(Uri address) {
		// The same column twice, so a row matches whether it stores the bare address or the full
		// URI.
		String query = String.format("%s = ? OR %s = ?", "address", "address");
		String[] args = { address.getAddress(), address.getUri() };
		
		return this.queryMessages(query, args);
	}

	public final Vector findByAddresses(Uri... addresses) {
		SelectionClause selection = new SelectionClause();
		buildSelection(selection, addresses);
		return this.queryMessages(selection.selection, selection.selectionArgs);
	}
	
	private static void buildSelection(SelectionClause selection, Uri[] addresses) {
		final String rawQuery = "%s = ? OR %s = ?";
		
		StringBuffer query = new StringBuffer(64);
		String[] args = new String[addresses.length * 2];
		
		int index = 0;
		// The prefix is empty for the first address only, so OR sits between groups: addresses a
		// and b give "address = ? OR address = ? OR address = ? OR address = ?" with args
		// a.getAddress(), a.getUri(), b.getAddress(), b.getUri(). No addresses give an empty
		// selection and no args.
		String prefix = "";
		for (Uri uri : addresses) {
			query.append(prefix);
			prefix = " OR ";
			
			query.append(String.format(rawQuery, "address", "address"));
			args[index++] = uri.getAddress();
			args[index++] = uri.getUri();
		}
		
		selection.selection = query.toString();
		selection.selectionArgs = args;
	}

	public final void recreateTable() {
		// Drops every stored message; the new columns follow the order of the columns array.
		database.execSQL("DROP TABLE IF EXISTS " + getTableName());
		database.execSQL("CREATE TABLE " + getTableName() + " (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text);");
	}
	
	public final void deleteById(long id) {
		String where = "id = ?";
		String[] args = { String.valueOf(id) };
		
		this.database.delete(getTableName(), where, args);
	}

	public void deleteByAddress(Uri address) {
		if (address != null) {
			Log.v("DbMessageRepository remove address: " + address);
	
			String where = String.format("%s = ? OR %s = ?", "address", "address");
			String[] args = { address.getAddress(), address.getUri() };
			
			int deleted = this.database.delete(getTableName(), where, args);
			Log.v(String.format("DbMessageRepository: deleted rows:%d %s : %s", deleted, where, Arrays.toString(args)));
		}
	}

	public final void deleteByAddresses(Uri... addresses) {
		if (addresses != null) {
			Log.v("DbMessageRepository remove addresses: " + Arrays.toString(addresses));
		
			SelectionClause selection = new SelectionClause();
			buildSelection(selection, addresses);
			
			String where = selection.selection;
			String[] args = selection.selectionArgs;
			
			int deleted = this.database.delete(getTableName(), where, args);
			Log.v(String.format("DbMessageRepository: deleted rows:%d %s : %s", deleted, where, Arrays.toString(args)));
		}
	}

	public Vector getThreads() {
		long start = System.currentTimeMillis();

		// Distinct rows grouped by address, newest first, give one cursor row per address; each
		// address is then loaded in full by findByAddress, one more query per address.
		Cursor cursor = this.database.query(true, getTableName(), columns, null, null, "address",
				null, "date desc", null);
		Vector threads = new Vector(cursor.getCount());
		while (cursor.moveToNext()) {
			Uri address = Uri.parse(cursor.getString(1));
			// An address that Uri.parse returns null for is skipped, so there can be fewer threads
			// than cursor rows.
			if (address != null) {
				MessagesThread mt = new MessagesThread(findByAddress(address), getOwnerId());
				Log.v("DbMessageRepository: fetch " + mt);
				threads.add(mt);
			}
		}
		cursor.close();

		Log.i("DbMessageRepository: fetching threads took: " + (System.currentTimeMillis() - start) + "ms");
		return threads;
	}

	private Vector queryMessages(String selection, String[] args) {
		long start = System.currentTimeMillis();

		// Messages come back oldest first; the cursor is closed only after every row is read.
		Cursor cursor = this.database.query(true, getTableName(), columns, selection, args,
				null, null, "date asc", null);
		Vector result = new Vector(cursor.getCount());

		while (cursor.moveToNext()) {
			result.add(readMessage(cursor));
		}

		cursor.close();
		Log.v(String.format("DbMessageRepository: fetching %s : %s - %d ms",
				selection,
						Arrays.toString(args),
								System.currentTimeMillis() - start));
		return result;
	}

	private TextMessage readMessage(Cursor cursor) {
		Date date = null;
		// A date that fails to parse is logged and left null, and the message is still built.
		try {
			date = this.dateFormat.parse(cursor.getString(4));
		} catch (ParseException e) {
			Log.e(e);
		}

		// the folder column is read but not used
		cursor.getString(5);
		return new NewMessage(
				cursor.getLong(0),
				getOwnerId(),
				Uri.parse(cursor.getString(1)),
				cursor.getString(2),
				date,
				cursor.getInt(3)
				);
	}
}
