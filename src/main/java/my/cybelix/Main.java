/*
 * Hosts four tabs (contacts, messages, dialpad and calls log) and chooses from the launching
 * intent which one opens first. The TabHost is kept in a static field that the lifecycle methods
 * use to save, restore and switch the current tab, and each tab change repaints every tab's
 * background and label color. Creating the activity also starts SIP registration and a forced sync
 * through getNabManager. On resume and on back, an active call sends the user to the incoming-call
 * or calling screen instead.
 */
package my.cybelix;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalvatra.sip.Call;
import com.jalvatra.util.Log;

import my.cybelix.callslog.CallsLogActivity;
import my.cybelix.contacts.ContactsActivity;
import my.cybelix.dialer.CallingActivity;
import my.cybelix.dialer.DialerActivity;
import my.cybelix.dialer.IncomingCallDialog;
import my.cybelix.messages.MsgThreadsActivity;
import my.cybelix.util.IntentActions;

public class Main extends TabActivity implements OnTabChangeListener {
	
	/**
	 * Static, so it outlives this instance; it is set in onCreate and read by the save, restore,
	 * new-intent and tab indicator code.
	 */
	public static TabHost tabHost;
		
			
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Main.OnCreate");

		// This local variable shadows the static field; after the next line both refer to the same
		// host.
		TabHost tabHost = getTabHost();
		Main.tabHost = tabHost;
		tabHost.setFadingEdgeLength(0);
		tabHost.setOnTabChangedListener(this);
		
		tabHost.getTabWidget().setFadingEdgeLength(0);
		
		// A NoSuchMethodError from either call is caught, so the tabs are still built without
		// strips.
		try {
			tabHost.getTabWidget().setLeftStripDrawable(R.drawable.tab_strip);
			tabHost.getTabWidget().setRightStripDrawable(R.drawable.tab_strip);	
		} catch (NoSuchMethodError e) {
			// strip drawables not available on this platform version
		}

		Drawable d;

		
        // Tab for Contacts
        d = getResources().getDrawable(R.drawable.tab_contacts_selector);
        // The order of addTab fixes the indexes used below: 0 contacts, 1 messages, 2 dialpad, 3
        // calls log.
        TabSpec spec = tabHost.newTabSpec("TAB_CONTACTS").setIndicator(getText(R.string.tab_label_contacts), d)
                .setContent(new Intent(this, ContactsActivity.class));
        tabHost.addTab(spec);

		Intent intent = getIntent();
		Log.v("Main.notificationBarStateProvided: " + hasNotificationExtra(intent));
        
        
        // Tab for Msg Threads
        Intent msgIntent = new Intent(this, MsgThreadsActivity.class);
        // Only the messages and dialpad tabs get the launching intent through forwardIntent.
        IntentActions.forwardIntent(intent, msgIntent);
        d = getResources().getDrawable(R.drawable.tab_msg_threads_selector);
        spec = tabHost.newTabSpec("TAB_MESSAGES").setIndicator(getText(R.string.tab_label_messages), d)
                .setContent(msgIntent);
        tabHost.addTab(spec);       
        
        
        // Tab for DIALPAD
        Intent dialpadIntent = new Intent(this, DialerActivity.class);
        IntentActions.forwardIntent(intent, dialpadIntent);
        d = getResources().getDrawable(R.drawable.tab_dialer_selector);
        spec = tabHost.newTabSpec("TAB_DIALPAD").setIndicator(getText(R.string.tab_label_dialpad), d)
                .setContent(dialpadIntent);
        tabHost.addTab(spec);
        
        

        // Tab for Calls Log
        d = getResources().getDrawable(R.drawable.tab_calls_log_selector);
        spec = tabHost.newTabSpec("TAB_CALLSLOG").setIndicator(getText(R.string.tab_label_callslog), d)
                .setContent(new Intent(this, CallsLogActivity.class));
        tabHost.addTab(spec);
        
       
        
        // A send action opens messages (index 1); otherwise the notification extra decides, with
        // the dialpad (index 2) as the default.
        int nSelectedTabIndex = 2;
        if (IntentActions.isSendAction(intent.getAction())) {
        	nSelectedTabIndex = 1;
        } else {
        	nSelectedTabIndex = tabFromIntent(intent);
        }
        
		tabHost.setCurrentTab(nSelectedTabIndex);

