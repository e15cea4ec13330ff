/*
 * Abstract row model for the contacts list. Each item supplies its title, builds or rebinds its
 * row view, filters itself against a query string and exposes its click and long-click listeners.
 */
package my.cybelix.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ContactItem {
   public abstract String getTitle();

   public abstract View getView(Context context, LayoutInflater inflater, View view, int position);

   public abstract boolean applyFilter(String filter);

   public abstract ItemClickListener getClickListener();

   public abstract ContextMenuListener getLongClickListener();
}
