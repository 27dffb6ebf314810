package iaik.esi.sva.exception.SignersCertId;

/**
 * This exception occurs if a signature does not include a certificate digest
 * although one is required.
 */
public class NoCertDigestIncludedException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoCertDigestIncludedException() {
		super("Signature does not contain certificate digest.");
	}
	
	/**
	 * The message replaces the default text entirely; nothing is appended.
	 */
	public NoCertDigestIncludedException(String message) {
		super(message);
	}
}
