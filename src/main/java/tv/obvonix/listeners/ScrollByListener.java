/*
 * Callback that hands two float scroll amounts, dx and dy, to its implementer.
 */
package tv.obvonix.listeners;

public interface ScrollByListener {

	void onScrollBy(float dx, float dy);

}
