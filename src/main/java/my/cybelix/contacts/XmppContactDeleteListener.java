/*
 * Handles the confirmed delete of an XMPP contact from XmppContactMenuHandler: it asks
 * VippieApplication for the XMPP service and turns a failure into user feedback. handler and
 * contact are package-visible fields set once in the constructor.
 */
package my.cybelix.contacts;

import android.content.DialogInterface;

import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.service.xmpp.XmppContact;
import my.cybelix.service.xmpp.XmppException;

final class XmppContactDeleteListener implements DialogInterface.OnClickListener
{
    final XmppContactMenuHandler handler;
    final XmppContact contact;

    XmppContactDeleteListener(final XmppContactMenuHandler handler, XmppContact contact)
    {
        this.handler = handler;
        this.contact = contact;
    }

    @Override
    public final void onClick(final DialogInterface clickDialogInterface, int which)
    {
        try
        {
            VippieApplication.getXmppService();
        }
        catch (Exception exception)
        {
            // An XmppException is logged as a warning and shown as a toast, and its error code
            // chooses between the not-registered message and the general delete error. Any other
            // exception is only logged as an error, with no toast.
            if (exception instanceof XmppException)
            {
                Log.w(exception);
                int errorCode = ((XmppException) exception).getErrorCode().getCode();
                // error code 7: the XMPP account is not registered
                if (errorCode == 7)
                {
                    this.handler.activity.showToast(R.string.xmpp_not_registered_error);
                }
                else
                {
                    this.handler.activity.showToast(R.string.contact_delete_error);
                }
            }
            else
            {
                Log.e(exception);
            }
        }
    }
}
