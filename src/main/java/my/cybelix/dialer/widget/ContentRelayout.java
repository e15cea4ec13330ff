/*
 * Re-runs the video content's layout with its current bounds each time a preview reset is
 * reported, so its existing position is kept.
 */
package my.cybelix.dialer.widget;

final class ContentRelayout implements PreviewResetListener {

	final VideoContent content;
	
	ContentRelayout(VideoContent content) {
		this.content = content;
	}
	
	@Override
	public final void onReset() {
		content.onLayout(false, content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
	}
	
}
