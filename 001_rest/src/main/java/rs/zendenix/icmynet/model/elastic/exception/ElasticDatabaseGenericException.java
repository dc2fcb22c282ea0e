/*
 * Checked exception holding only a message; callers must declare or catch it.
 */
package rs.zendenix.icmynet.model.elastic.exception;

public class ElasticDatabaseGenericException extends Exception {

	private static final long serialVersionUID = 1L;

	public ElasticDatabaseGenericException(String message) {
		super(message);
	}
}
