/*
 * Keeps two-way links between pairs of URIs. The pairs are stored in SharedPreferences named after
 * this class and mirrored in an in-memory map that holds each pair under both of its URIs. After
 * register, new pairs arrive as my.cybelix.URI_BINDING broadcasts through UriBindingReceiver, and
 * storeBinding persists them and notifies observers. findPair loads the stored pairs lazily on its
 * first miss. findPair and storeBinding are synchronized on the manager, which also serializes the
 * loading.
 */
package my.cybelix.contacts;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.jalvatra.contacts.ContactLinks;
import com.jalvatra.contacts.ContactObserver;
import com.jalvatra.contacts.UriPair;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import my.cybelix.sip.TelUri;

public class UriBindingManager implements ContactLinks {
   private static final String TAG = UriBindingManager.class.getName();
   private final HashMap bindings;
   /**
    * Set once loadBindings has run, so the stored pairs are read at most once per manager.
    */
   private boolean bindingsLoaded;
   private Context context;
   private final UriBindingReceiver receiver;
   /**
    * Copy-on-write, so notifyListeners iterates over a snapshot and an observer may add or remove
    * itself during its callback.
    */
   private final CopyOnWriteArraySet listeners;

   public UriBindingManager(Context context) {
      this.bindings = new HashMap();
      this.receiver = new UriBindingReceiver(this, (byte)0);
      this.listeners = new CopyOnWriteArraySet();
      this.context = context;
   }

   public final void register() {
      IntentFilter filter = new IntentFilter("my.cybelix.URI_BINDING");

      try {
         // On API 33 and later the receiver is registered as not exported, so broadcasts from
         // other apps do not reach it. A registration failure is only logged.
         if(Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
         } else {
            this.context.registerReceiver(this.receiver, filter);
         }
      } catch (Exception e) {
         Log.w("UriBindingManager error register receiver: " + e);
      }
   }

   public final void unregister() {
      try {
         // unregisterReceiver throws when the receiver is not registered; this failure, like any
         // other here, is only logged.
         this.context.unregisterReceiver(this.receiver);
      } catch (Exception e) {
         Log.w("UriBindingManager error unregister receiver: " + e);
      }
   }

   @Override
   public final synchronized UriPair findPair(Uri uri) {
      UriPair pair = null;
      int index = 0;
      int count;
      if(uri != null) {
         Uri[] candidates = new Uri[]{uri};
         String number;
         if("tel".equals(uri.getScheme())) {
            number = ((TelUri)uri).getUser();
            // Also look the number up with the "+6" prefix toggled
            String alternative;
            // For example, "+60123456" is also tried as "0123456", and "0123456" as "+60123456".
            // For "00123456" or any other form, alternative equals number, so no second candidate
            // is added.
            if(number.startsWith("+6")) {
               alternative = number.substring(2);
            } else if(number.startsWith("0") && !number.startsWith("00")) {
               alternative = "+6" + number;
            } else {
               alternative = number;
            }

            if(!number.equals(alternative)) {
               candidates = new Uri[]{uri, new TelUri(alternative)};
            }
         }

         count = candidates.length;

         while(index < count) {
            Uri candidate = candidates[index];
            // The original URI is tried before the alternative. A miss triggers loadBindings and
            // one retry; after the first load, loadBindings does nothing, so later misses cost
            // only a second map lookup. The result is null when uri is null or no candidate has a
            // pair.
            pair = (UriPair)this.bindings.get(candidate);
            if(pair == null) {
               this.loadBindings();
               pair = (UriPair)this.bindings.get(candidate);
            }

            if(pair != null) {
               return pair;
            }

            ++index;
         }
      }

      return pair;
   }

   /**
    * Registering the pair under both URIs lets findPair resolve it from either side.
    */
   private void addBinding(UriPair pair) {
      this.bindings.put(pair.getFrom(), pair);
      this.bindings.put(pair.getTo(), pair);
   }

   @Override
   public final void addObserver(ContactObserver observer) {
      this.listeners.add(observer);
   }

   @Override
   public final void removeObserver(ContactObserver observer) {
      this.listeners.remove(observer);
   }

   /**
    * Updates the map first, then persists the to URI's string under the from URI's string. The
    * write and the observer notification happen only when the stored value for that key is missing
    * or different, so repeating a binding is silent. Observers run while the manager's lock is
    * still held.
    */
   final synchronized void storeBinding(Uri from, Uri to) {
      UriPair pair = new UriPair(from, to);
      Log.v("UriBindingManager adding binding: " + pair);
      this.addBinding(pair);
      SharedPreferences preferences = this.getPreferences();
      String key = pair.getFrom().getUriString();
      String value = pair.getTo().getUriString();
      String stored = preferences.getString(key, (String)null);
      boolean changed;
      if(stored != null && stored.equals(value)) {
         changed = false;
      } else {
         SharedPreferences.Editor editor = preferences.edit();
         editor.putString(key, value);
         editor.commit();
         Log.v("UriBindingManager stored binding: " + pair);
         changed = true;
      }

      if(changed) {
         this.notifyListeners();
      }

   }

   private void notifyListeners() {
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         ((ContactObserver)iterator.next()).onChanged();
      }

   }

   private SharedPreferences getPreferences() {
      return this.context.getSharedPreferences(TAG, 0);
   }

   /**
    * The flag is set before reading, so loading runs at most once even if it fails part way. Each
    * entry's key and value are parsed as the from and to URIs, which relies on every entry being a
    * string, as storeBinding writes them.
    */
   private void loadBindings() {
      if(!this.bindingsLoaded) {
         this.bindingsLoaded = true;
         Log.v("UriBindingManager loading bindings from storage...");
         long startTime = System.currentTimeMillis();
         SharedPreferences preferences = this.getPreferences();
         Iterator iterator = preferences.getAll().keySet().iterator();

         while(iterator.hasNext()) {
            String key = (String)iterator.next();
            String value = (String)preferences.getAll().get(key);
            Uri from = Uri.parse(key);
            Uri to = Uri.parse(value);
            this.addBinding(new UriPair(from, to));
         }

         Log.v(String.format("UriBindingManager loaded bindings from storage (%d ms)", new Object[]{Long.valueOf(System.currentTimeMillis() - startTime)}));
      }

   }
}
