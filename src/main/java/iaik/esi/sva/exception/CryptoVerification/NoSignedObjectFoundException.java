package iaik.esi.sva.exception.CryptoVerification;

/**
 * This exception indicates that no signed object could be found.
 * 
 */
public class NoSignedObjectFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Create this exception using a default message.
	 */
	public NoSignedObjectFoundException() {
		super("Could not find one or more signed objects");
	}

	/**
	 * Use when a more specific reason is known; the message replaces the default text.
	 */
	public NoSignedObjectFoundException(String message) {
		super(message);
	}
}
