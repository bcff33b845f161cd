/*
 * Callback that hands a scroll position as two floats, x and y, to its implementer.
 */
package tv.obvonix.listeners;

public interface ScrollToListener {

	void onScrollTo(float x, float y);

}
