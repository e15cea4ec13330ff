/*
 * Empty marker interface; ContactImageCache implements it.
 */
package my.cybelix.util;

public interface ImageCache {

}
