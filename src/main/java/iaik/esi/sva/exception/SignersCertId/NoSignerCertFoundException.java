package iaik.esi.sva.exception.SignersCertId;

/**
 * This exception indicates that no signer certificate could be found.
 * 
 */
public class NoSignerCertFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoSignerCertFoundException() {
		super("No signer certificate found!");
	}
	
	/**
	 * Replaces the default text; the constructors here carry no cause.
	 */
	public NoSignerCertFoundException(String message) {
		super(message);
	}
}
