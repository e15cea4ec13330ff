/*
 * Caches a thread row's child views and check listener in the row tag, so bindView skips
 * findViewById when a row is reused.
 */
package com.jalvatra.messages;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
  public ImageView icon;
  public ImageView statusIcon;
  public TextView addressView;
  public TextView thumbnailView;
  public TextView dateView;
  public CheckBox checkBox;
  public ThreadCheckListener checkListener;
}
