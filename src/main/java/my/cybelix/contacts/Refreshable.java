package my.cybelix.contacts;

/**
 * Implemented by anything that can redo its content when refresh is called.
 */
public interface Refreshable {

	void refresh();

}
