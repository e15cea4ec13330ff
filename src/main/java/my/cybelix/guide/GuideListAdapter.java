/*
 * Binds GuideTopics to a list with one row per topic, each row showing the topic's title. A row is
 * inflated from guide_list_row once and then recycled, and each inflated row keeps a
 * TopicRowHolder in its tag so a reused row needs no new view lookup.
 */
package my.cybelix.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import my.cybelix.R;

public final class GuideListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private GuideTopics topics =  null;
    
    public GuideListAdapter(Context context, GuideTopics topics) {
    	this.topics = topics;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        // A null topics source gives an empty list instead of failing.
        return (topics != null) ? topics.count() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return (topics != null) ? topics.topicAt(position) : 0;
    }

    @Override
    public final long getItemId(int position) {
        // Topics have no id of their own, so the row id is just the position.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TopicRowHolder holder;

        // Android passes back an earlier row as convertView when that row can be reused, and only
        // a null convertView causes a new row and holder to be made.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.guide_list_row, null);
            // Creates a ViewHolder and store references to then children views
            // we want to bind data to.
            holder = new TopicRowHolder();
            holder.titleView = (TextView) view.findViewById(R.id.guide_row_title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TopicRowHolder) view.getTag();
        }
        
        GuideTopic topic = (GuideTopic) getItem(position);
        holder.titleView.setText(topic.getTitle());
        
        return view;
    }
}
