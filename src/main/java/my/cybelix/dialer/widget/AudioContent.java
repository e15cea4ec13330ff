/*
 * Shows one audio call: the contact name and avatar, a ringing status line and a chronometer for
 * the call's duration. setCall stores the call and flags a contact lookup when it changes.
 * updateCallDisplay then derives colours, visibility and the timer base from the call's state,
 * doing the lookup at most once per change. setTickListener hooks a CallTimerListener onto the
 * chronometer. Views come from onFinishInflate and are dropped with the call on detach.
 */
package my.cybelix.dialer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.Call;
import com.jalvatra.util.Uri;

import java.util.Calendar;

import my.cybelix.R;
import my.cybelix.VippieApplication;

public class AudioContent extends CallingContent {
   Call call;
   private Contact contact;
   /**
    * Handed to loadPhoto as the photo callback; it is cancelled and set to null when the view
    * detaches.
    */
   private ImageLoadTask contactImageCallback = new ImageLoadTask(this, (byte)0);
   ImageView avatarView;
   private TextView nameView;
   /**
    * Stays true from a change of call until the next non-conference update has looked the contact
    * up, so the contact search and photo load run once per call rather than on every refresh.
    */
   private boolean pendingNameLookup;
   private TextView statusView;
   private Chronometer timerView;
   TimeListener tickListener;

   public AudioContent(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      this.call = null;
      this.avatarView = null;
      this.nameView = null;
      this.statusView = null;
      if(this.timerView != null) {
         this.timerView.stop();
      }

      this.timerView = null;
      this.contactImageCallback.cancel();
      this.contactImageCallback = null;

   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      // If any of these IDs is missing from the layout, its field stays null; updateCallDisplay
      // checks each view, but setTickListener uses timerView without a check.
      this.avatarView = (ImageView)this.findViewById(R.id.calling_image);
      this.timerView = (Chronometer)this.findViewById(R.id.calling_timer);
      this.nameView = (TextView)this.findViewById(R.id.calling_name);
      this.statusView = (TextView)this.findViewById(R.id.call_status);
   }

   @Override
   protected int getLayoutId() {
      return R.layout.calling_audio_view;
   }

   /**
    * Storing the same call again keeps the earlier lookup; a different call, null included, flags
    * a new one.
    */
   public final void setCall(Call call) {
      if(this.call != call) {
         this.pendingNameLookup = true;
      }

      this.call = call;
   }

   public final void setTickListener(TimeListener listener) {
      // Setting the same listener again changes nothing. A non-null listener installs a fresh
      // CallTimerListener on the chronometer and null removes it, so onFinishInflate must have run
      // first.
      if(this.tickListener != listener) {
         this.tickListener = listener;
         if(this.tickListener != null) {
            this.timerView.setOnChronometerTickListener(new CallTimerListener(this, (byte)0));
         } else {
            this.timerView.setOnChronometerTickListener(null);
         }
      }

   }

