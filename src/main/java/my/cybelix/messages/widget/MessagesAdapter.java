package my.cybelix.messages.widget;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.TextMessage;
import com.jalvatra.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import my.cybelix.R;
import my.cybelix.VippieApplication;

/**
 * List adapter that holds the messages of a conversation and produces a list row for
 * each of them. Two layouts are used: one for incoming messages and another for
 * outgoing messages, chosen by the direction of each message. Both share common fields
 * such as message body and time stamp, which are referenced through a view holder.
 */
public final class MessagesAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List messages;
    private Contact contact;
    /**
     * Each adapter has its own formats and uses them only from getView. "hh:mm a" is 12-hour time,
     * so 15:07 renders as "03:07 PM".
     */
    private final DateFormat dayFormat = new SimpleDateFormat("MMM dd, yyyy");
    private final DateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    public MessagesAdapter(Context ctx) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
    }
    
    //////////////// android.widget.ListAdapter impl
    
    public final int getCount() {
    	// With no messages set, the list is empty and getItem returns null.
    	return messages != null ? messages.size() : 0;
    }
    
    public final Object getItem(int position) {
    	return messages != null ? messages.get(position) : null;
    }
    
    public final long getItemId(int position) {
    	return position;
    }

    /**
     * Type 0 is incoming and 1 is any other direction. This must stay in step with the layout
     * choice in getView, so a recycled row always has the matching layout. Values must stay below
     * getViewTypeCount.
     */
    public final int getItemViewType(int position) {
        TextMessage message = (TextMessage)this.getItem(position);
        int result = 0;
        if (message != null) {
        	// Direction 0 is incoming.
        	result = message.getDirection() == 0 ? 0 : 1;
        }
    	return result;    	
    }
    
    public final int getViewTypeCount() {
    	return 2;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflate the appropriate layout based on the direction of this message.
        	int layoutResource = R.layout.messages_list_row;
        	TextMessage message = (TextMessage)this.getItem(position);
        	if (message != null) {
        		layoutResource = message.getDirection() == 0 ?
        				R.layout.messages_incoming_list_row :
        				R.layout.messages_outgoing_list_row;
        	}
            convertView = this.inflater.inflate(layoutResource, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.messages_list_row_icon);
            holder.address = (TextView) convertView.findViewById(R.id.messages_list_row_address);
            holder.text = (TextView) convertView.findViewById(R.id.messages_list_row_text);
            holder.date = (TextView) convertView.findViewById(R.id.messages_list_row_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getView is called only for positions below getCount, so messages is set here.
        TextMessage msg = (TextMessage) this.getItem(position);

        // Set contact icon.
        ImageView iconView = holder.icon;
        if (iconView != null) {
            iconView.setImageResource(R.drawable.ic_list_contact);
        }

        // Set address or contact name.
        TextView addressView = holder.address;
        if (addressView != null) {
            String address = null;
            // Incoming messages of type 1 show the raw URI instead of a contact name. A direction
            // other than 0 or 1 leaves the address null, which shows as empty text.
            switch (msg.getDirection()) {
            case 0: // incoming
            	if (msg.getType() == 1) {
            		address = msg.getAddress().getUri();
            		
            	} else {
            		address = VippieApplication.getContactNameOrDefault(this.contact, msg.getAddress().getDisplayAddress());
            	}
            	break;
            case 1: // outgoing
            	address = this.context.getString(R.string.messages_me);
            	break;
            }
            addressView.setText(address);
        }
        
        // Set message body text.
        TextView textView = holder.text;
        // The text and date views are required in both row layouts; unlike icon and address, they
        // are not null-checked.
        textView.setText(msg.getBody());

        TextView dateView = holder.date;
        String dateString;
        // An outgoing message that is not sent shows "sending" while the manager reports it in
        // progress. After that, type 0 shows the send error and other types show nothing.
        if(msg.getDirection()!=0 && !msg.isSent()){
        	if(VippieApplication.getMessagesManager().isPending(msg)){
        		dateString = this.context.getResources().getString(R.string.messages_sending);
        		
        	}else{	        	
	        	switch(msg.getType()){
	        	case 0:
	        		dateString = this.context.getResources().getString(R.string.send_error);
	        		break;
		    	default:
		    		dateString = "";
	        	}
        	}
        }else{        
        	Date messageDate = msg.getDate();
        	Date today = Calendar.getInstance().getTime();
        
        	// The deprecated Date getters compare local year, month and day. A message from today
        	// gets the today label plus the time; older ones get the day plus the time.
        	if(messageDate.getYear()==today.getYear()&&
        			messageDate.getMonth()==today.getMonth()&&
        			messageDate.getDate()==today.getDate()){
        		dateString = this.context.getString(R.string.date_today) + " " +
        			this.timeFormat.format(messageDate);
        	}else{
        		dateString = this.dayFormat.format(messageDate) + " " +
    			this.timeFormat.format(messageDate);
        	}
        }
        dateView.setText(dateString);
        
        return convertView;
    }
    
    //////////////// extra public methods
    
    /**
     * Sets the collection of messages to display.
     * Note: this method must be called by the GUI thread.
     * @param messages Set of messages to be bound to this adapter.
     */
    public final void setMessages(Vector messages) {
    	// The Vector is kept by reference, so later changes by the caller show through. This does
    	// not call notifyDataSetChanged.
    	checkMainThread();
        this.messages = messages;
    }
    
    /**
     * Set the contact that this conversation is associated with.
     */
    public final void setContact(Contact contact) {
    	this.contact = contact;
    }

    /*
     * Replaces the entry that has the same ID as the supplied message with the
     * supplied message object.
     */
    public final void updateMessage(TextMessage message) {
    	// Only the first entry with a matching ID is replaced. No change is notified, and nothing
    	// happens when no messages are set.
    	checkMainThread();
        if (this.messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                TextMessage m = (TextMessage) this.messages.get(i);
                if (m.getId() == message.getId()) {
                    this.messages.set(i, message);
                    Log.v("MessagesListAdapter message updated: " + message.getId());
                    return;
                }
            }
            Log.w("MessagesListAdapter no message found to update");
        }
    }

    
    ///////////// internal methods
    
    private static void checkMainThread() {
    	// Compares the main looper's thread with the caller's thread. Any other thread gets an
    	// IllegalStateException.
    	if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
    		throw new IllegalStateException("Access from non-main thread!");
    	}
    }
    
}
