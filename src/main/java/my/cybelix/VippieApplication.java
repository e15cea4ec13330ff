/*
 * Process-wide hub. The Application instance stores itself as a static context in its constructor,
 * and most members are static helpers called from elsewhere. Registration goes through
 * registerSip: it sets a persisted app-running flag, makes sure a connectivity receiver exists and
 * sends start to a HandlerController, which the receiver later stops or restarts. onCreate must
 * run before the registration helpers because it creates that controller and opens logging, the
 * database and the SIP manager; onTerminate and exitApplication tear them down. Other helpers
 * resolve contact names, route URIs to calls or messages and map registration errors to string
 * resources.
 */
package my.cybelix;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactAddress;
import com.jalvatra.contacts.ContactsProvider;
import com.jalvatra.contacts.UriPair;
import com.jalvatra.history.HistoryStore;
import com.jalvatra.logstorage.FileLogStorage;
import com.jalvatra.logstorage.ILogStorage;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.BaseSipManager;
import com.jalvatra.sip.Call;
import com.jalvatra.sip.ICallsManager;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipException;
import com.jalvatra.util.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import my.cybelix.callslog.CallLogStore;
import my.cybelix.contacts.ContactsRepository;
import my.cybelix.contacts.PhoneTypes;
import my.cybelix.dialer.NativeCallmodeActivity;
import my.cybelix.dialog.DialogManager;
import my.cybelix.messages.MessagesActivity;
import my.cybelix.messages.MessagesRepository;
import my.cybelix.nab.NabSyncService;
import my.cybelix.service.sip.PJSIPManager;
import my.cybelix.service.xmpp.XmppService;
import my.cybelix.service.xmpp.XmppServiceHolder;
import my.cybelix.session.SessionState;
import my.cybelix.session.SessionStore;
import my.cybelix.settings.AppSettings;
import my.cybelix.settings.SettingsManager;
import my.cybelix.sip.SipManager;
import my.cybelix.util.ContactUriUtils;
import my.cybelix.util.DeviceInfo;
import my.cybelix.util.NotificationHelper;
import my.cybelix.util.NullLogStorage;
import my.cybelix.util.WifiLockHelper;
import my.cybelix.util.StorageLogger;
import my.cybelix.util.StringUtils;

public class VippieApplication extends Application {

    /**
     * Assigned in the constructor before onCreate; every helper that touches resources,
     * preferences, receivers or activities reads it.
     */
    static Context appContext;

	static String appVersionTag;
	static String userAgent;

	/**
	 * Set true by registerSipManager and onCreate when the auto-register setting is on;
	 * setAutoReregister(false) also clears handler messages.
	 */
	static boolean autoReregister = false;
    /**
     * Created in onCreate; sendRegistrationStop, registerSip and stopRegistrationService
     * dereference it, so they need onCreate to have run.
     */
    static HandlerController registrationController;

	/**
	 * Shared with the native call receiver: holds the number it last intercepted, and is cleared
	 * when the same number comes through again.
	 */
	static String lastNativeNumber = null;
    static int retryCount = 0;