   /**
    * With no call it only forgets the contact. Otherwise the colour is chosen first, then the
    * timer and status are set by conference or state, and last the pending lookup fills the name
    * and avatar.
    */
   public final void updateCallDisplay() {
      Call currentCall = this.call;
      if(currentCall != null) {
         int color;
         // STATE_CONNECTED is coloured active or held depending on either side's hold, STATE_ENDED
         // ended, and any other state default.
         switch(currentCall.getState()) {
         case Call.STATE_CONNECTED:
            if(!currentCall.isOnHold() && !currentCall.isRemoteHold()) {
               color = this.getResources().getColor(R.color.calling_info_active);
            } else {
               color = this.getResources().getColor(R.color.calling_info_held);
            }
            break;
         case Call.STATE_ENDED:
            color = this.getResources().getColor(R.color.calling_info_ended);
            break;
         default:
            color = this.getResources().getColor(R.color.calling_info_default);
         }

         String name;
         long base;
         Bitmap photo;
         // A conference shows a fixed name and the placeholder image with the timer stopped and
         // hidden; the status line and text colours keep their earlier values, and the pending
         // lookup stays pending.
         if(currentCall.isConference()) {
            if(this.nameView != null) {
               this.nameView.setText(R.string.call_state_conference);
            }

            if(this.avatarView != null) {
               this.avatarView.setImageResource(R.drawable.calling_unknown_image);
            }

            if(this.timerView != null) {
               this.timerView.stop();
               this.timerView.setVisibility(View.GONE);
            }
         } else {
            switch(currentCall.getState()) {
            // STATE_CALLING shows the ringing status in place of the timer.
            case Call.STATE_CALLING:
               if(this.timerView != null) {
                  this.timerView.setVisibility(View.GONE);
               }

               if(this.statusView != null) {
                  this.statusView.setVisibility(View.VISIBLE);
                  this.statusView.setText(R.string.call_state_ringing);
               }
               break;
            // STATE_RINGING and any unlisted state hide both the timer and the status.
            case Call.STATE_RINGING:
            default:
               if(this.timerView != null) {
                  this.timerView.stop();
                  this.timerView.setVisibility(View.GONE);
               }

               if(this.statusView != null) {
                  this.statusView.setVisibility(View.GONE);
               }
               break;
            case Call.STATE_CONNECTED:
               // convert the wall-clock start time to the elapsed-realtime base of the chronometer
               base = Calendar.getInstance().getTimeInMillis() - SystemClock.elapsedRealtime();
               // Example: a wall clock of 1,000,000 ms and an elapsedRealtime of 400,000 ms give
               // an offset of 600,000; a start time of 990,000 then gives base 390,000, so the
               // chronometer reads 10 seconds.
               base = currentCall.getStartTime() - base;
               if(this.timerView != null) {
                  this.timerView.setBase(base);
                  this.timerView.start();
                  this.timerView.setVisibility(View.VISIBLE);
               }

               if(this.statusView != null) {
                  this.statusView.setVisibility(View.GONE);
               }
               break;
            case Call.STATE_ENDED:
               // The base is recomputed only for a call that was once connected; an ended call
               // that never connected keeps the chronometer's previous base.
               if(currentCall.wasConnected()) {
                  base = Calendar.getInstance().getTimeInMillis() - SystemClock.elapsedRealtime();
                  base = currentCall.getStartTime() - base;
                  if(this.timerView != null) {
                     this.timerView.setBase(base);
                  }
               }

               // Stopping freezes the shown time at the final duration while keeping it visible.
               if(this.timerView != null) {
                  this.timerView.stop();
                  this.timerView.setVisibility(View.VISIBLE);
               }

               if(this.statusView != null) {
                  this.statusView.setVisibility(View.GONE);
               }
            }

            // The state colour reaches only the name and the timer, never the status line.
            if(this.nameView != null) {
               this.nameView.setTextColor(color);
            }

            if(this.timerView != null) {
               this.timerView.setTextColor(color);
            }
         }

         if(this.pendingNameLookup && !currentCall.isConference()) {
            this.pendingNameLookup = false;
            Uri uri = currentCall.getRemoteUri();
            this.contact = VippieApplication.getContactsManager().findContactByUri(uri, true);
            // Only a found contact with getId() >= 0 supplies the name and photo; otherwise the
            // display address is shown, or the URI user part when the address is null.
            if(this.contact != null && this.contact.getId() >= 0L) {
               name = VippieApplication.getContactNameOrDefault(this.contact, uri.getDisplayAddress());
               if(this.nameView != null) {
                  this.nameView.setText(name);
               }

               photo = VippieApplication.getContactsManager().loadPhoto(this.contact, this.contactImageCallback);
               if(this.avatarView != null) {
                  if(photo != null) {
                     this.avatarView.setImageBitmap(photo);
                  } else {
                     this.avatarView.setImageResource(R.drawable.calling_unknown_image);
                  }
               }
            } else {
               name = currentCall.getRemoteUri().getDisplayAddress();
               String displayName = name;
               if(name == null) {
                  displayName = currentCall.getRemoteUri().getUser();
               }

               if(this.nameView != null) {
                  this.nameView.setText(displayName);
               }

               if(this.avatarView != null) {
                  this.avatarView.setImageResource(R.drawable.calling_unknown_image);
               }
            }
         }
      } else {
         // With no call the views keep whatever they last showed; only the contact is forgotten.
         this.contact = null;
      }

   }
}
