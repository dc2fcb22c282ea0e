package rs.zendenix.icmynet.model.elastic.exception;

/**
 * Thrown when the asked data is not there; the REST layer answers it with 200 and the message.
 */
public class NoDataGenericException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoDataGenericException(String message) {
		super(message);
	}
}
