package iaik.esi.sva.exception.TSTCryptoVerification;

/**
 * This exception indicates that the cryptographic verification of a
 * time stamp failed.
 */
public class SigCryptoFailureException  extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The default refers to the time stamp check, distinct from signature verification failures.
	 */
	public SigCryptoFailureException() {
		super("Cryptographic TimeStamp Verification failed.");
	}
	
	public SigCryptoFailureException(String message) {
		super(message);
	}
	
}
