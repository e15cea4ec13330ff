/*
 * Represents a message thread as a list row. It keeps the messages for one address, a display
 * mode, and the calendar day of the last message. bindView fills a recycled row whose child views
 * are cached in a ViewHolder, and checkbox changes reach the ThreadSelection through a
 * ThreadCheckListener. An optional tag may carry a Contact for the row's name and photo in mode 0.
 */
package com.jalvatra.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Uri;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.messages.widget.RowRenderer;
import my.cybelix.messages.widget.ThreadSelection;
import my.cybelix.util.ImageCallback;

public class MessagesThread implements RowRenderer {
  private Object tag;
  private Uri address;
  private Vector messages;
  private Date lastDate;
  private final DateFormat dayFormat = new SimpleDateFormat("MM-dd");
  private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
  private int mode;
  
  public MessagesThread(Vector messages, int mode) {
    this(null, messages, mode);
  }
  
  /**
   * When address is null it is taken from the first message. A null or empty list sets address to
   * null even if one was given, and leaves lastDate null.
   */
  public MessagesThread(Uri address, Vector messages, int mode) {
    this.messages = messages;
    this.mode = mode;
    this.address = address;
    if(messages != null && messages.size() > 0) {
      if (address == null) {
        this.address = ((TextMessage)messages.get(0)).getAddress();
      }
      
      TextMessage last = null;
      if (this.messages != null) {
        last = (TextMessage) this.messages.get(this.messages.size() - 1);
      }
      
      Date date = null;
      if(last != null) {
        Date lastMessageDate = last.getDate();
        // Drops the time of day using the local-time Date getters, so a last message sent at 14:37
        // gives 00:00 of that same day.
        date = new Date(lastMessageDate.getYear(), lastMessageDate.getMonth(), lastMessageDate.getDate());
      }
      lastDate = date;
    }
    else {
      this.address = null;
    }
  }

  @Override
  public String toString() {
    return String.format("MessagesThread address:"+this.address);
  }

  @Override
  public boolean equals(Object o) {
    // Threads are equal when their addresses are equal, whatever their mode or messages; hashCode
    // hashes that same address to stay consistent with this.
    return o == this? true : (o instanceof MessagesThread)? ((MessagesThread)o).address.equals(address) : false;
  }
  
  @Override
  public int hashCode() {
    return address.hashCode();
  }
  
  public final Date getLastDate() {
    return lastDate;
  }
  
  public final Uri getAddress() {
    return this.address;
  }
  
  public final int getMode() {
    return this.mode;
  }
  
  public final void setTag(Object tag) {
    this.tag = tag;
  }
  
  private boolean hasUnread() {
    if (this.messages != null) {
      // scan from both ends towards the middle for an unread incoming message
      for(int i = 0, last = messages.size() - 1; i <= last; i++, last--) {
        final TextMessage front = (TextMessage)messages.get(i);
        // Direction 0 with the read bit clear counts as unread. With five messages the checks run
        // on indices 0 and 4, then 1 and 3, then 2 twice, stopping at the first hit.
        if(front.getDirection() == 0 && !front.isRead()) {
          return true;
        }
        final TextMessage back = (TextMessage)messages.get(last);
        if(back.getDirection() == 0 && !back.isRead()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public final View bindView(Context context, View row, LayoutInflater inflater, ImageCallback cb, ThreadSelection selection) {
    ViewHolder holder;
    // A new row is inflated once and its views are cached in a ViewHolder stored as the row tag; a
    // reused row gets its holder back from that tag.
    if (row == null) {
      row = inflater.inflate(R.layout.messages_threads_list_row, null);
      holder = new ViewHolder();
      holder.icon = (ImageView)row.findViewById(R.id.messages_threads_list_row_icon);
      holder.statusIcon = (ImageView)row.findViewById(R.id.contacts_row_status_icon);
      holder.addressView = (TextView)row.findViewById(R.id.messages_threads_list_row_address);
      holder.thumbnailView = (TextView)row.findViewById(R.id.messages_threads_list_row_thumbnail);
      holder.dateView = (TextView)row.findViewById(R.id.messages_threads_list_row_date);
      holder.checkBox = (CheckBox)row.findViewById(R.id.messages_threads_list_row_checked);
      holder.checkListener = new ThreadCheckListener();
      row.setTag(holder);
    }
    else {
      holder = (ViewHolder)row.getTag();
    }

    // The listener is rebound before setChecked so that a change event fired by setChecked updates
    // this thread rather than the one the row showed before.
    holder.checkListener.bind(this, selection);
    if (holder.checkBox != null) {
      if (selection.isAllSelected()) {
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(selection.isSelected(this));
        holder.checkBox.setOnCheckedChangeListener(holder.checkListener);
      } else {
        holder.checkBox.setVisibility(View.GONE);
      }
    }

    TextView tv = holder.addressView;
    final String name;
    // Mode 0 prefers the tagged Contact's name, falling back to the display address; every other
    // mode shows the display address.
    switch (mode) {
    case 0: {
      Object o = this.tag;
      String n = (o instanceof Contact)? VippieApplication.getContactNameOrDefault((Contact)o, address.getDisplayAddress()) : address.getDisplayAddress();
      name = n;
      break;
    }
    case 1: {
      name = address.getDisplayAddress();
      break;
    }
    default: {
      name = address.getDisplayAddress();
    }
    }
    // Shows the name followed by the message count, so three messages give "name (3)"; a null list
    // counts as 0.
    tv.setText(new StringBuilder().append(name).append(" (").append(messages != null? messages.size() : 0).append(")").toString());
    
    ImageView icon = holder.icon;
    switch (mode) {
      case 0: {
        Bitmap bmp = null;
        Object o = this.tag;
        // With no ImageCallback no contact is resolved and the default icon is used. Otherwise the
        // tagged Contact wins over a lookup by address, and a null photo also falls back to the
        // default.
        Contact c = (cb == null)? null : (o instanceof Contact)? (Contact)o : VippieApplication.getContactsManager().findContactByUri(address, true);
        if (c != null && (bmp = VippieApplication.getContactsManager().loadPhoto(c, cb)) != null) {
    		  icon.setImageBitmap(bmp);
    		} else {
          icon.setImageResource(R.drawable.ic_list_contact);
    		}
    		break;
      }
      default: {
        break;
      }
    }
    
    ImageView statusIcon = holder.statusIcon;
    statusIcon.setVisibility(View.GONE);
    TextView thumbnailView = holder.thumbnailView;
    thumbnailView.setVisibility(View.GONE);

    TextView dateView = holder.dateView;
    dateView.setVisibility(View.GONE);
    // Both branches set colour and typeface, so a reused row does not keep the bold style of a
    // previous unread thread.
    if (hasUnread()) {
      holder.addressView.setTextColor(context.getResources().getColor(R.color.unread_thread_color));
      holder.addressView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    } else {
      holder.addressView.setTextColor(context.getResources().getColor(R.color.white));
      holder.addressView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    return row;
  }

  /**
   * Sets the read bit on every message, after which hasUnread returns false; the message list must
   * not be null.
   */
  public final void markAllRead() {
    for (Iterator it = messages.iterator(); it.hasNext();) {
      ((TextMessage)it.next()).markRead();
    }
  }
}
