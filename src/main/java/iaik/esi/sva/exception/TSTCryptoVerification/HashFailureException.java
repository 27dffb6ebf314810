package iaik.esi.sva.exception.TSTCryptoVerification;

/**
 * This exception indicates that the hash verification of
 * an TSTValidationObject failed.
 */
public class HashFailureException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Generic default; it names neither the algorithm nor the value that failed.
	 */
	public HashFailureException() {
		super("Hash Verification failed.");
	}
	
	public HashFailureException(String message) {
		super(message);
	}
}
