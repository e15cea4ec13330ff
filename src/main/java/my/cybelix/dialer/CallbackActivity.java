/*
 * Screen for a callback between two numbers with a chosen connection type. onCreate needs the data
 * manager's Settings and finishes if there are none. Either number field can be filled from
 * ContactsActivity, with onActivityResult using the request code to pick the field. The bottom bar
 * is configured by this class through ControlBarConfig: getLayoutId and getButtonIds describe it,
 * bindBar takes its accept and end-call buttons, and onButtonUp handles their presses.
 * setCallInProgress switches which controls are enabled.
 */
package my.cybelix.dialer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.VippieApplication;
import my.cybelix.contacts.ContactsActivity;
import my.cybelix.contacts.ContactsMode;
import my.cybelix.session.settings.Settings;
import my.cybelix.session.settings.SettingsListener;
import my.cybelix.settings.AppSettings;
import my.cybelix.widget.BottomBar;
import my.cybelix.widget.Button;
import my.cybelix.widget.ControlBar;
import my.cybelix.widget.ControlBarConfig;
import my.cybelix.widget.GroupButton;

public class CallbackActivity extends VippieActivity implements ControlBarConfig {

  private Handler handler;
  private Settings callbackSession;
  private SettingsListener callbackListener;
  private EditText sourceNumberEdit;
  private EditText destNumberEdit;
  private Button acceptButton;
  private Button endCallButton;
  private Spinner connectionTypeSpinner;
  private Button sourceNumberButton;
  private Button destNumberButton;
  TextView statusText;
  private BottomBar bottomBar;

  /**
   * getButtonIds returns this shared array itself rather than a copy.
   */
  private static final int[] buttonIds = {
    R.id.btn_callback_accept, R.id.btn_callback_endcall };

  /**
   * Both helpers are created in the constructor with a reference to this activity, before onCreate
   * runs.
   */
  public CallbackActivity() {
    handler = new CallbackHandler(this);
    callbackListener = new CallbackListener(this);
  }