		//process registration for main activity
		Log.d("Register triggered from Main activity");
		// Registration is started each time Main is created.
		VippieApplication.registerSip();

		
		// A sync failure is only logged, so Main still finishes starting.
		try {
			VippieApplication.getNabManager().forceSync();
		} catch (Exception e) {
			Log.e("Main error Nab sync: " + e);
		}
	}

	
	@Override
	protected void onResume() {
		Log.d("Main.onResume");
		super.onResume();
		// Checked on each resume, so coming back to Main during a call brings the call screen
		// forward.
		handleActiveCall();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// -1 means no tab was saved; only a non-negative index switches tabs.
		int tab = state.getInt("tab", -1);
		if(tab >= 0 && tabHost != null){
			tabHost.setCurrentTab(tab);
			Log.d("Main onRestoreInstanceState setTab: " + tab);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(tabHost != null){
			outState.putInt("tab", tabHost.getCurrentTab());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("Main.onNewIntent");
		super.onNewIntent(intent);
		// Without the notification extra, a new intent leaves the current tab as it is.
		if(hasNotificationExtra(intent)){
			int tab = tabFromIntent(intent);
			Log.d(String.format("Changing to tab: %d on notification bar click", tab));
			tabHost.setCurrentTab(tab);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
	@Override
	public void onTabChanged(String tabId) {
		Log.v("Tab changed to: " + tabId);
		updateTabIndicators();
	
		//fixes random problem with pressed tab
		tabHost.setPressed(false);
	}
	
	/**
	 * Resets every tab to the plain background and unselected label color, then marks only the
	 * current tab as selected.
	 */
	private void updateTabIndicators() {
        
        View v;
        
        @SuppressWarnings("deprecation")
		TabWidget tabWidget = getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            v = tabWidget.getChildAt(i);
            v.setBackgroundResource(R.drawable.tab_bg);
            setTabLabelColor(false, v);
        }

        v = tabWidget.getChildAt(tabHost.getCurrentTab());
        v.setBackgroundResource(R.drawable.tab_bg_selected);
        setTabLabelColor(true, v);
    }
    
    private void setTabLabelColor(boolean isSelected, View v) {
        // Update the label to reflect the new state.
        View labelView = v.findViewById(android.R.id.title);
        if (labelView != null && labelView instanceof TextView) {      	
        	((TextView)labelView).setTextColor(isSelected   	
        			                         ? getResources().getColor(R.color.tab_label_color_selected)
        			                         : getResources().getColor(R.color.tab_label_color_unselected));
        }
    }


	private static boolean hasNotificationExtra(Intent i) {
		// A null intent counts as having no extra.
		return i != null ? i.hasExtra("NotificationBarState") : false;
	}

	/**
	 * Extra value 4 opens index 3 (calls log) and 3 opens index 1 (messages); any other value, or
	 * no extra (read as 0), opens the dialpad at index 2.
	 */
	private static int tabFromIntent(Intent intent) {
		int tab = 2;
        switch (intent.getIntExtra("NotificationBarState", 0)) {
        	case 4:
        		tab = 3;
        		break;
        	case 3:
        		tab = 1;
        		break;
        	//default is already set to 2 (dialer)
        }
        return tab;
	}


	@Override
	public void onDestroy() {
		Log.d("Main.onDestroy");
		Log.d("Main.super.onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// When there is no active call to show, back moves the whole task to the background
		// instead of finishing Main.
		if (!handleActiveCall()) {
			Log.d("Main: moving task to back");
			moveTaskToBack(true);
		}
	}
	
	/**
	 * Returns true only when it started a call screen; REORDER_TO_FRONT brings an already running
	 * instance of that screen forward.
	 */
	private boolean handleActiveCall(){
		Call activeCall = VippieApplication.getSipManager().getCallsManager().getActiveCall();
		if(activeCall != null){
			Log.d("Main active call: " + activeCall);
			// STATE_INCOMING opens the incoming call dialog and STATE_CALLING to STATE_CONNECTED open
			// the calling screen.
			// Any other state returns false.
			switch (activeCall.getState()) {
			case Call.STATE_INCOMING:
				Log.v("Main showing incoming call activity");
				Intent nCallActivity = new Intent(this, IncomingCallDialog.class);
				nCallActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(nCallActivity);
				return true;
			case Call.STATE_CALLING:	
			case Call.STATE_RINGING:			
			case Call.STATE_CONNECTED:
				Log.v("Main showing calling activity");
				Intent callingActivIntent = new Intent(this, CallingActivity.class);
				callingActivIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(callingActivIntent);
				return true;
			}
		}
		return false;
	}
	
}
