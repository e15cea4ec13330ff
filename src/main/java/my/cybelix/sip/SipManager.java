/*
 * Runs the app's single SIP facade, which owns the calls, codec, audio, messages, MWI, presence
 * and contact-link managers and drives a separate SipService through broadcasts and a binding.
 * open registers a receiver for the service's init broadcasts, attaches the sub-managers once,
 * hands a Handler to that receiver and starts the service. handleServiceBroadcast turns an init
 * action into onServiceInitialized and onServiceAvailable calls. Calls that use the static service
 * field fail while it is null, and are logged or rethrown as SipException. close releases each
 * part on its own and then broadcasts a deinit request to the service.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.Process;

import com.jalvatra.contacts.ContactLinks;
import com.jalvatra.sip.BaseSipManager;
import com.jalvatra.sip.IAudioManager;
import com.jalvatra.sip.ICallsManager;
import com.jalvatra.sip.ICodecManager;
import com.jalvatra.sip.IMessagesManager;
import com.jalvatra.sip.IMwiManager;
import com.jalvatra.sip.IPresenceManager;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipException;
import com.jalvatra.util.Log;

import my.cybelix.VippieApplication;
import my.cybelix.contacts.UriBindingManager;
import my.cybelix.messages.DefferedSmsInitializer;
import my.cybelix.messages.MsrpSessionManager;
import my.cybelix.settings.AppSettings;
import my.cybelix.service.ISipService;
import my.cybelix.service.SipService;

public class SipManager extends BaseSipManager
{
    final protected Context context;
    /**
     * This static handle is shared with SipMessagesManager through getService. close sets it to
     * null, and bindToService refuses to run while it is set.
     */
    static ISipService service;
    /**
     * This BindHandler is given to SipManager$SipServiceReceiver in open, so service broadcasts
     * are delivered to this instance.
     */
    private Handler handler =
        new BindHandler(this);
    private boolean tunnelEnabled;
    private boolean newTunnel;
    private BroadcastReceiver regStateReceiver =
        new RegistrationReceiver(this);
    private BroadcastReceiver deregisteredReceiver =
        new DeregisterReceiver(this);
    private BroadcastReceiver deferredSmsReceiver =
        new DeferredSmsReceiver(this);
    private ServiceConnection serviceConnection =
        new SipServiceConnection(this);
    /**
     * Non-null from registerServiceReceiver until unregisterServiceReceiver clears it. open uses
     * it to tell a first open from a repeated one.
     */
    private BroadcastReceiver serviceReceiver;
    private static SipManager instance;
    private SipCallsManager callsManager;
    private CodecManager subscriptionManager;
    private SipAudioManager registrationManager;
    private SipMessagesManager messagesManager;
    private MwiManager mwiManager;
    private SipPresenceManager presenceManager;
    private UriBindingManager contactsManager;
    MsrpSessionManager messageStore;
    DefferedSmsInitializer messageSender;

    /**
     * SERVICE_INITED runs onServiceInitialized before onServiceAvailable. Any other action, such
     * as SERVICE_ALREADY_INITED, runs only onServiceAvailable, so the state receivers and tunnel
     * flags are not set up again.
     */
    static void handleServiceBroadcast(final SipManager manager, final String action)
    {
        if ("my.cybelix.SERVICE_INITED".equals(action))
        {
            manager.onServiceInitialized();
        }
        manager.onServiceAvailable();
    }

    static void handleServiceLost(final SipManager manager)
    {
        // Reports service loss to listeners only through the registration state, without touching
        // the binding or the receivers.
        manager.setRegistrationState(STATE_SERVICE_LOST, null);
    }

    /**
     * Private, so the one instance comes from getInstance. The sub-managers are built here but not
     * attached, and open attaches them. Two content handlers go to the messages manager, and
     * presence plus the event listener are added as listeners.
     */
    private SipManager(Context context)
    {
        Log.i("SipManager.create()");
        this.context = context;
        callsManager = new SipCallsManager(SipManager.this.context);
        subscriptionManager = new CodecManager();
        registrationManager = new SipAudioManager(context);
        messagesManager = new SipMessagesManager();
        messagesManager.setContentHandler("application/fs-service+xml", new FsServiceHandler());
        messagesManager.setContentHandler("application/vnd.oma.push", new VndOmaPushHandler());
        mwiManager = new MwiManager(context);
        presenceManager = new SipPresenceManager(context);
        contactsManager = new UriBindingManager(context);
        addListener(presenceManager);
        addListener(new SipEventListener(this));
    }

    /**
     * Being synchronized and null-checked, repeated calls register at most one receiver. Both init
     * actions are listened for, because handleServiceBroadcast treats them differently.
     */
    private synchronized void registerServiceReceiver()
    {
        if (serviceReceiver == null)
        {
            Log.d("SipManager registering sip service receiver");
            serviceReceiver = new SipManager$SipServiceReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction("my.cybelix.SERVICE_INITED");
            filter.addAction("my.cybelix.SERVICE_ALREADY_INITED");
            try
            {
                registerAppReceiver(serviceReceiver,
                        filter);
                Log.d("SipManager registered sip service receiver");
            }
            catch (Exception e)
            {
                Log.w("SipManager error registering sip service receiver: " + e);
            }
        }
    }

    /**
     * On Android 13 and later a runtime receiver needs an export flag, and NOT_EXPORTED limits
     * delivery to broadcasts from this app.
     */
    private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters a receiver; one that was not registered (IllegalArgumentException) or any other
     * failure is only logged.
     */
    private void unregisterQuietly(BroadcastReceiver receiver)
    {
        try
        {
            context.unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException e)
        {
            Log.d("Reciver was not registered");
        }
        catch (Exception e)
        {
            Log.e(e);
        }
    }

    /**
     * The field is cleared even after a failed unregister, so the next open registers a fresh
     * receiver and attaches the sub-managers again.
     */
    private synchronized void unregisterServiceReceiver()
    {
        if (serviceReceiver != null)
        {
            try
            {
                context.unregisterReceiver(serviceReceiver);
            }
            catch (Exception e)
            {
                Log.w("SipManager error unregistering sip service receiver: " + e);
            }
            serviceReceiver = null;
        }
    }

    /**
     * Creates the singleton lazily with the application context under a class lock, so concurrent
     * first calls share one instance.
     */
    public static ISipManager getInstance()
    {
        synchronized(SipManager.class)
        {
            if (instance == null)
                instance = new SipManager(VippieApplication.getAppContext());

            return instance;
        }
    }

    static ISipService getService()
    {
        return service;
    }

    @Override
    public final synchronized void open()
    {
        Log.d("SipManager opening... pid: " + Process.myPid());
        // The receiver is registered before the service is started so the initialization broadcast
        // is not missed.
        // Opened again (Main registers on each creation): the receivers held stay, so no event
        // arrives twice.
        final boolean opened = serviceReceiver != null;
        registerServiceReceiver();
        if (!opened)
        {
            // These attachments run only when no service receiver was held before this call, which
            // is the first open or the first one after close.
            callsManager.registerReceivers(this);
            subscriptionManager.attach(this);
            registrationManager.attach(this);
            messagesManager.attach(this);
            final SipPresenceManager presence = presenceManager;
            presence.register();
            contactsManager.register();
        }

        final String name = SipService.class.getName();
        // The handler is set on every open and before the service is started, so the receiver
        // already has a handler when the first broadcast arrives.
        SipManager$SipServiceReceiver.handler = handler;
        try
        {
            Log.d("SipManager starting service...");
            context.startService(new Intent().setClassName(context, name));
        }
        catch (Exception e)
        {
            Log.e(e);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. A call while service is non-null throws
     * IllegalStateException.
     */
    final synchronized void bindToService()
    {
        Log.i("SipManager service initialized, binding to service...");
        if (service != null)
            throw new IllegalStateException("SipManager already bound");
        final Intent serviceIntent = new Intent().setClassName(context, SipService.class.getName());
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void close()
    {
        Log.d("SipManager closing");

        unregisterServiceReceiver();

        // Each sub-manager is released in its own try block, so one failing part does not stop the
        // rest of the teardown.
        try
        {
            callsManager.unregisterReceivers();
        }
        catch (Exception e)
        {
            Log.e(e);
        }

        try
        {
            subscriptionManager.detach();
        }
        catch (Exception e)
        {
            Log.e(e);
        }

        try
        {
            registrationManager.detach();
        }
        catch (Exception e)
        {
            Log.e(e);
        }

        try
        {
            messagesManager.detach();
        }
        catch (Exception e)
        {
            Log.e(e);
        }

        try
        {
            presenceManager.release();
        }
        catch (Exception e)
        {
            Log.e(e);
        }

        try
        {
            contactsManager.unregister();
        }
        catch (Exception e)
        {
            Log.e(e);
        }

        try
        {
            if (messageStore != null)
            {
                messageStore.stop();
            }
        }
        catch (Exception e)
        {
            Log.e(e);
        }

        try
        {
            if (messageSender != null)
            {
                messageSender.destroy();
            }
        }
        catch (Exception e)
        {
            Log.e(e);
        }

        try
        {
            // unregister acts only while registered or registering. Its failure is logged and
            // teardown goes on.
            unregister();
        }
        catch (SipException e)
        {
            Log.d("SipManager error while unregistering", e);
        }

        // The state is reset to 0 whether or not unregister succeeded.
        setRegistrationState(0, null);

        // A receiver that onServiceInitialized never registered (the service never initialized)
        // is only logged.
        unregisterQuietly(regStateReceiver);
        unregisterQuietly(deregisteredReceiver);
        unregisterQuietly(deferredSmsReceiver);
        try
        {
            // Unbinding with no binding in place throws IllegalArgumentException, which is only
            // logged at debug level.
            context.unbindService(serviceConnection);
        }
        catch (IllegalArgumentException e)
        {
            Log.d("SipManager Unbinding is not possible");
        }
        catch (Exception e)
        {
            Log.e(e);
        }

        final int DEINIT_DELAY = 2000;

        // The deinit intent carries true when VippieApplication reports that the app is not
        // running.
        final boolean noActivities = !VippieApplication.isAppRunning();
        Log.d(String.format("SipManager deinit service in %d ms (finish:%b)", DEINIT_DELAY, noActivities));
        final Intent deinitIntent =
            SipService.createDeinitIntent(noActivities);
        context.sendBroadcast(deinitIntent);
        // Cleared after the deinit broadcast, so a later bindToService does not throw.
        service = null;

        onClosed();
        super.close();
    }

    @Override
    public final void register(SipAccount data)
            throws SipException
    {
        // Only the check and the setting of the registering flag are locked, and the slower
        // service calls below run outside the lock. A second call while registering or registered
        // returns without error.
        synchronized(this)
        {
            if (isRegistering())
            {
                Log.w("SipManager - register call ignored, already registering");
                return;
            }
            if (isRegistered())
            {
                Log.w("SipManager - register call ignored, already registered");
                return;
            }
            setRegistering(true);
        }
        try
        {
            // With no service set, configureAccount throws. That failure, like any other here,
            // resets the state to 0 and is rethrown as SipException.
            super.register(data);
            service.configureAccount(data.user,
                    data.password,
                    data.proxy,
                    data.port,
                    data.displayName,
                    data.authUser);
            // MWI listening starts only after the account has been handed to the service.
            mwiManager.attach(this);
        }
        catch (Exception e)
        {
            setRegistrationState(0, null);
            throw new SipException(e);
        }
    }

    /**
     * Does nothing unless registered or registering. Calls held by the service are released first
     * when it is set, and the MWI manager is detached last. Any failure becomes a SipException.
     */
    @Override
    public final synchronized void unregister()
            throws SipException
    {
        if (isRegistered() || isRegistering())
        {
            Log.d("SipManager - unregistering...");
            try
            {
                if (service != null)
                {
                    service.releaseAll();
                }
                super.unregister();
                Log.d("SipManager - unregistered");
                mwiManager.detach();
            }
            catch (Exception e)
            {
                throw new SipException(e);
            }
        }
    }

    @Override
    public final boolean isTunnelEnabled()
    {
        return tunnelEnabled;
    }

    @Override
    public final boolean isNewTunnel()
    {
        return newTunnel;
    }

    @Override
    public final ICallsManager getCallsManager()
    {
        return callsManager;
    }

    @Override
    public final ICodecManager getCodecManager()
    {
        return subscriptionManager;
    }

    @Override
    public final IAudioManager getAudioManager()
    {
        return registrationManager;
    }

    @Override
    public final IMessagesManager getMessagesManager()
    {
        return messagesManager;
    }

    @Override
    public final IMwiManager getMwiManager()
    {
        return mwiManager;
    }

    @Override
    public final IPresenceManager getPresenceManager()
    {
        return presenceManager;
    }

    /**
     * The three receivers are registered independently, so one failure does not block the others.
     * If reading the service flags fails, the tunnel flags keep their previous values.
     */
    @Override
    protected final void onServiceInitialized()
    {
        try
        {
            registerAppReceiver(regStateReceiver,
                    new IntentFilter("my.cybelix.REGSTATE_CHANGED"));
        }
        catch (Exception e)
        {
            Log.w("SipManager regStateReceiver registration error: " + e);
        }
        try
        {
            registerAppReceiver(deregisteredReceiver,
                    new IntentFilter("my.cybelix.DEREGISTERED"));
        }
        catch (Exception e)
        {
            Log.w("SipManager deregisteredReceiver registration error: " + e);
        }
        try
        {
            registerAppReceiver(deferredSmsReceiver,
                    new IntentFilter("my.cybelix.DEFFERED_SMS_MSRP_SESSION"));
        }
        catch (Exception e)
        {
            Log.w("SipManager defferedSmsReceiver registration error: " + e);
        }

        try
        {
            tunnelEnabled = service.isTunnelEnabled();
            newTunnel = service.isNewTunnel();
        }
        catch (Exception e)
        {
            Log.e(e);
        }

        // The base hook runs only after the three receivers and the tunnel flags are in place.
        super.onServiceInitialized();
    }

    @Override
    public final boolean initDefferedSms(String addrSipProxy,
            String addrRemSipProxy,
            String contactId,
            String contactAddress,
            String contactLocation,
            String acceptedFingerPrint,
            String xmppLogin,
            String xmppPassword)
    {
        // Returns false when the service call fails, including when no service is set; otherwise
        // the result comes from the service.
        boolean result = false;
        try
        {
            result = service.initDefferedSms(addrSipProxy,
                addrRemSipProxy,
                contactId,
                contactAddress,
                contactLocation,
                acceptedFingerPrint,
                xmppLogin,
                xmppPassword);
        }
        catch (Exception e)
        {
            Log.e("SipManager error while initializing deffered sms: " + e);
        }
        return result;
    }

    /**
     * Reads the registration state code from the service; only a change is reported to the
     * listeners, so a listener may call this again while handling it. The service gives -1 while
     * a registration has no result yet, which leaves the state as it is. Only a registration held
     * or under way is refreshed: a state this manager cleared (close, server deregistration)
     * stays cleared while the service still holds the account it is about to release.
     */
    @Override
    public final void refreshState()
    {
        try
        {
            final int state = service.getRegistrationState();
            // For example, with a stored state of 1 and a service value of 2 while registered, 2
            // is reported. A value of -1, a value equal to the stored one, or a manager that is
            // neither registered nor registering reports nothing.
            if (state >= 0 && state != getRegistrationState() && (isRegistered() || isRegistering()))
            {
                setRegistrationState(state, null);
            }
        }
        catch (Exception e)
        {
            Log.w("SipManager error while refreshing registration state: " + e);
        }
    }

    /**
     * Publishes the presence and note chosen in the settings.
     */
    @Override
    public final void updatePresence()
    {
        try
        {
            final AppSettings settings = VippieApplication.getSettings();
            // Both values come from AppSettings, and failures such as an unset service are only
            // logged.
            service.publishMyPresence(settings.applyPresence(), settings.applyPresenceStatus());
        }
        catch (Exception e)
        {
            Log.w("SipManager error while publishing presence: " + e);
        }
    }

    @Override
    public final ISipManager clearLastNativeNumber()
    {
        // Returns this so calls can be chained.
        VippieApplication.clearLastNativeNumber();
        return this;
    }

    @Override
    public final ContactLinks getContactLinks()
    {
        return contactsManager;
    }
}