  /**
   * Opens ContactsActivity in phone-number pick mode; the request code passed here is what
   * onActivityResult uses to choose the field.
   */
  void pickPhoneNumber(final int requestCode) {
    Intent intent = new Intent(this, ContactsActivity.class);
    ContactsActivity.handleIntent(ContactsMode.PICK_PHONE_NUMBER, intent);
    startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    callbackSession = VippieApplication.getDataManager().getSettings();
    // Finishing here returns before any view is inflated, and onDestroy's null check covers this
    // case.
    if (callbackSession == null) {
      finish();
      return;
    }

    setContentView(R.layout.callback);
    setTitle(R.string.callback_title);

    statusText = (TextView) findViewById(R.id.callback_status_text);

    sourceNumberEdit = (EditText) findViewById(R.id.callback_edit_number_src);
    destNumberEdit = (EditText) findViewById(R.id.callback_edit_number_dst);

    sourceNumberButton = (Button) findViewById(R.id.callback_btn_number_src);
    destNumberButton = (Button) findViewById(R.id.callback_btn_number_dst);

    connectionTypeSpinner = (Spinner) findViewById(R.id.callback_type_select);
    ArrayAdapter adapter = ArrayAdapter.createFromResource(
      this,
      R.array.callback_connection_type_array, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    connectionTypeSpinner.setAdapter(adapter);

    bottomBar = (BottomBar) findViewById(R.id.callback_bottom_bar);
    // acceptButton and endCallButton are assigned only in bindBar, which receives the ControlBar.
    bottomBar.setConfig(this);

    sourceNumberButton.setOnClickListener(new CallbackFirstButtonListener(this));
    destNumberButton.setOnClickListener(new CallbackSecondButtonListener(this));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (callbackSession != null) {
      if (callbackSession.isEnabled()) {
        try {
          // While the settings report enabled, the UI thread waits 100 ms before the reference is
          // dropped; an interrupt is only logged.
          Thread.sleep(100);
        } catch (InterruptedException e) {
          Log.e(e);
        }
      }

      callbackSession = null;
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean consumed;
    switch (keyCode) {
      case android.view.KeyEvent.KEYCODE_CALL:
        // The Call key presses the accept button only when it is enabled, and the key is consumed
        // either way.
        if (acceptButton.isEnabled()) {
          acceptButton.performClick();
        }
        consumed = true;
        break;
      default:
        consumed = super.onKeyDown(keyCode, event);
        break;
    }
    return consumed;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Only RESULT_OK (-1) results are handled here: request code 1 fills the source field and 2
    // fills the destination field. Any other code or result goes to the superclass.
    if (resultCode == -1) {
      switch (requestCode) {
        case 1:
          setNumberFromResult(sourceNumberEdit, data);
          return;
        case 2:
          setNumberFromResult(destNumberEdit, data);
          return;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private static void setNumberFromResult(final EditText edit, final Intent data) {
    // The picked contact arrives as a Uri extra named "uri", and its address is written into the
    // field.
    Uri uri = (Uri) data.getParcelableExtra("uri");
    // When the result carries no contact, the field is left as it was and a warning is logged.
    if (uri != null) {
      edit.setText(uri.getAddress());
    } else {
      Log.w("No contact in activity result!");
    }
  }

  private void hideKeyboard(final EditText editText) {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  @Override
  public final void bindBar(final ControlBar controlBar) {
    acceptButton = (Button) controlBar.findViewById(R.id.btn_callback_accept);
    endCallButton = (Button) controlBar.findViewById(R.id.btn_callback_endcall);
    // End call starts disabled until a callback is started from accept.
    endCallButton.setEnabled(false);
  }

  @Override
  public final void onButtonUp(final GroupButton button) {
    switch (button.getId()) {
      case R.id.btn_callback_accept:
        // Passing false disables accept and every input, enables end call and hides the keyboard.
        // The status then shows "connecting".
        setCallInProgress(false);
        statusText.setText(R.string.callback_status_connecting);
        // Both numbers have their dashes removed, for example "555-01-23" becomes "5550123".
        String localNumber = stripDashes(sourceNumberEdit.getText().toString());
        String destNumber = stripDashes(destNumberEdit.getText().toString());
        AppSettings settings = VippieApplication.getSettings();
        String userNumber = settings.getUserName();
        String userPass = settings.getPassword();
        int connectionType = connectionTypeSpinner.getSelectedItemPosition();
        break;
      case R.id.btn_callback_endcall:
        // Passing true restores the idle controls, and setStatus(null) clears the status text
        // before a 100 ms pause on the UI thread.
        setCallInProgress(true);
        setStatus(null);
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          Log.e(e);
        }
        break;
    }
  }

  @Override
  public final int getLayoutId() {
    return R.layout.bottom_bar_callback;
  }

  @Override
  public final int[] getButtonIds() {
    return buttonIds;
  }

  private static String stripDashes(final String s) {
    // replaceAll treats "-" as a regex that matches only a literal dash; spaces and other
    // separators are kept.
    return s.replaceAll("-", "");
  }

  void setStatus(final String stringValue) {
    statusText.setText(stringValue);
  }

  /**
   * With true, accept, both picker buttons, the spinner and both fields are enabled and end call
   * is disabled. With false, it is the reverse, and the keyboard is hidden from both fields.
   */
  void setCallInProgress(final boolean value) {
    acceptButton.setEnabled(value);
    endCallButton.setEnabled(!value);
    if (!value) {
      hideKeyboard(sourceNumberEdit);
      hideKeyboard(destNumberEdit);
    }
    sourceNumberButton.setEnabled(value);
    destNumberButton.setEnabled(value);
    connectionTypeSpinner.setEnabled(value);
    sourceNumberEdit.setEnabled(value);
    destNumberEdit.setEnabled(value);
  }
}
