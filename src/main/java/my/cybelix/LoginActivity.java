/*
 * Handles sign-in and sign-out against the SIP manager and hands off to the main tabbed screen.
 * onCreate can skip straight to Main when auto-login is set and no start mode was given; otherwise
 * it fills the form from saved settings and listens for registration events. updateState maps the
 * SIP manager's registering and registered flags to one of three screen states, and setState swaps
 * layouts and input enablement. The stateChangeInProgress flag ignores repeated sign-in or
 * sign-out taps until a state change or cancel clears it, and static helpers let the separate
 * listener and task classes reach into an instance.
 */
package my.cybelix;

import android.accounts.AccountAuthenticatorActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvatra.sip.SipListener;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.guide.WebGuideActivity;
import my.cybelix.messages.TextFieldsValidator;
import my.cybelix.settings.AppSettings;
import my.cybelix.settings.SettingsDebugActivity;
import my.cybelix.settings.SettingsEditor;
import my.cybelix.util.DeviceInfo;
import my.cybelix.util.IntentActions;
import my.cybelix.util.LogCollector;
import my.cybelix.util.StringUtils;

public class LoginActivity extends AccountAuthenticatorActivity implements View.OnClickListener {
	
	private View signInLayout;
	private View signingInLayout;
	
	
	private EditText idInput;
	private EditText passwordInput;
	
	/**
	 * Starts at 0, which matches none of the STATE_ constants, so the first setState call always
	 * applies its layout.
	 */
	private int currentState = 0;
	
	private Button signInButton;
	private Button signOutButton;
	private Button signUpButton;
	private TextView signUpText;
	private Button cancelButton;
	
	/**
	 * True only between onResume and onPause; updateState does nothing while it is false, so the
	 * call at the end of onCreate is skipped on a fresh instance and the call in onResume sets the
	 * first screen state.
	 */
	private boolean resumed;
	
	private TextFieldsValidator signInHelper;
	/**
	 * Cleared by setState, cancel, a rejected ID or clearStateChange; while it is true, sign-in
	 * and sign-out taps are ignored.
	 */
	boolean stateChangeInProgress;
	/**
	 * Read from the "start_mode" extra, 0 if absent; 0 allows the auto-login skip and 2 also shows
	 * the deregistration toast.
	 */
	private int startMode = 0;
	
	
	private static final int STATE_SIGN_IN = 1;
	private static final int STATE_SIGNING_IN = 2;
	private static final int STATE_SIGN_OUT = 3;
	private SipListener registrationListener = new LoginSipListener(this);
	
	@SuppressWarnings("HandlerLeak")
	Handler handler = new LoginHandler(this);
	private final FinishRequestRegistrar finishRegistrar = new FinishRequestRegistrar();

	// stores the given credentials and the derived auth user name
	static void saveCredentials(String user, String password) {
		AppSettings settings = VippieApplication.getSettings();
		SettingsEditor editor = settings.getSettings();
		editor.setStringSetting("settings_key_user_name", user);
		editor.setStringSetting("settings_key_password", password);
		editor.setStringSetting("settings_key_auth_user_name", String.format("%s%s@%s", user, "_ht1", settings.getDomain()));
		editor.saveSettings();
		Log.d(String.format("Saving account settings: %s", user));
		// Auto-start is turned off each time credentials are saved.
		settings.setAutoStart(false);
	}

	/**
	 * Passes delayRegister as true, so signIn resets DeviceInfo before starting the task.
	 */
	static void signInAndReset(LoginActivity activity, String sip, String password, boolean erasePrevious) {
		activity.signIn(sip, password, erasePrevious, true);
	}

	/**
	 * Always returns false after clearing the flag.
	 */
	static boolean clearStateChange(LoginActivity activity) {
		activity.stateChangeInProgress = false;
		return false;
	}

	static void notifyHandler(LoginActivity activity) {
		activity.handler.sendEmptyMessage(1);
	}

	/**
	 * Ignores the activity argument.
	 */
	static void resetDeviceInfo(LoginActivity activity) {
		DeviceInfo.reset();
	}

