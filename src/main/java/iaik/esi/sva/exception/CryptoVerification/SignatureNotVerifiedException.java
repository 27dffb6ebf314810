package iaik.esi.sva.exception.CryptoVerification;

/**
 * This exception indicates that a given signature does not verify.
 * 
 */
public class SignatureNotVerifiedException extends Exception {
	/**
	 * Pinned serial version; keeps the serialized form stable while the class adds no fields.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a new {@link SignatureNotVerifiedException} using a default message.
	 */
	public SignatureNotVerifiedException() {
		super("Signature does not verify.");
	}
	
	/**
	 * Creates a new {@link SignatureNotVerifiedException}.
	 * 
	 * @param message the message of this exception
	 */
	public SignatureNotVerifiedException(String message) {
		super(message);
	}
}
