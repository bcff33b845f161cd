package tv.obvonix.listeners;

/**
 * Callback that receives a result object and a text explanation.
 */
public interface ResponseListener {

	void onResult(Object res, String explain);

}
