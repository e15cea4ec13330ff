/*
 * A Runnable carrying a text that LoginProgressTask shows in its progress dialog while the task
 * runs.
 */
package my.cybelix;

abstract class DescribedRunnable implements Runnable {

	private String description = "";
	
	public DescribedRunnable(String description) {
		this.description  = description;
	}
	
	public String getDescription() {
		return description;
	}
	
}
