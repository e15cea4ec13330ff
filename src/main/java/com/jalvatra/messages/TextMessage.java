/*
 * Holds one message's id, type, address, body and date, plus an int of flag bits read through
 * accessors. Bit 1 gives the direction, bit 2 the read state and bit 4 the sent state.
 */
package com.jalvatra.messages;

import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.util.Date;

public class TextMessage {
  
  private long id;
  private int type;
  private Uri address;
  private String body;
  private Date date;
  private int flags;
  
  protected TextMessage(long id, int type, Uri address, String body, Date date, int flags) {
    this.id = id;
    this.type = type;
    this.address = address;
    this.body = body;
    this.date = date;
    this.flags = flags;
  }
  
  public final long getId() {
    return this.id;
  }
  
  public final void setId(long id) {
    this.id = id;
  }
  
  public final int getType() {
    return this.type;
  }
  
  public final Uri getAddress() {
    return this.address;
  }
  
  public final String getBody() {
    return this.body;
  }
  
  public final Date getDate() {
    return this.date;
  }
  
  public final void setDate(Date date) {
    this.date = date;
  }
  
  public final int getFlags() {
    return this.flags;
  }
  
  public final boolean isRead() {
    return (flags & 2) != 0;
  }
  
  public final void markRead() {
    // Marking as read is one-way; no method here clears bit 2.
    flags |= 2;
  }
  
  public final boolean isSent() {
    return (flags & 4) != 0;
  }
  
  public final void setSent(boolean sent) {
    if (sent) {
      flags |= 4;
    } else {
      flags &= ~4;
    }
  }
  
  public final int getDirection() {
    // Returns 1 when bit 1 is set, else 0; MessagesThread treats direction 0 with the read bit
    // clear as unread.
    return (flags & 1) != 0? 1 : 0;
  }
  
  @Override
  public String toString() {
    return String.format("id: %d address: %s isRead: %b isSent: %b", new Object[] { new Long(id), address, new Boolean(isRead()), new Boolean(isSent()) });
  }
  
  public final String getConfirmationId() {
    String s;
    // A positive id is used as is. A zero or negative id falls back to the body's hashCode, so two
    // such messages with identical bodies get the same confirmation id.
    if (id > 0) {
      s = String.valueOf(id);
    } else {
      // no positive id: derive one from the message body
      Log.w("Confirmation id calculated from message body");
      s = String.valueOf(body.hashCode());
    }
    
    return s;
  }
}
