/*
 * Owns the app's single SQLite database at schema version 15, with call log, messages, XMPP
 * messages and XMPP contacts. open builds the helper once and keeps the writable database in a
 * static field, and Android then calls onCreate for a new file or onUpgrade for an older version.
 * getDatabase hands out that shared instance, and closeDatabase clears it so open can run again.
 */
package my.cybelix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.settings.SettingsEditor;

public final class VippieDatabase extends SQLiteOpenHelper {
	
	/**
	 * Same order as the xmpp_contacts columns, so as a query projection it gives cursor indexes 0
	 * to 3 for id, jid, name and last presence status.
	 */
	public static final String[] contactColumns =
		new String[] {
  			"id",
  			"jid",
  			"name",
  			"last_presence_status"
  		};
	
	private static SQLiteDatabase database;

	private VippieDatabase(Context context) {
		super(context, "data", null, 15);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		createTables(db);
	}
	
	/**
	 * Builds the full current schema, including calllog.contactid, so a new database needs no
	 * upgrade steps. Only the XMPP tables use IF NOT EXISTS, so calllog and messages must be
	 * absent when this runs.
	 */
	private static void createTables(SQLiteDatabase db) {
		final String callsLogTable = "CREATE TABLE calllog (id integer primary key autoincrement, number text not null, type integer, duration integer, date text, contactid integer\t);";
		db.execSQL(callsLogTable);
		
		final String msgsTable = "CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text);";
		db.execSQL(msgsTable);
		
		final String xmppMsgsTable = "CREATE TABLE IF NOT EXISTS xmpp_messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text);";
		db.execSQL(xmppMsgsTable);
	
		final String xmppContactsTable = "CREATE TABLE IF NOT EXISTS xmpp_contacts (id integer primary key autoincrement, jid text unique not null, name text, last_presence_status text);";
		db.execSQL(xmppContactsTable);
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(String.format("VippieDatabase - onUpgrade: %d -> %d", oldVersion, newVersion));
		
		boolean recreate = false;
		
		// Versions below 10 have no upgrade path and lose all their tables.
		if(oldVersion < 10) {
			recreate = true;
		} else {
			// upgrade path
			
			try {
				// All steps share one transaction, so any exception rolls them all back and leads
				// to a full recreate.
				db.beginTransaction();
				
				Log.d("VippieDatabase - applying database upgrades");
				// from 10 to 11 messages - recreate messages table
				if(oldVersion <= 10 && newVersion > 10) {
					Log.v("Recreating messages table");
					db.execSQL( "DROP TABLE IF EXISTS messages" );
					final String msgsTable = "CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text);";
					db.execSQL(msgsTable);
				}
				
				// from 11 to 12 - XMPP related tables
				if(oldVersion <= 11 && newVersion > 11) {
					
					Log.v("Creating xmpp messages table");
					final String xmppMsgsTable = "CREATE TABLE IF NOT EXISTS xmpp_messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text);";
					db.execSQL(xmppMsgsTable);
					
					Log.v("Creating xmpp contacts table");
					final String xmppContactsTable = "CREATE TABLE IF NOT EXISTS xmpp_contacts (id integer primary key autoincrement, jid text unique not null, name text, last_presence_status text);";
					db.execSQL(xmppContactsTable);
				}
				
				if(oldVersion <= 13 && newVersion > 13) {
					
					Log.v("Extend CallLog table");
					
					// add contact id column to callLog db
					db.execSQL("ALTER TABLE calllog ADD COLUMN contactid integer;");

					// Fills the new contactid for each existing call by looking up its number;
					// calls with no matching contact keep null.
					Cursor c = db.query(true, "calllog", 
							new String[] { "id", "number" },
							null, null, null, null, null, null);
					// read all calllogs
					try {
					while(c.moveToNext()) {
						// find contact for call log
						Uri uri = Uri.parse(c.getString(1));
						Contact contact = VippieApplication.getContactsManager().findContactByUri(uri, true);
						// An id above -1 means a contact was found.
						if(contact.getId() > -1L) {
							// ok, found ! Update calllog
							ContentValues cv = new ContentValues();
							cv.put("contactid", Long.valueOf(contact.getId()));
							Log.d("CallLogMigration update callogId:"+c.getLong(0)+" with contactId:"+contact.getId()+" with number:"+c.getString(1));
							db.update("calllog", cv, "id="+c.getLong(0), null);
						}else
						{
							Log.d("CallLogMigration No exist contactId for callogId:"+c.getLong(0)+" with number:"+c.getString(1));
						}
					}
					} finally {
						c.close();
					}
				}
				// This step writes the settings file, not a table, and replaces any chosen
				// transport with the default.
				if(oldVersion <= 14 && newVersion > 14) {
					// migrate to new default transport
					SettingsEditor editor = VippieApplication.getSettings().getSettings();
					editor.setStringSetting("settings_key_transport", SettingsEditor.formatTransport(SettingsEditor.DEFAULT_TRANSPORT));
					editor.saveSettings();
				}
				db.setTransactionSuccessful();
				Log.i("VippieDatabase - onUpgrade successful!");
			} catch(Exception e) {
				Log.e("VippieDatabase - Error while upgrading database - recreate needed", e);
				recreate = true;
			} finally {
				// After an exception the transaction may still be open; ending it without
				// setTransactionSuccessful rolls it back before the recreate below.
				if(db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
		
		if(recreate) {
			Log.d("VippieDatabase - recreating database");
			// Also drops a contacts table, which createTables does not rebuild; only the four
			// current tables are created again.
			db.execSQL("DROP TABLE IF EXISTS contacts");
			db.execSQL("DROP TABLE IF EXISTS calllog");
			db.execSQL("DROP TABLE IF EXISTS messages");
			db.execSQL("DROP TABLE IF EXISTS xmpp_messages");
			db.execSQL("DROP TABLE IF EXISTS xmpp_contacts");
			createTables(db);
		}
	}
		
	public static void open(Context ctx) {
		try {
			// Opens only once per process. A failure is only logged and leaves database null, so
			// getDatabase can then return null.
			if(database == null)
				database = new VippieDatabase(ctx).getWritableDatabase();
		} catch(Exception e) {
			Log.e("VippieDatabase unable to open db: " + e);
		}
	}
	
	public static SQLiteDatabase getDatabase() {
		return database;
	}
	
	/**
	 * Setting the field to null lets a later open reopen the file.
	 */
	public static void closeDatabase() {
		if(database != null) {
			database.close();
			database = null;
		}
	}
}
