package my.cybelix.messages;

import com.jalvatra.messages.TextMessage;
import com.jalvatra.util.Log;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.CpimMessageBuilder;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Uri;

import java.util.Calendar;

import my.cybelix.VippieApplication;

/**
 * Sender of the messages to chosen addressee. Message is added to message store and sent if user is logged to network.
 * In case of network not present message is just added to message store and the failure is reported.
 */
public final class MessageSender implements ResolveListener {

	MessagesActivity activity;

	/**
	 * Resends a message of MessagesActivity that failed: the failed copy is deleted and its body is
	 * sent again to the same address as a new message, so failures are reported to the activity.
	 */
	MessageSender(MessagesActivity activity) {
		this.activity = activity;
	}

	public final void send(TextMessage message) {
		Log.d("MessageSender resending message: " + message);
		VippieApplication.getMessagesManager().deleteMessage(message.getType(), message.getId());

		MessageSender sender = new MessageSender(message.getAddress());
		sender.setListener(new SendFailureListener(this.activity));
		sender.sendText(message.getBody());
	}

    private Uri[] recipients;
    private String text;
    private SendStatusListener listener;
    private final UriDispatcher queue = new UriDispatcher();

    public MessageSender(Uri addr)
    {
    	recipients = new Uri[] {addr};
    }

    /**
     * Constructor.
     * 
     * @param recipients addresses to send to.
     */
    public MessageSender(Uri[] recipients)
    {
        this.recipients = recipients;
    }

    public final void setListener(SendStatusListener listener)
    {
        this.listener = listener;
    }

    public final synchronized void sendText(String text)
    {
        this.text = text;
        for (Uri addr : recipients) {
			queue.dispatch(addr, this);
		}
    }

    /**
     * Called after message recipient address has been resolved successfully. The message is stored and sent if logged
     * to network. Otherwise it is only stored and the failure is reported.
     * @param addr resolved address.
     */
	@Override
	public void onResolved(Uri addr) {
        TextMessage messageData = createRecord(addr, text);
        if (messageData != null)
        {
            boolean appCanSend = VippieApplication.getSipManager().isRegistered();
            if (appCanSend)
            {
                Log.v(String.format("Sending message to: %s", addr.getUriString()));
                try
                {
                    boolean sendSuccess = deliver(addr, text, messageData.getConfirmationId());
                    Log.v(String.format("SIP message sent: %b", sendSuccess));
                    if (messageData != null)
                    {
                        messageData.getConfirmationId();
                    }
                    if (!sendSuccess)
                    {
                        VippieApplication.getMessagesManager().confirmSent(messageData.getConfirmationId(), false);
                        reportFailure(addr);
                    }
                }
                catch (Exception ex)
                {
                    Log.w("Error while sending message: " + ex);
                    VippieApplication.getMessagesManager().confirmSent(messageData.getConfirmationId(), false);
                    reportFailure(addr);
                }
            }
            else
            {
                MessageStore messageStore = VippieApplication.getMessagesManager();
                messageData.getAddress().getUri();
                messageStore.confirmSent(messageData.getConfirmationId(), false);
                if (messageData != null)
                {
                    messageData.getConfirmationId();
                }
                reportFailure(addr);
            }
        }
	}

	private void reportFailure(Uri addr) {
		if (listener != null)
			listener.onStatusChanged(1, addr);
	}

	/**
     * Saves new (not sent yet) message to message store.
     * @param addr message recipient.
     * @param text message content.
     *
     * @return saved message, or null if it could not be saved.
     */
    private static TextMessage createRecord(Uri addr, String text)
    {
        TextMessage result;
        try
        {
            MessageStore messageStore = VippieApplication.getMessagesManager();
            TextMessage message;
            {
                message = NewMessage.createTypedMessage(0, addr, text, Calendar.getInstance().getTime());
                message.setSent(false);
            }

            messageStore.storeMessage(message, true);
            result = message;
        }
        catch (Exception ex)
        {
            Log.w(ex);
            result = null;
        }
        return result;
    }

    /**
     * Delivers provided text to provided contact. If text is null or empty operation results with failure.
     *
     * @param uri to send generated message to.
     * @param text to set in message.
     * @param id confirmation identifier of the stored message.
     *
     * @return result of operation. True - operation succeeded. False - operation failed.
     */
    protected static boolean deliver(Uri uri, String text, String id)
    {
        boolean result;
        if (text == null || text.trim().equals(""))
        {
            result = false;
        }
        else
        {
            SipMessage message;
            if (VippieApplication.getSettings().getMessageFormat() == 1)
            {
                Log.d("Send message format: Message/CPIM");
                SipUri from=null;
                 SipAccount accountInfo = VippieApplication.getSipManager().getAccount();

                    if (accountInfo != null) {
                    	from=new SipUri(accountInfo.user, accountInfo.domain, accountInfo.port, "");
                      }
              SipMessage messageModel = new CpimMessageBuilder().build(uri, from, Calendar.getInstance().getTime(), text);


                message = messageModel;
            }
            else
            {
                Log.d("Send message format: Text/Plain");
                message = new SipMessage("text/plain", uri, null, text);
            }
            boolean outcome = VippieApplication.getSipManager().getMessagesManager().sendMessage(message, id);
            result = outcome;
        }
        return result;
    }

    @Override
	public void onUnresolved(Uri uri) {
        Log.e("MessagesActivity - unresolved address: " + uri);
	}
}
