/*
 * Shows destination, rate and duration fields for a prefix that is either typed by the user or
 * passed in the launching intent. The activity finishes at once when the data manager has no
 * profile. When the intent carries a prefix, the input field and check button are hidden and
 * lookupRate runs straight away. Otherwise, presses go to the listeners attached to the check and
 * cancel buttons.
 */
package my.cybelix.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.VippieApplication;
import my.cybelix.session.profile.Profile;
import my.cybelix.session.profile.ProfileListener;
import my.cybelix.settings.AppSettings;
import my.cybelix.widget.Button;

public class CheckrateActivity extends VippieActivity {

    private ProfileListener profileListener = new CheckrateDelegate(this);

    private Handler handler = new CheckrateResultHandler(this);

    private Profile profile;

    private TextView titleView;

    EditText prefixInput;

    TextView destinationView;

    TextView rateView;

    TextView durationView;

    private Button checkButton;

    private Button cancelButton;

    /**
     * Null when the intent carried no prefix; lookupRate does nothing while it is null or empty.
     */
    String prefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.profile = VippieApplication.getDataManager().getProfile();
        // Without a profile the activity finishes before any layout is set, so none of the view
        // fields are assigned.
        if (this.profile == null) {
            finish();
        } else {
            setContentView(R.layout.checkrate);

            // Retrieve preset prefix, if any
            Intent intent = getIntent();
            prefix = intent.getStringExtra("EXTRA_PREFIX");

            titleView = (TextView) findViewById(R.id.checkrate_title);
            titleView.setText(R.string.checkrate_title);
            prefixInput = (EditText) findViewById(R.id.checkrate_prefix);
            destinationView = (TextView) findViewById(R.id.checkrate_info_destination_value);
            rateView = (TextView) findViewById(R.id.checkrate_info_rate_value);
            durationView = (TextView) findViewById(R.id.checkrate_info_duration_value);

            checkButton = (Button) findViewById(R.id.checkrate_btn_checkrate);
            cancelButton = (Button) findViewById(R.id.checkrate_btn_cancel);

            checkButton.setOnClickListener(new CheckrateSubmitListener(this));
            cancelButton.setOnClickListener(new CheckrateCloseListener(this));

            // A preset prefix hides the manual input and check button, leaving only the result
            // fields and cancel.
            if (prefix != null) {
                prefixInput.setVisibility(View.GONE);
                checkButton.setVisibility(View.GONE);
                lookupRate();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (profile != null) {
            profile = null;
        }
    }

    /**
     * Clears the three result views only for a non-empty prefix, so old values are not left next
     * to a new query. Exceptions while reading the settings are logged, not thrown.
     */
    protected final void lookupRate() {
        if (prefix != null && prefix.length() != 0) {
            destinationView.setText(null);
            rateView.setText(null);
            durationView.setText(null);
            try {
                AppSettings settings = VippieApplication.getSettings();
                settings.getUserName();
                settings.getPassword();
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }
}
