/*
 * Lists the guide topics and opens the tapped one in TopicViewerActivity. onCreate builds one
 * GuideTopics instance and gives it to the list adapter, so a row position and topicAt refer to
 * the same topic. The title and URL travel to the viewer as intent extras.
 */
package my.cybelix.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import my.cybelix.R;
import my.cybelix.VippieListActivity;

public class GuideActivity extends VippieListActivity {
    private GuideTopics topics;
    // ***********************
    // * Activity implementation *
    // ***********************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.guide_title);
        setContentView(R.layout.guide);
        topics = new GuideTopics();
        setListAdapter(new GuideListAdapter(this, topics));

    }


    // ********************************
    // * VippieListActivity implementation *
    // ********************************
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        GuideTopic selectedToptic = topics.topicAt(position);
		Intent intent = new Intent(this, TopicViewerActivity.class);
		// The extra names "EXTRA_TITLE" and "EXTRA_URL" are read back in
		// TopicViewerActivity.onCreate, so both sides must keep the same names.
		intent.putExtra("EXTRA_TITLE", selectedToptic.getTitle());
		intent.putExtra("EXTRA_URL", selectedToptic.getUrl());
		startActivity(intent);
	}
}