	/**
	 * Ignores the activity argument and only starts SIP registration.
	 */
	static void triggerRegister(LoginActivity activity) {
		registerAfterUnregister();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closed with the other activities by exitApplication's finish broadcast.
		finishRegistrar.register(this);
		
		startMode = 0;
		Intent intent = getIntent();
		if(intent != null){
			startMode = intent.getIntExtra("start_mode", 0);
		}
		
		Log.v(String.format("LoginActivity start mode: %d",startMode));

		// Skip login activity ?
		int skip = startMode;
		boolean wasRegistered = VippieApplication.getSettings().isAutoLogin();

		Log.d(String.format("Skip login activity? startMode: %d wasRegistered: %b", skip, wasRegistered));

		// Only a plain launch (start mode 0) with auto-login set goes to Main. startMainActivity
		// calls finish, but onCreate keeps running: the layout is still built and the SIP listener
		// still added, which onDestroy removes.
		if (skip == 0 && wasRegistered) {
			// start main activity
			Log.d("Skipping login activity");
			VippieApplication.setAutoReregister(true); // set auto register flag
			DeviceInfo.reset();
			startMainActivity();
		}
		
		setContentView(R.layout.login_activity);

		// Keeps the keyboard hidden when the screen opens and pans the window instead of resizing
		// when the keyboard appears.
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| LayoutParams.SOFT_INPUT_ADJUST_PAN);	
		
		signInLayout = findViewById(R.id.sign_in_layout);
		signingInLayout = findViewById(R.id.signing_in_layout);

		idInput = (EditText) findViewById(R.id.sign_in_id);
		passwordInput = (EditText) findViewById(R.id.sign_in_password);

		signInButton = (Button) findViewById(R.id.sign_in_sign_in);
		signInButton.setOnClickListener(this);
		
		signOutButton = (Button) findViewById(R.id.sign_in_sign_out);
		signOutButton.setOnClickListener(this);
		

		signInHelper = new TextFieldsValidator(signInButton);
		signInHelper.watch(idInput);
		signInHelper.watch(passwordInput);

		signUpButton = (Button) findViewById(R.id.sign_in_sign_up_btn);
		signUpButton.setOnClickListener(this);
		signUpText = (TextView) findViewById(R.id.sign_in_sign_up);
		
