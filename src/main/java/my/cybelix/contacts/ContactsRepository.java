/*
 * Shared contacts store combining the platform contacts provider, a local SQLite table named
 * contacts, and a ContactsCache in front. Provider changes flow from the content observer to the
 * change notifier and then to onContactsChanged, which clears the cache and tells every listener.
 * Lookups try the cache first and fall back to the subclass's queries. Subclasses choose the
 * content URI and supply all provider queries, and most public methods synchronize on the
 * instance.
 */
package my.cybelix.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactAddress;
import com.jalvatra.contacts.ContactFilter;
import com.jalvatra.contacts.ContactsListener;
import com.jalvatra.contacts.ContactsProvider;
import com.jalvatra.sip.IPresenceManager;
import com.jalvatra.sip.PresenceListener;
import com.jalvatra.sip.PresenceStatus;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import my.cybelix.VippieApplication;
import my.cybelix.VippieDatabase;
import my.cybelix.util.DeviceInfo;
import my.cybelix.util.ImageCallback;
import my.cybelix.util.StringUtils;

public abstract class ContactsRepository implements ContactsProvider {

	private SQLiteDatabase database;
	private ContactsContentObserver observer;
	/**
	 * Copy-on-write, so onContactsChanged can iterate while listeners are added or removed; adding
	 * the same listener twice keeps one copy.
	 */
	private CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
	private static ContactsRepository instance = null;
	protected ContentResolver resolver;
	/**
	 * Package-visible so ContactsContentObserver can reach it; stays null until the constructor
	 * calls initChangeNotifier.
	 */
	ContactsChangeNotifier changeNotifier;
	/**
	 * ContactsContentObserver reads this; while it is false, provider changes schedule nothing.
	 */
	boolean notificationsEnabled = true;
	/**
	 * The cache loads through RepositoryDataSource, which calls back into this repository's
	 * loadContacts and fetchContacts.
	 */
	private ContactsCache cache = new ContactsCache(new RepositoryDataSource(this, (byte)0));
	private final Object lock = new Object();


	/**
	 * The single instance is created lazily under the class lock. SDK level 5 or higher gets
	 * NewContactsRepository; lower levels get OldContactsRepository.
	 */
	public static ContactsRepository getInstance() {
		synchronized(ContactsRepository.class) {
			if(instance == null) {
				android.util.Log.e("ContactsRepositoryImpl", "getInstance pid:"+android.os.Process.myPid());
				if(DeviceInfo.getSdkVersion() >= 5) {
					instance  = new NewContactsRepository();
				}else {
					instance = new OldContactsRepository();
				}
			}
			return instance;
		}
	}

	protected ContactsRepository() {
		Log.d("ContactsRepositoryImpl open " + this);
		// Setup runs only while instance is null. getInstance assigns instance after this
		// constructor returns, so the object it creates gets full setup. Any later construction
		// leaves resolver, database and changeNotifier null.
		if (instance == null) {
			this.resolver = VippieApplication.getAppContentResolver();
			this.observer = new ContactsContentObserver(this);
			// getContentUri is abstract and called during construction, so a subclass must not
			// rely on its own fields being initialized here. Passing true also reports changes to
			// URIs below the content URI.
			this.resolver.registerContentObserver(getContentUri(), true, this.observer);
			this.database = VippieDatabase.getDatabase();
			initChangeNotifier();
			// Starts from an invalidated cache.
			reload();
		}
	}

	private static final String[] PROJECTION = new String[] { "key", "sip_login", "sip_number" };

