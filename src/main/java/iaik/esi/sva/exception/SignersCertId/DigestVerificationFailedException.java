package iaik.esi.sva.exception.SignersCertId;

/**
 * This exception occurs if the certificate digest included in the XAdES signature
 * could not be verified.
 * 
 */
public class DigestVerificationFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public DigestVerificationFailedException() {
		super("Certificate digest could not be verified.");
	}
		
	/**
	 * The message is passed unchanged to Exception, so it is what getMessage returns.
	 */
	public DigestVerificationFailedException(String message) {
		super(message);
	}
}
