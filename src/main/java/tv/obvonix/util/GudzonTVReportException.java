/*
 * Checked exception type that carries an optional message and adds no other state.
 */
package tv.obvonix.util;

public class GudzonTVReportException extends Exception {

	private static final long serialVersionUID = 5261243581293090050L;

	public GudzonTVReportException() {
		super();
	}

	public GudzonTVReportException(String message) {
		super(message);
	}

}
