/*
 * Holds one guide topic's display title and the URL of its page, both set at construction.
 */
package my.cybelix.guide;

public final class GuideTopic {
	private String title = null;
	private String url = null;
	
	
	public GuideTopic(String title, String url){
		this.title = title;
		this.url = url;
	}
	
	public final String getTitle(){
		return this.title;
	}
	
	public final String getUrl(){
		return this.url;
	}
}
