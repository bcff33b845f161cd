package tv.obvonix.listeners;

/**
 * Callback that receives a result object and an error text, empty on success.
 */
public interface ResponseListener {

	void onResult(Object result, String error);

}
