/*
 * Lists calls in a ListView: setCalls refills the shared calls list with one CallItem for each
 * call, and the adapter built over that list in onFinishInflate shows the rows, with item clicks
 * going to a CallItemClickListener. setCalls needs that adapter, so it works only between
 * inflation and detach.
 */
package my.cybelix.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import my.cybelix.R;

public class CallsList extends LinearLayout {
   private CallsAdapter adapter;
   CallsListener listener;
   private ListView listView;
   /**
    * Holds CallItem objects; the adapter receives this same list, which is why setCalls clears and
    * refills it in place and then notifies the adapter.
    */
   List calls;

   public CallsList(Context context, AttributeSet attrs) {
      super(context, attrs);
      LayoutInflater inflater = LayoutInflater.from(context);
      inflater.inflate(R.layout.calling_calls_list, this);
      this.calls = new LinkedList();
   }

   public void setListener(CallsListener listener) {
      this.listener = listener;
   }

   /** One row for each call, in the order given. */
   public void setCalls(List<com.jalvatra.sip.Call> list) {
      this.calls.clear();
      for(com.jalvatra.sip.Call call : list) {
         CallItem item = new CallItem();
         item.call = call;
         this.calls.add(item);
      }
      this.adapter.notifyDataSetChanged();
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // The ListView is unhooked from its listener and adapter before the adapter is released and
      // both references are dropped.
      this.listView.setOnItemClickListener(null);
      this.listView.setAdapter(null);
      this.listView = null;
      if(this.adapter != null) {
         this.adapter.release();
         this.adapter = null;
      }

   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      this.listView = (ListView)this.findViewById(R.id.calls_list_list);
      this.adapter = new CallsListAdapterWrapper(this, this.getContext(), this.calls);
      this.listView.setAdapter(this.adapter);
      this.listView.setOnItemClickListener(new CallItemClickListener(this));
   }
}
