/*
 * Turns a URI binding broadcast into a stored binding. EXTRA_URI must be a string array whose
 * first two entries are the from and to URIs, and these are passed to
 * UriBindingManager.storeBinding. A missing or one-element array, or any other exception, is
 * logged and the broadcast is dropped.
 */
package my.cybelix.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

final class UriBindingReceiver extends BroadcastReceiver {
   final UriBindingManager manager;

   private UriBindingReceiver(UriBindingManager manager) {
      this.manager = manager;
   }

   UriBindingReceiver(UriBindingManager manager, byte unused) {
      this(manager);
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      try {
         String[] uris = intent.getStringArrayExtra("EXTRA_URI");
         Uri from = Uri.parse(uris[0]);
         Uri to = Uri.parse(uris[1]);
         Log.d(String.format("UriBindingManager received uri binding: %s<->%s", new Object[]{from, to}));
         this.manager.storeBinding(from, to);
      } catch (Exception e) {
         Log.e("UriBindingManager error onReceive: " + e);
      }

   }
}
