/*
 * Forwards checkbox changes to a ThreadSelection as selection changes of one MessagesThread. bind
 * must run before any change event, and MessagesThread.bindView rebinds it on each row reuse.
 */
package com.jalvatra.messages;

import android.widget.CompoundButton;

import my.cybelix.messages.widget.ThreadSelection;

final class ThreadCheckListener implements CompoundButton.OnCheckedChangeListener {
  private MessagesThread thread;
  private ThreadSelection listener;
  
  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked) {
    this.listener.setSelected(this.thread, checked);
  }
  
  public final void bind(MessagesThread thread, ThreadSelection listener) {
    this.thread = thread;
    this.listener = listener;
  }
}