    /**
     * One worker thread, so submitted tasks run one at a time in submission order; shut down in
     * onTerminate.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();

	private static VippieApplication$ConnectionReceiver connectionReceiver;
	
	private static StorageLogger logger;
	private static ILogStorage logStorage;
	
	protected static final SipEventListener sipListener = new SipEventListener();
	protected static AppMessageHandler2 autoRegisterHandler = new AppMessageHandler2();

	private static boolean nabEnabled = false;
	private static EmptyNabListener nabListener = new EmptyNabListener();
	private static NabSyncService nabManager;

	// accessors used by the application's helper classes
	static int resetRetryCount() {
		// Zeroes the counter and returns the new value, 0.
		retryCount = 0;
		return 0;
	}

	static void submitBackgroundTask() {
		// Each call queues a new HttpRegistrationTrigger behind any earlier one.
		executor.submit(new HttpRegistrationTrigger());
	}

	/**
	 * Builds a SipAccount from the stored settings and registers it. If user, password or proxy is
	 * empty, it unregisters instead and shows a configuration error.
	 */
	static void registerSipManager() {
		Log.i("Sip manager registration started...");
		Log.d("Handling sipManager registration...");
		ISipManager sipManager = SipManager.getInstance();
		AppSettings account = SettingsManager.getInstance();
		String user = account.getUserName();
		String password = account.getPassword();
		String proxy = account.getProxyAddress();
		boolean tunnelEnabled = sipManager.isTunnelEnabled();
		boolean newTunnel = sipManager.isNewTunnel();
		Log.v(String.format("Tunnel isTunnelEnabled: %b isNewTunnel: %b", tunnelEnabled, newTunnel));
		int port;
		// Tunnel enabled and not new gives 1305; every other combination gives 5060.
		if (tunnelEnabled && !newTunnel) {
			port = 1305;
		} else {
			port = 5060;
		}
		String displayName = account.getDisplayName();
		String authUser = account.getAuthUser();
		String outboundProxy = account.getOutboundProxy();
		boolean userProvided = !isEmptyString(user);
		boolean passwordProvided = !isEmptyString(password);
		boolean proxyProvided = !isEmptyString(proxy);
		boolean portProvided = port > 0;
		Log.v(String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b",
				userProvided, passwordProvided, proxyProvided, portProvided));
		if (userProvided && passwordProvided && proxyProvided && portProvided) {
			try {
				SipAccount info = new SipAccount();
				info.user = user;
				info.password = password;
				info.proxy = proxy;
				info.port = port;
				info.displayName = displayName;
				info.authUser = authUser;
				info.outboundProxy = outboundProxy;
				Log.d("Registering using current profile");
				// Auto re-register is only ever switched on here, never off.
				if (SettingsManager.getInstance().isAutoRegister()) {
					setAutoReregister(true);
				}
				sipManager.register(info);
			} catch (SipException ex) {
				Log.e("Error while registering", ex);
			}
		} else {
			// Ends any active call and unregisters before telling the user the account is
			// incomplete.
			unregisterSip();
			Toast.makeText(appContext, appContext.getString(R.string.error_configure_account), Toast.LENGTH_LONG).show();
		}
	}

	static void startLogging(VippieApplication application) {
		initLogging();
	}

	static void sendRegistrationStop() {
		registrationController.sendStop();
	}
	
	private static synchronized void registerConnectionReceiver() {
		try
		{
			// Synchronized and guarded by the null check, so repeated calls register at most one
			// receiver.
			if (connectionReceiver == null)
			{
				Log.d("VippieApplication connection receiver registering");
				// The constructor snapshots the current network and address, so the first
				// broadcast is compared against the state at registration time.
				connectionReceiver = new VippieApplication$ConnectionReceiver(appContext);
				IntentFilter intentFilter = new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION );
				appContext.registerReceiver( connectionReceiver, intentFilter );
			    Log.d("VippieApplication connection receiver registered");
		    }
		}
		catch(Exception ex)
		{
			// Reset on failure so a later call tries again from scratch.
			connectionReceiver = null;
		    Log.w("VippieApplication error registering connection receiver: " + ex);
		}
	}

	private static synchronized void unregisterConnectionReceiver() {
		try
		{
			if (connectionReceiver != null)
			{
				appContext.unregisterReceiver( connectionReceiver );
				Log.d("VippieApplication connection receiver unregistered");
			}
		}
		catch(Exception ex)
		{
		    Log.w("VippieApplication error unregistering connection receiver: " + ex);
		}
		
		// Cleared even when unregisterReceiver threw, so the next registerConnectionReceiver
		// builds and registers a fresh receiver.
		connectionReceiver = null;
	}

	/**
	 * A registration that timed out or found the service unavailable: the connection receiver is
	 * made sure of, so a network that comes back starts the registration again.
	 */
	static void onInternetConnectionError() {
		Log.w("VippieApplication registration failed for the connection");
		registerConnectionReceiver();
	}

	public static boolean isRegisterPossible() {
		AppSettings appSettings = SettingsManager.getInstance();
		String uname = appSettings.getUserName();
		String password =  appSettings.getPassword();
		boolean userDataSet = !StringUtils.isEmpty(uname);
		boolean passSet = !StringUtils.isEmpty(password);
		// Only user name and password are checked here; the proxy is not.
		boolean registerPossible = userDataSet && passSet;

		Log.d(String.format( "registerPossible: %b userValid: %b passwordValid: %b", registerPossible, userDataSet, passSet));
		return registerPossible;
	}

	public static boolean isAutoRegisterPossible() {
		AppSettings appSettings = SettingsManager.getInstance();
		boolean autoRegPossible = appSettings.isAutoRegister();

		Log.d(String.format( "autoRegisterPossible: %b", autoRegPossible ));
        return autoRegPossible;
	}

	public static void setAutoReregister(boolean autoReregister) {
        Log.v( String.format( "Auto reregister set to:%b pid:%d", autoReregister, android.os.Process.myPid( ) ) );
        VippieApplication.autoReregister = autoReregister;
		// Turning the flag off removes queued messages with code 1 from autoRegisterHandler;
		// turning it on leaves the queue alone.
		if (!autoReregister && autoRegisterHandler != null) {
			autoRegisterHandler.removeMessages( 1 );
        }
    }
	
	public static boolean isInternetAvailable() {
		try
		{
			ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null) {
				NetworkInfo.State connState = networkInfo.getState();
				boolean isConnected = networkInfo.isConnected();
				boolean isAvailable = networkInfo.isAvailable();
				Log.d(String.format( "Internet connection state: %s connected: %b available: %b", connState, isConnected, isAvailable ));
				
				// All three conditions must hold; for example a CONNECTED state with isAvailable
				// false gives false. A null network or an exception also gives false.
				if (connState == NetworkInfo.State.CONNECTED && isConnected && isAvailable) return true;
			}
		}
		catch(Exception ex)
		{
	        Log.w("Error while checking internet connection availability: " + ex);
		}
		return false;
	}
	
	public VippieApplication() {
		// Set first so that everything built afterwards, and every static helper, has a context.
		VippieApplication.appContext = this;
		VippieApplication.nabManager = new my.cybelix.nab.NabManager(this);
		Log.v("VippieApplication()");
		
		ActivityLifecycleTracker.installListeners();
		ActivityLifecycleTracker.addListener(new ApplicationLifecycleListener(this));
		ActivityLifecycleTracker.addListener(DialogManager.getInstance());

		initUserAgent();
	}
	
	static void initLogging() {
		// createLogger returns true only for the call that actually created the logger, so storage
		// is attached once until releaseLogging clears it.
		boolean test = createLogger();
		if(test) {			
			// createLogStorage also assigns the static field, so this local and the field hold the
			// same storage.
			ILogStorage logStorage = createLogStorage(VippieApplication.appContext);
			logger.setStorage(logStorage);	
		}
	}
	
	/**
	 * Synchronized so that concurrent callers cannot create two loggers.
	 */
	private static synchronized boolean createLogger() {
		if(logger != null) return false;
		
		logger = new StorageLogger();		
		Log.setLogger(logger);
		return true;
	}
	
	private static synchronized void releaseLogging() {
		if(logStorage != null) {
			// Passes 2000 to close before dropping the storage; the next initLogging builds a new
			// one.
			logStorage.close(2000);
			logStorage = null;
		}
		
		logger = null;				
	}
	
	public synchronized static ILogStorage getLogStorage() {
		return logStorage;
	}
	
	/**
	 * Returns the existing storage if there is one. Otherwise it creates a FileLogStorage under
	 * the cache directory's "logs" folder, and falls back to NullLogStorage when that throws, so
	 * the result is never null.
	 */
	private static ILogStorage createLogStorage(Context context) {
		synchronized (VippieApplication.class) {
			if (logStorage != null) {
				return logStorage;
			}
			
			try {

    			final StringBuilder builder = new StringBuilder(100);
    			final String cachePath = context.getCacheDir().getAbsolutePath();
    			builder.append(cachePath);
    			// Adds a separator only when it is missing, so both "c" and "c/" become "c/logs".
    			if (!cachePath.endsWith(File.separator)) {
    				builder.append(File.separator);
    			}
    			builder.append("logs");
    			final String logsPath = builder.toString();
    			            			
    			Log.i("Logs will be written to " + logsPath);
    			logStorage = new FileLogStorage(logsPath);
    		}
    		catch (Exception e) {
    			Log.e("Can't initialize file log storage: " + e);
    		}
    		
    		if (logStorage == null) {        		
    			logStorage = new NullLogStorage();        			
    		}              
		}
		return logStorage;
	}
	
	private static void initUserAgent() {
		// Spaces are stripped from MANUFACTURER_MODEL and then "_Android_" plus the release is
		// appended. For example "Acme" and "X 10" with release r give "Acme_X10_Android_r".
		userAgent = Build.MANUFACTURER +"_"+Build.MODEL;
		String uaSplit[] = userAgent.split(" ");
		if (uaSplit.length > 1) {
			userAgent = "";
			for (int i = 0; i < uaSplit.length; i++) {
				userAgent += uaSplit[i];
			}
		} else {
			// A single token is rebuilt unchanged.
			userAgent = Build.MANUFACTURER +"_"+Build.MODEL;
		}		
		userAgent += "_Android_"+Build.VERSION.RELEASE;
		Log.d( "HttpTrigger UserAgent: " + userAgent );
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		PJSIPManager.setContext(appContext);

		initLogging();
		
		Log.v(String.format( "VippieApplication.onCreate() pid:%d", android.os.Process.myPid()));

		// The database is opened before the SIP manager is first obtained.
		VippieDatabase.open(this);							
		// The SIP manager builds the contacts repository, which keeps the database opened above.
		SipManager.getInstance();
		// Must exist before the registerSip call below, which sends start through it.
		registrationController = new HandlerController();

		WifiLockHelper.acquire(getApplicationContext());
		DeviceInfo.update();
	
		boolean isRunning = VippieApplication.isAppRunning();
		boolean regPossible = isRegisterPossible();
		boolean autoRegPossible = isAutoRegisterPossible();

		Log.v(String.format("VippieApplication isAppRunning:%b isRegisterPossible:%b isAutoRegisterPossible:%b", isRunning, regPossible, autoRegPossible));
		if (autoRegPossible) {
			// The auto-reregister flag follows the setting even when no registration is started.
			VippieApplication.setAutoReregister(true);
        }
        // isAppRunning reads the persisted flag, so registration starts at process launch only if
        // an earlier session left it set and was not exited or terminated.
        if (isRunning && regPossible && autoRegPossible) {
        	VippieApplication.registerSip();
        }
	}
		
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.w("VippieApplication.onLowMemory()");		
 	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.v("VippieApplication.onTerminate()");		
		
		WifiLockHelper.release();

		// Clearing the persisted flag makes later connectivity broadcasts and process starts skip
		// registration.
		setAppRunning(false);
		
		unregisterConnectionReceiver();
		
		ISipManager sipManager = SipManager.getInstance();
		sipManager.close();
        // The listener is removed only after close, so events raised during close still reach it.
        sipManager.removeListener(sipListener);
		VippieDatabase.closeDatabase();

		try {
			// Interrupts a running trigger task and drops queued ones; exceptions here are
			// ignored.
			executor.shutdownNow();
		} catch (Exception ex) {
		}
		
		if (registrationController != null) registrationController.quitLooper();
		
		releaseLogging();

		DeviceInfo.update();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static ISipManager getSipManager() {
		return SipManager.getInstance();
	}
	
	public static SessionState getDataManager() {
		return SessionStore.getInstance();
	}
	
	public static XmppService getXmppService() {		
		return XmppServiceHolder.get();
	}

	public static NabSyncService getNabManager() {
		// Refreshes device info on every call before returning the manager created in the
		// constructor.
		DeviceInfo.update();
		
		return nabManager;
	}

	public static AppSettings getSettings() {
		return SettingsManager.getInstance();
	}

	public static void resetSettings() {
		SettingsManager.resetInstance();
	}

	public static ContentResolver getAppContentResolver() {
		return appContext.getContentResolver();
	}
	
	public static ContactsProvider getContactsManager() {
		return ContactsRepository.getInstance();
	}
	
	public static MessageStore getMessagesManager() {
		return MessagesRepository.getInstance();
	}

	public static HistoryStore getCallsLog() {
		return CallLogStore.getInstance();
	}	
	
	public static void callNumber(String number) {		
		// The number is URL-decoded before being wrapped in a tel URI, so "%2B123" dials "+123".
		// NEW_TASK is set because the application context is not an activity.
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", Uri.decode(number), null));
		callIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    	appContext.startActivity(callIntent);
    }
	
    public static void clearLastNativeNumber() {
    	lastNativeNumber = null;
    }

    public static String getContactName(Contact contact) {
		return getContactNameOrDefault(contact, appContext.getResources().getString( R.string.contact_name_default ) );
	}

	/**
	 * If the contact has a usable name, that name is returned. Otherwise defval is returned when
	 * it is non-null, and when it is null the display address of the contact's selected entry is
	 * used, or null if there is none.
	 */
	public static String getContactNameOrDefault(Contact c, String defval) 
	{
		// A contact counts as missing when it is null, has a negative id, or has a blank name.
		if (c == null || c.getId() < 0 || c.getName() == null || c.getName().trim().equals("")) {
			if (defval == null) {
				ContactAddress address = c == null ? null : c.getSelectedEntry();
				if (address == null) {					
					defval = null;
				}
				else {					
					defval = address.getUri().getDisplayAddress();
				}
			}			
		}						
		else {			
			defval = c.getName();			
		}
		
		return defval;
	}

	public static String getContactNameForUri(com.jalvatra.util.Uri uri){

		// The first lookup uses the URI exactly as given.
		Contact c = ContactsRepository.getInstance().findContactByUri(uri, true);

		UriPair uriPair = SipManager.getInstance().getContactLinks().findPair(uri);
		// If the URI has a linked pair, the preferred URI is used for the retry lookup and for the
		// fallback text.
		if (uriPair != null) uri = ContactUriUtils.getPreferredUri(uriPair);

		if(c == null)
		{
			c = ContactsRepository.getInstance().findContactByUri(uri, true);
		}
		
		return getContactNameOrDefault(c, uri.getDisplayAddress());
	}
	
	/**
	 * Action 0 chooses by scheme, action 1 only calls, and action 2 always opens messages. An
	 * invalid or null URI shows a toast instead: "unknown"-scheme URIs get their own message, and
	 * all others get the empty-number message.
	 */
	public static void handleNumber(Context context, com.jalvatra.util.Uri uri, int actionCode) {
		Log.d(String.format( "VippieApplication handleNumber: %s action: %d", uri != null ? uri.getUriString() : null, actionCode ));
		if (uri == null || !uri.isValid()) {			
			if(uri != null && "unknown".equals(uri.getScheme()))
			{
				Log.w("Handle number called on unknown uri!");
				Toast.makeText(appContext, R.string.unknown_uri_error, Toast.LENGTH_LONG).show();				
			}
			else
			{		
				Toast.makeText( appContext, R.string.empty_number_error, Toast.LENGTH_LONG).show();
			}
		}
		else {
			switch (actionCode) {
				case 0:
					String scheme = uri.getScheme();
					// With action 0 a null scheme does nothing at all: no call, no message, no
					// log.
					if (scheme != null) {						
						if (isSipOrTelUri(uri)) {
							callUri(uri);
						}
						else if (scheme.equals("xmpp")) {
							openMessages(context, uri);
						}
						else {
							logUnsupportedAction(actionCode, uri);
						}
					}
					break;
				case 1:
					if (isSipOrTelUri(uri)) {
						callUri(uri);
					}
					else logUnsupportedAction(actionCode, uri);
					break;
				case 2:
					openMessages(context, uri);
					break;				
				// Unknown action codes are ignored without logging.
				default:
					return;
			}
		}
	}

	private static boolean isSipOrTelUri(com.jalvatra.util.Uri uri) {
		String scheme = uri.getScheme();
		return "sip".equals(scheme) || "tel".equals(scheme);
	}

	private static void logUnsupportedAction(int actionCode, com.jalvatra.util.Uri uri) {
		Log.w(String.format( "Can't perform action %d for uri: %s", actionCode, uri));
	}

	private static void callUri(com.jalvatra.util.Uri uri) {
		ISipManager sipManager = getSipManager();
		AppSettings settings = getSettings();
		// Call options from the settings are applied on every attempt, even when the call is then
		// refused for lack of registration.
		sipManager.getCallOptions().apply(settings.getCallOptions());
		if (sipManager.isRegistered()) {
			sipManager.getCallsManager().prepareCall();
			sipManager.getCallsManager().getCallActions().makeCall( uri,  0 );
		} else {
			Toast.makeText( appContext, R.string.regstate_default_error, Toast.LENGTH_LONG).show();
		}
	}

	private static void openMessages(Context context, com.jalvatra.util.Uri uri) {
		Intent intent = new Intent(context, MessagesActivity.class);
		intent.putExtra("EXTRA_ADDRESS", uri.getUri( ));
		// MESSAGES_TYPE is 1 for xmpp URIs and 0 for any other scheme.
		intent.putExtra("MESSAGES_TYPE", "xmpp".equals(uri.getScheme()) ? 1 : 0);
		context.startActivity(intent);
	}
	
	public static void showContactActions(Context context, Contact contact, int actionCode) {
		int typeCode = mapActionToType(actionCode);
		// More than one entry of the matching type opens a picker. Otherwise the first matching
		// URI is handled directly, and nothing happens when there is none.
		if (PhoneTypes.countMatchingTypes( contact, typeCode ) > 1) {			
			PhoneTypes	phoneTypes = new PhoneTypes();
			
			phoneTypes.loadTypeLabels(context, contact, mapActionToType(actionCode));
					
			showChoiceDialog(context, contact.getName(), phoneTypes.getLabels(), 
					new UriChoiceListener(phoneTypes, context, actionCode));
		}
		else {			
			com.jalvatra.util.Uri uri = PhoneTypes.findFirstUri( contact, typeCode );
			if (uri != null) {
				handleNumber(context, uri, actionCode);
			}
		}
	}
	
	private static int mapActionToType(int actionCode) {
		// Action 2 maps to type 3 and every other action to type 1; these are the type codes
		// PhoneTypes filters on.
		switch (actionCode) {
		case 2:
			return 3;
		default:
			return 1;
		}
	}
	
	public static void showChoiceDialog(Context context, String title, String items[], DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, listener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}	
	
	/**
	 * Always returns true. The running flag is set before the receiver is registered, so
	 * broadcasts it receives are acted on, and then start is sent to the controller.
	 */
	public static boolean registerSip() {
		setAppRunning(true);		
		
		registerConnectionReceiver();
				
		registrationController.sendStart();	
		
		return true;
	}

	public static void openSipManager() {			
		Log.i("Sip manager open started...");
		Log.d("Handling sipManager open...");

		try {
            ISipManager sipManager = SipManager.getInstance();
            sipManager.addListener(sipListener);
			sipManager.open();
		} catch (SipException ex) {
			Log.w("Opening sip manager error: " + ex);
		}
	}

	public static void stopRegistrationService() {
		// Calls restart on the controller rather than stop.
		registrationController.restart();
	}

	/**
	 * Ends any active call first, then unregisters; a SipException is logged and not rethrown.
	 */
	public static void unregisterSip() {
		ISipManager sipManager = getSipManager();
		ICallsManager callsHolder = sipManager.getCallsManager();
		Call current = callsHolder.getActiveCall();
		if (current != null) {
			callsHolder.getCallActions().endCall(current);
		}
		sipManager = getSipManager();
		try {
			sipManager.unregister();
		} catch (SipException ex) {
			Log.w("VippieApplication: Error while unregistering", ex);
		}
	}
	
	public static int getRegistrationErrorRes(int errorCode) {
		switch (errorCode) {
			// 502 and 408 are worded by the transport setting: 1 gives the TCP text, 0 the UDP
			// text, and any other value a generic server error.
			case 502:
			case 408:
				if (SettingsManager.getInstance().getTransport() == 1) return R.string.regstate_server_error_tcp;
				else if (SettingsManager.getInstance().getTransport() == 0) return R.string.regstate_server_error_udp;
				else return R.string.regstate_server_error;
			// 503 is split by current connectivity: with internet the text points at a blocked
			// port, and without it at missing internet.
			case 503: return isInternetAvailable()?R.string.regstate_service_unavailable_port_blocked:R.string.regstate_service_unavailable_no_internet;
			case 403: return R.string.regstate_authentification_error;
			case BaseSipManager.STATE_SERVICE_LOST: return R.string.regstate_deregistered_error;
	
			default: return R.string.regstate_unknown_error;
		}
	}

	public static void startNativeCall(Context context, String number) {
		Intent intent = new Intent(context, NativeCallmodeActivity.class);
		intent.putExtra("EXTRA_NUMBER", number);
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		context.startActivity(intent);
	}
	
	static boolean isEmptyString(String s) {
		// Only null and "" count as empty; a string of spaces does not.
		return s == null || s.equals("");
	}

	public static void exitApplication()  {
        Log.d("Application exit");

		// The receiver goes first, so network changes during shutdown no longer trigger
		// registration.
		unregisterConnectionReceiver();		
		DeviceInfo.update();
		WifiLockHelper.release();

		// Clearing the flag stops the connectivity receiver and the next process start from
		// registering again.
		setAppRunning(false);

		NotificationHelper.clearNotifications(appContext);
		closeSipManager();
		Context context = appContext;
		XmppServiceHolder.get();

		closeAllActivities();
		
		NotificationHelper.clearNotifications( appContext );
		
    	// Logging is released last so the earlier steps can still log.
    	releaseLogging();
    }
	
    static void closeSipManager() {
		Log.v("Handling sipManger close...");
		ISipManager sipManager = SipManager.getInstance();
		sipManager.close();
        sipManager.removeListener(sipListener);
    }

    //application state functions
	private synchronized static void setAppRunning(boolean flag) {
        // Stored under "app_running" in the private "app_state" preferences, so it survives
        // process restarts; commit writes synchronously. Nothing is written while appContext is
        // null.
        try {
			if (appContext != null) {
				boolean cFlag = flag;
				SharedPreferences sp = appContext.getSharedPreferences("app_state", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("app_running", cFlag);
				edit.commit();
			}
        } catch (Exception ex) {
        	Log.e("VippieApplication setApplicationRunning error: " + ex);
        }
	}

	public synchronized static boolean isAppRunning() {
		// Stays false when appContext is null, the key is absent, or the read throws.
		boolean appRunning = false;
        try {
			if (appContext != null) {
				SharedPreferences sp = appContext.getSharedPreferences("app_state", Context.MODE_PRIVATE);
				appRunning = sp.getBoolean("app_running", false);
			}
        } catch (Exception ex) {
        	Log.e("VippieApplication setApplicationRunning error: " + ex);
        }
		return appRunning;
	}

	/**
	 * Sends a broadcast with action "my.cybelix.FINISH". It affects only receivers registered for
	 * that action.
	 */
	public static void closeAllActivities() {
		Log.d("Closing all activities");
		Intent intent = new Intent( "my.cybelix.FINISH" );
		appContext.sendBroadcast( intent );
	}
}
