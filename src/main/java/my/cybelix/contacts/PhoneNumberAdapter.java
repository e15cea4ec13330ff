/*
 * Lists a contact's addresses as rows, each with a type label, the address text, and call and SMS
 * buttons. getView inflates a row only when no recycled view is given and caches its subviews in a
 * NumberRowHolder stored as the view's tag. A recycled row gets the new address rebound through
 * that holder. Button clicks go, by way of the holder, to the NumberActionCallback given to
 * setActionListener.
 */
package my.cybelix.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import com.jalvatra.contacts.ContactAddress;

import my.cybelix.R;
import my.cybelix.VippieApplication;

final class PhoneNumberAdapter extends BaseAdapter {
   private LayoutInflater inflater;
   private List items;
   private NumberActionCallback listener;
   private Context context;

   public PhoneNumberAdapter(Context context, List items) {
      this.items = items;
      this.inflater = LayoutInflater.from(context);
      this.context = context;
   }

   /**
    * Only rows inflated after this call receive the listener. Recycled rows keep the listener
    * their holder got at inflation, and a holder whose listener is null ignores clicks.
    */
   public final void setActionListener(NumberActionCallback listener) {
      this.listener = listener;
   }

   @Override
   public final int getCount() {
      return this.items.size();
   }

   @Override
   public final Object getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public final long getItemId(int position) {
      return (long)position;
   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      ContactAddress item = (ContactAddress)this.getItem(position);
      NumberRowHolder holder;
      if(view == null) {
         view = this.inflater.inflate(R.layout.contact_info_number_row, (ViewGroup)null);
         holder = new NumberRowHolder((byte)0);
         holder.typeView = (TextView)view.findViewById(R.id.contacts_info_numbers_type);
         holder.numberView = (TextView)view.findViewById(R.id.contacts_info_numbers_number);
         holder.extraView = (TextView)view.findViewById(R.id.contacts_info_additional_info);
         holder.callButton = (Button)view.findViewById(R.id.contacts_info_call_button);
         // Type 7 rows, labelled with the XMPP string below, get a disabled call button. The check
         // is repeated for recycled rows because the view may have shown a different type before.
         holder.callButton.setEnabled(item.getType() != 7);
         holder.callButton.setOnClickListener(holder);
         holder.item = item;
         holder.listener = this.listener;
         holder.smsButton = (Button)view.findViewById(R.id.contacts_info_sms_button);
         holder.smsButton.setOnClickListener(holder);
         view.setTag(holder);
      } else {
         holder = (NumberRowHolder)view.getTag();
         holder.item = item;
         holder.callButton.setEnabled(item.getType() != 7);
      }
      TextView typeView = holder.typeView;
      int typeRes;
      // Maps the address type code to a label. For example, type 3 shows phone_type_mobile, and
      // any code outside 1 to 7 falls back to phone_type_other.
      switch(item.getType()) {
      case 1:
    	  typeRes = R.string.phone_type_sip_uri;
    	  break;
      case 2:
    	  typeRes = R.string.phone_type_home;
    	  break;
      case 3:
    	  typeRes = R.string.phone_type_mobile;
    	  break;
      case 4:
    	  typeRes = R.string.phone_type_work;
    	  break;
      case 5:
    	  typeRes = R.string.phone_type_work_mobile;
    	  break;
      case 6:
    	  typeRes = R.string.phone_type_fax;
    	  break;
      case 7:
    	  typeRes = R.string.phone_type_xmpp;
    	  break;
      default:
    	  typeRes = R.string.phone_type_other;
      }
      typeView.setText(typeRes);
      holder.numberView.setText(item.getUri().getAddress());
      VippieApplication.getSettings();
      // The extra-info line is hidden on every row.
      holder.extraView.setVisibility(View.GONE);

      return view;
   }
}
