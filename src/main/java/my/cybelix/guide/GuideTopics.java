/*
 * Builds the fixed, ordered list of eight guide topics. Each topic pairs a title from the string
 * resources with an HTML page bundled in the app's assets. The order in which topics are added is
 * the row order in the guide list and the index that GuideActivity passes back to topicAt.
 */
package my.cybelix.guide;

import java.util.LinkedList;
import java.util.List;

import my.cybelix.R;
import my.cybelix.VippieApplication;

public final class GuideTopics {
	/**
	 * Raw list that holds only GuideTopic objects, and topicAt casts them on the way out.
	 */
	private List topics = new LinkedList();
	
	public GuideTopics() {
		// The application context must already exist when this constructor runs, because every
		// title is looked up through it.
		topics.add(new GuideTopic(VippieApplication.getAppContext().getString(R.string.guide_2_title), "file:///android_asset/guide2.html"));
		topics.add(new GuideTopic(VippieApplication.getAppContext().getString(R.string.guide_3_title), "file:///android_asset/guide3.html"));
		topics.add(new GuideTopic(VippieApplication.getAppContext().getString(R.string.guide_4_title), "file:///android_asset/guide4.html"));
		topics.add(new GuideTopic(VippieApplication.getAppContext().getString(R.string.guide_5_title), "file:///android_asset/guide5.html"));
		topics.add(new GuideTopic(VippieApplication.getAppContext().getString(R.string.guide_6_title), "file:///android_asset/guide6.html"));
		topics.add(new GuideTopic(VippieApplication.getAppContext().getString(R.string.guide_7_title), "file:///android_asset/guide7.html"));
		topics.add(new GuideTopic(VippieApplication.getAppContext().getString(R.string.guide_8_title), "file:///android_asset/guide8.html"));
		topics.add(new GuideTopic(VippieApplication.getAppContext().getString(R.string.guide_9_title), "file:///android_asset/guide9.html"));
	}
	
	public final int count() {
		return topics.size();
	}

	public final GuideTopic topicAt(int i){
		GuideTopic topic = null;
    	try {
    		// With eight topics, topicAt(8) or topicAt(-1) makes the list throw
    		// IndexOutOfBoundsException, which is caught below and gives null.
    		topic = (GuideTopic)topics.get(i);
    	} catch (Exception e){
    		// an index out of range leaves the result null
    	}
    	return topic;
	}
}
