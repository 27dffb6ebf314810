package iaik.esi.sva.exception.CryptoVerification;

/**
 * This exception indicates that the integrity check of the
 * signed data object failed.
 */
public class ObjectIntegrityCheckFailedException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument form supplies a fixed, generic message.
	 */
	public ObjectIntegrityCheckFailedException() {
		super("Integrity check of signed data objects failed.");
	}
	
	/**
	 * Takes a caller-supplied message in place of the default.
	 */
	public ObjectIntegrityCheckFailedException(String message) {
		super(message);
	}
}