		// The URL span covers only the trailing link part: with a 4-character link part in a
		// 20-character text it spans characters 16 to 20. This link is the visible sign-up
		// control, and the sign-up button is hidden below.
		SpannableString s = new SpannableString(getString(R.string.sign_in_sign_up) + " " + getString(R.string.sign_in_sign_up_hyper_link_part));
		s.setSpan(new URLSpan(getSignUpLink()),
				s.length() - getString(R.string.sign_in_sign_up_hyper_link_part).length(),
				s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		signUpText.setText(s);
		
		// LinkMovementMethod is what makes the URL span respond to taps.
		signUpText.setMovementMethod(LinkMovementMethod.getInstance());
		signUpText.setVisibility(View.VISIBLE);
		signUpButton.setVisibility(View.GONE);
			
		cancelButton = (Button) findViewById(R.id.sign_in_sign_cancel);
		cancelButton.setOnClickListener(this);
		
		Button skipBtn = (Button)findViewById(R.id.sign_in_skip);
		skipBtn.setOnClickListener(this);
		
		// Prefills the form with the saved user name and password.
		AppSettings settings = VippieApplication.getSettings();
		String user = settings.getUserName();
		String password = settings.getPassword();
		idInput.setText(user);
		passwordInput.setText(password);
		
		
		// Added here and removed in onDestroy.
		VippieApplication.getSipManager().addListener(registrationListener);
				
		updateState();
		
		if(startMode == 2){
			Toast.makeText(this, R.string.network_deregistration_message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		updateState();
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		VippieApplication.getSipManager().removeListener(registrationListener);
		registrationListener = null;
		signInHelper = null;
		finishRegistrar.unregister();
		super.onDestroy();
	}

	/**
	 * Registering is checked before registered, so while both flags are true the signing-in state
	 * is shown.
	 */
	final void updateState() {
		if(resumed){
			if (VippieApplication.getSipManager().isRegistering()) {
				setState(STATE_SIGNING_IN);
			} else if (VippieApplication.getSipManager().isRegistered()) {
				setState(STATE_SIGN_OUT);
			} else {
				setState(STATE_SIGN_IN);
			}
		}
	}

	/**
	 * An unchanged state does nothing, so repeated updateState calls neither redo the layout
	 * changes nor show the error again.
	 */
	final void setState(int state) {

		if (state!= currentState) {
			switch(state) {
			case STATE_SIGN_IN:
				signInLayout.setVisibility(View.VISIBLE);
				signInButton.setVisibility(View.VISIBLE);
				signOutButton.setVisibility(View.GONE);
				signingInLayout.setVisibility(View.GONE);
				
				idInput.setEnabled(true);
				idInput.setFocusableInTouchMode(true);
				passwordInput.setEnabled(true);
				passwordInput.setFocusableInTouchMode(true);
				
				// Only a move from signing-in back to sign-in shows the SIP manager's last error
				// code, and only for codes of 400 and up: 403 is shown, 0 is not.
				if(currentState == STATE_SIGNING_IN){
					int error = VippieApplication.getSipManager().getLastErrorCode();
					if(error>=400) showErrorCode(error);
				}
				break;
			case STATE_SIGNING_IN:
				signInLayout.setVisibility(View.GONE);
				signingInLayout.setVisibility(View.VISIBLE);
				break;
			case STATE_SIGN_OUT:
				signInLayout.setVisibility(View.VISIBLE);
				signingInLayout.setVisibility(View.GONE);
				signInButton.setVisibility(View.GONE);
				signOutButton.setVisibility(View.VISIBLE);
				
				idInput.setEnabled(false);
				idInput.setFocusableInTouchMode(false);
				passwordInput.setEnabled(false);
				passwordInput.setFocusableInTouchMode(false);
				break;
			}
			
			// Every real state change also clears stateChangeInProgress.
			currentState = state;
			stateChangeInProgress = false;
		}

	}

	/** The sign-up address, carrying the device id (the link and the hidden sign-up button). */
	private String getSignUpLink() {
		TelephonyManager manager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = manager.getDeviceId();
		// A null device id becomes "Unknown", so the link can still be formatted.
		if (deviceId == null) {
			deviceId = "Unknown";
		}
		return getString(R.string.sign_in_sign_up_link, deviceId);
	}

	final void startMainActivity() {
		Log.d("Starting main activity");
		// The intent that started this activity is forwarded onto Main's intent, and this activity
		// then finishes; CLEAR_TOP removes activities above an existing Main in the task.
		Intent intent = new Intent(this, Main.class);
		IntentActions.forwardIntent(getIntent(), intent);
		//start activity and clear backstack
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
		
	
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		if (v == signInButton) {
			Log.v("HandleSignIn stateChangeInProgress: " + stateChangeInProgress);

			//check if there is available network connection
			if (!VippieApplication.isInternetAvailable()) {
				Log.w("No internet connection");
				showErrorCode(503);
				return;
			}

			if (!stateChangeInProgress) {
				stateChangeInProgress = true;

				// The text is lower-cased before matching. Matching input keeps only the part
				// before the first @, so "Anna.B@Host" becomes "anna.b"; other input, such as text
				// with a space, becomes null.
				String sip = idInput.getText().toString().toLowerCase();

				if (sip.matches("(?:^[a-zA-Z0-9\\._]+$)|(?:^[a-zA-Z0-9\\\\._]+@[a-zA-Z0-9\\\\\\\\._]+$)")) {
					if (sip != null && sip.contains("@")) {
						sip = sip.substring(0, sip.indexOf("@"));
					}
				} else {
					sip = null;
				}


				String password = passwordInput.getText().toString();

				// A rejected ID shows a toast and clears the flag so that the user can try again.
				if (sip == null) {
					Log.w("User name not parsed as valid sip uri: "
							+ idInput.getText());
					Toast.makeText(this, R.string.login_invalid_yes_id,
							Toast.LENGTH_LONG).show();
					stateChangeInProgress = false;
				} else {
					
					String previousUser = VippieApplication.getSettings()
							.getUserName();
					// When a saved user exists and differs from the new one (a null previousUri
					// counts as different), a dialog asks whether to keep or delete the previous
					// data. The dialog's listeners receive the new ID and password, and this
					// method returns with the flag still set.
					if(!StringUtils.isEmpty(previousUser)){
						Uri currentUri = Uri.parse(sip);
						Uri previousUri = Uri.parse(previousUser);
						
						boolean areEqual = false;
						if (previousUri != null)
							areEqual = previousUri.equals(currentUri);
						
						Log.d(String.format("PreviousUri: %s CurrentUri: %s areEqual: %b", previousUri, currentUri, areEqual));
						if(!areEqual){
							
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(R.string.login_id_changed_title)
									.setMessage(getString(R.string.login_id_changed_message) + " " + "\"" + previousUser + "\"")
									.setPositiveButton(
											R.string.login_id_changed_keep_button,
											new SkipCredentialsClickListener(this, sip, password))
									.setNegativeButton(
											R.string.login_id_changed_delete_button,
											new SaveCredentialsClickListener(this, sip, password));

							Dialog dialog = builder.create();
							dialog.setOnDismissListener(new LoginDialogDismissListener(this));
							dialog.show();
							
							return;
						}
					}
				
					// Same user or no saved user: sign in without erasing history and without
					// resetting DeviceInfo.
					signIn(sip, password, false, false);
				}
			}
		} else if(v == signOutButton){
			Log.v("LoginActivity handle sign out, stateChangeInProgress: " + stateChangeInProgress);

			if (!stateChangeInProgress) {
				// Both auto-start flags and the remembered sign-in are cleared before the
				// application exits.
				VippieApplication.getSettings().getSettings().setBooleanSetting("settings_key_was_registered", false);
				VippieApplication.getSettings().setAutoStart(false);
				VippieApplication.setAutoReregister(false);
				
				// The flag is set before exitApplication and is not cleared here, so further
				// sign-out taps are ignored.
				stateChangeInProgress = true;
				VippieApplication.exitApplication();
			}
		} else if (v == signUpButton) {
			String url = getSignUpLink();
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(android.net.Uri.parse(url));
			startActivity(i);

		} else if (v == cancelButton) {
			Log.v("LoginActivity cancel signing in");
			// When the screen is leaving signing-in, setState also shows the last error if it is
			// 400 or more.
			stateChangeInProgress = false;
			setState(STATE_SIGN_IN);
		} else if (v.getId() == R.id.sign_in_skip) {
			// startMainActivity finishes this activity, but the method still goes on to start
			// registration.
			startMainActivity();
			registerAfterUnregister();
		}
	}

	private void showErrorCode(int code) {
		// Queued on the handler as a RegistrationErrorDialog runnable rather than shown during the
		// current call.
		handler.post(new RegistrationErrorDialog(this, code));
	}

	final void signIn(String sip, String password, boolean erasePrevious, boolean delayRegister) {
		
		LoginProgressTask task = new LoginProgressTask(this, sip, password);
		
		if(delayRegister){
			DeviceInfo.reset();
		}
		
		// History removal is added to the progress task before execute when erasePrevious is set.
		if(erasePrevious){
			task.addTask(new RemoveHistoryTask(this, getString(R.string.login_removing_history)));
		}
		
		task.execute();
	}

	/**
	 * Logs two messages, then only calls VippieApplication.registerSip.
	 */
	static void registerAfterUnregister() {
		Log.d("Unregistering before register");
		Log.d("Register triggered from login activity");
		VippieApplication.registerSip();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Transport (FIRST + 3) is added before quit (FIRST + 2), so it is listed above quit.
		menu.add(0, Menu.FIRST, 0, R.string.menu_send_logs);
		menu.add(0, Menu.FIRST + 1, 0, R.string.menu_show_guides);
		menu.add(0, Menu.FIRST + 3, 0, R.string.menu_transport);
		menu.add(0, Menu.FIRST + 2, 0, R.string.menu_quit);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			LogCollector.showCollectDialog(this);
			break;
		case Menu.FIRST + 1:
			Intent i = new Intent(this, WebGuideActivity.class);
			startActivity(i);
			break;
		case Menu.FIRST + 2:
			VippieApplication.exitApplication();
			break;
		case Menu.FIRST + 3:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The transport setting minus one, made positive, selects the checked row: 0 gives 1,
			// 1 gives 0, and 2 gives 1.
			int selectedItem = Math.abs(VippieApplication.getSettings().getTransport() - 1);
			builder.setTitle(R.string.menu_transport);
			builder.setSingleChoiceItems(R.array.transport, selectedItem, new TransportSelectListener(this));
			AlertDialog transportDlg = builder.create();
			transportDlg.show();

			break;
		case 999:
			Intent debugIntent = new Intent(this, SettingsDebugActivity.class);
			startActivity(debugIntent);
			break;
		}
		// The superclass call is made after every branch, including items not listed here.
		return super.onMenuItemSelected(featureId, item);
	}
		

	
}
