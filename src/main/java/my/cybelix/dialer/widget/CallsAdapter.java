/*
 * Binds a list of CallItem objects to the rows of the calls list. getView inflates or recycles a
 * row and shows the call's label. It colours that label by whether the call is the active one,
 * maps the call state to a text and an icon, and binds the selection checkbox. Each row's checkbox
 * gets a CallCheckedListener that stores the new state in the item and then calls the subclass's
 * onItemChecked. The list passed to the constructor is kept as given, so its current size and
 * order decide the rows.
 */
package my.cybelix.dialer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatra.sip.Call;

import java.util.List;

import my.cybelix.R;
import my.cybelix.VippieApplication;

public abstract class CallsAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Raw list whose elements getView casts to CallItem; anything else in it throws
     * ClassCastException when its row is bound.
     */
    private final List items;
    /**
     * Not final so release can drop it; getView needs it to look up the two label colours.
     */
    private Context context;

    public CallsAdapter(final Context context, final List calls) {
        super();

        this.context = context;

        this.inflater = LayoutInflater.from(context);
        this.items = calls;
    }

    /**
     * Called by a row's CallCheckedListener after item.selected already holds the new checked
     * state.
     */
    protected abstract void onItemChecked(final CallItem item);

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the CallItem; callers needing the item must index the
        // backing list themselves.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so getItemId(3) is 3 and an item's id changes when it
        // moves in the list.
        return position;
    }

    @Override
    public View getView(final int pos, final View v, final ViewGroup parent) {
        final CallItem item = (CallItem)this.items.get(pos);
        View view = v;
        CallViewHolder holder;

        // A null convert view means there is no row to recycle: inflate one and keep its child
        // views in a holder set as its tag. Otherwise the holder stored on the recycled row is
        // reused.
        if (view == null) {
            view = this.inflater.inflate(R.layout.calling_calls_list_row, null);
            holder = new CallViewHolder(this, (byte)0);
            holder.numberView = (TextView)view.findViewById(R.id.calls_list_row_number);
            holder.stateView = (TextView)view.findViewById(R.id.calls_list_row_state);
            holder.iconView = (ImageView)view.findViewById(R.id.calls_list_row_icon);
            holder.checkBox = (CheckBox)view.findViewById(R.id.calls_list_row_checkbox);
            view.setTag(holder);
        } else {
            holder = (CallViewHolder)view.getTag();
        }

        holder.numberView.setText(getCallLabel(item.call));

        // Identity comparison: only the exact object returned by getActiveCall() gets the
        // active colour.
        if (item.call == VippieApplication.getSipManager().getCallsManager().getActiveCall())
            holder.numberView.setTextColor(this.context.getResources().getColor(R.color.calling_info_active));
        else
            holder.numberView.setTextColor(this.context.getResources().getColor(R.color.calling_info_held));

        int stringId = 0;

        // getState() must be one of Call's states. Any other value leaves stringId 0, and setText(0) throws
        // Resources.NotFoundException.
        switch (item.call.getState()) {
        case Call.STATE_UNKNOWN:
        case Call.STATE_CALLING:
            stringId = R.string.call_state_dialing;
            break;
        case Call.STATE_INCOMING:
            stringId = R.string.call_state_incoming;
            break;
        case Call.STATE_CONNECTED:
            stringId = R.string.call_state_active;
            // isOnHold() takes precedence over isRemoteHold() when both are true.
            if (item.call.isOnHold()) {
                stringId = R.string.call_state_hold;
            } else if (item.call.isRemoteHold()) {
                stringId = R.string.call_state_remote_hold;
            }
            break;
        case Call.STATE_ENDED:
            stringId = R.string.call_state_disconnected;
            break;
        case Call.STATE_RINGING:
            stringId = R.string.call_state_ringing;
            break;
        default:
        }

        holder.stateView.setText(stringId);

        int iconId = 0;

        // STATE_UNKNOWN keeps iconId 0, which clears the image. STATE_CALLING and STATE_RINGING
        // share the outgoing icon, and isVideoCall() switches STATE_CONNECTED to the video icon.
        switch (item.call.getState()) {
            case Call.STATE_UNKNOWN:
                break;
            case Call.STATE_INCOMING:
                iconId = R.drawable.ic_list_incoming;
                break;
            case Call.STATE_CALLING:
                iconId = R.drawable.ic_list_outgoing;
                break;
            case Call.STATE_RINGING:
                iconId = R.drawable.ic_list_outgoing;
                break;
            case Call.STATE_CONNECTED:
                iconId = R.drawable.ic_list_incall;

                if (item.call.isVideoCall()) {
                    iconId = R.drawable.ic_list_incall_video;
                }

                break;
            case Call.STATE_ENDED:
                iconId = R.drawable.ic_list_hang;
            default:
        }

        holder.iconView.setImageResource(iconId);

        // With one item the checkbox is GONE; with two or more, each row shows it.
        holder.checkBox.setVisibility(this.items.size() > 1 ? View.VISIBLE : View.GONE);

        // A recycled row still carries the listener for its previous item. Clearing it first keeps
        // setChecked from writing this item's state into the old item and from calling
        // onItemChecked during binding.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.selected);
        // Each bind makes a fresh listener tied to this row's current item.
        holder.checkBox.setOnCheckedChangeListener(new CallCheckedListener(this, item));

        return view;
    }

    /**
     * For a conference, joins the labels of its calls with newlines, recursing into each one. Calls
     * "A" and "B" give "A\nB", and zero calls give "". Otherwise uses the remote display address,
     * falling back to the remote user when it is null.
     */
    private String getCallLabel(com.jalvatra.sip.Call call) {
        String label = "";

        if (call instanceof com.jalvatra.sip.SipConference) {
            final com.jalvatra.sip.SipConference conf = (com.jalvatra.sip.SipConference)call;

            for (int i = 0, z = conf.getCallsCount(); i < z; ++i) {
                label += getCallLabel(conf.getCall(i));

                // A separator is added only between entries: for three calls, newlines follow
                // indexes 0 and 1 but not 2.
                if (i < z - 1) {
                    label += '\n';
                }
            }
        } else {
            label = call.getRemoteUri().getDisplayAddress();

            if (label == null) {
                label = call.getRemoteUri().getUser();
            }
        }

        return label;
    }

    /**
     * Drops the context; getView must not run afterwards, since it reads the context's resources
     * for colours.
     */
    public final void release() {
        this.context = null;
    }
}