	@Override
	public final void addListener(ContactsListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListener(ContactsListener listener) {
		listeners.remove(listener);
	}

	@Override
	public final Intent createContactIntent(Contact contact) {
		// Appends the contact id as the last path segment of the content URI; id 42 becomes
		// .../42.
		Uri uri = ContentUris.withAppendedId(getContentUri(), contact.getId());
		return new Intent("android.intent.action.VIEW", uri);
	}

	@Override
	public final Intent createIntent() {
		return new Intent("android.intent.action.INSERT", getContentUri());
	}

	@Override
	public final Intent createPickContactIntent() {
		return new Intent("android.intent.action.PICK", getContentUri());
	}

	@Override
	public final Contact getCurrentContact() {
		// The owner's id goes through findContact with the cache allowed.
		return findContact(getOwnContactId(), true);
	}

	private synchronized void reload() {
		this.cache.invalidate();
	}

	@Override
	public final synchronized List getAllContacts() {
		return this.cache.getAllContacts();
	}

	@Override
	public final synchronized Contact findContact(long id, boolean useCache) {
		Contact contact = null;
		if (useCache) {
			contact = this.cache.getContactById(id);
		}
		// A cache miss, or useCache false, falls back to the subclass. A negative id skips that
		// and returns null, so id -1 with an empty cache gives null.
		if (contact == null) {
			if (id >= 0L) {
				contact = loadContact(id, null);
			}
		}
		return contact;
	}

	@Override
	public final synchronized Contact findContactByUri(com.jalvatra.util.Uri uri, boolean useCache) {
		// Matching uses only the address part of the URI.
		return getContactBySipLogin(uri.getAddress(), useCache);
	}

	private synchronized Contact getContactBySipLogin(String sipLogin, boolean useCache)  {
		// Step 1: look for a key stored under this login. If there is none, ask the subclass for a
		// login matched by number and mark the entry type 1. If that lookup throws, str stays null
		// and the type is -1. A key found here also gives type -1.
		String str = queryKeyBySipLogin(sipLogin);
		int type;
		if (str == null) {
			try {
				str = getSipLoginByNumber(sipLogin);
				type = 1;
			} catch (Exception e) {
				Log.e(e);
				type = -1;
			}
		} else {
			type = -1;
		}
		// With no key and useCache true, all cached contacts are scanned linearly. The first one
		// with an entry whose URI address equals sipLogin exactly wins.
		if ((str == null) && (useCache)) {
			// no stored key: look for a cached contact having an entry with this address
			Iterator iterator = this.cache.getAllContacts().iterator();
			Contact cachedContact = null;
			search:
			while (iterator.hasNext()) {
				Contact candidate = (Contact) iterator.next();
				if (candidate != null) {
					int i = candidate.getEntryCount();
					List entries = candidate.getEntries();
					for (int j = 0; j < i; j++) {
						ContactAddress address = (ContactAddress) entries.get(j);
						if (address != null) {
							com.jalvatra.util.Uri uri = address.getUri();
							if ((uri != null) && (sipLogin.equals(uri.getAddress()))) {
								cachedContact = candidate;
								// The labeled break leaves both loops at the first match.
								break search;
							}
						}
					}
				}
			}
			if(cachedContact != null) {
				return cachedContact;
			}
		}
		SipContact contact = null;
		if (str != null) {
			// The key, or the login found by number, becomes an id. findContact must return a
			// SipContact here or the cast throws ClassCastException.
			long id = getIdBySipLogin(str);
			contact = (SipContact) findContact(id, useCache);
		}
		// If nothing was found, an unsaved SipContact is built. An empty sipLogin leaves it
		// without entries; otherwise it gets a single entry for sipLogin with the type chosen
		// above.
		if (contact == null) {
			contact = new SipContact();
			if (StringUtils.isEmpty(sipLogin))
				return contact;
			SipContact.populate(contact, sipLogin, type);
		}
		return contact;
	}

	private String queryKeyBySipLogin(String sipLogin) {
		Cursor cursor = null;
		try {
			// Distinct query; only the first row's key is used.
			cursor = this.database.query(true, "contacts", new String[] { "key" }, "sip_login = ?", new String[] { sipLogin }, null, null, null, null);
			if(cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		}catch(Exception e) {
			// a failed lookup is treated as no match
		}finally {
			// cursor is still null if the query threw; the inner catch absorbs the
			// NullPointerException from close.
			try {
				cursor.close();
			}catch (Exception ignored) {
			}
		}
		return null;
	}

	/**
	 * Runs on the notifier's timer thread or a presence callback thread, without this object's
	 * lock. Only while the app is running does it clear the cache and call onChanged on each
	 * listener. Any Throwable, including one from a listener, ends the loop and is swallowed.
	 */
	protected void onContactsChanged() {
		try{
			Log.i("ContactsRepositoryImpl onConctactsChanged");
			if(VippieApplication.isAppRunning()) {
				this.cache.invalidate();
				Iterator iterator = this.listeners.iterator();
				while(iterator.hasNext()){
					((ContactsListener)iterator.next()).onChanged();
				}
			}
		}catch(Throwable ignored) {

		}
	}

	@Override
	public final void setPresenceManager(IPresenceManager manager) {
		// Each call adds another listener. Every presence change bypasses the 2-second debounce
		// and clears the cache at once.
		manager.addPresenceListener(new PresenceListener() {
			@Override
			public void onPresenceChanged(SipUri uri, PresenceStatus status) {
				onContactsChanged();
			}
		});
	}

	/**
	 * Synchronized and null-checked, so each repository gets at most one notifier.
	 */
	private synchronized void initChangeNotifier() {
		if (this.changeNotifier == null) {
			this.changeNotifier = new ContactsChangeNotifier(this, (byte) 0);
			Log.v("ContactsRepositoryImpl contacts change handler created - contactRepository: " + this);
		}
	}

	@Override
	public abstract Bitmap loadPhoto(Contact contact, ImageCallback callback);

	/**
	 * Fills the given result; RepositoryDataSource.loadAll reads only its contacts field.
	 */
	protected abstract void loadContacts(ContactsResult result);

	/**
	 * The returned id goes to findContact, where a negative value means no contact.
	 */
	protected abstract long getIdBySipLogin(String sipLogin);

	/**
	 * May throw; getContactBySipLogin catches this and keeps entry type -1.
	 */
	protected abstract String getSipLoginByNumber(String number);

	public abstract long getOwnContactId();

	@Override
	public final synchronized List filterContacts(ContactFilter filter) {
		// The cache is asked with false as its flag.
		return this.cache.fetchContacts(filter, false);
	}

	/**
	 * findContact always passes null as defaultResult.
	 */
	protected abstract Contact loadContact(long id, Contact defaultResult);

	/**
	 * RepositoryDataSource.loadFiltered passes its useCache argument here as filterAccounts.
	 */
	protected abstract List fetchContacts(ContactFilter filter, boolean filterAccounts);

	protected abstract Uri getContentUri();
}
