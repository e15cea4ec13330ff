/*
 * Status line that inflates dialer_status_bar into itself and shows a registration state and an
 * account.
 */
package my.cybelix.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.cybelix.R;

public class StatusBar extends LinearLayout {

    private TextView registerView;
    private TextView accountView;

    public StatusBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.dialer_status_bar, this);
    }

    @Override
    protected void onFinishInflate() {
        // The views are found here, not in the constructor; the setters throw NullPointerException
        // if this has not run.
        this.registerView = (TextView) findViewById(R.id.status_register);
        this.accountView = (TextView) findViewById(R.id.status_account);
    }

    public final void setRegister(final String state) {
        this.registerView.setText(state);
    }

    public final void setRegisterRes(final int stateRes) {
        // Takes a string resource id rather than text.
        this.registerView.setText(stateRes);
    }

    public final void setAccount(final String account) {
        this.accountView.setText(account);
    }
}
