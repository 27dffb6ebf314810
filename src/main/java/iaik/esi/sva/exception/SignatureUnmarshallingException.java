package iaik.esi.sva.exception;

/**
 * Exception that will be thrown, when unmarshalling of the signature object
 * fails.
 */
public class SignatureUnmarshallingException extends Exception {

	/**
	 * Fixed serial version, so serialized instances stay compatible while the class adds no
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty {@link SignatureUnmarshallingException} with a
	 * default message.
	 */
	public SignatureUnmarshallingException() {
		// Used when no detail is known; the text covers both a bad file and a bad format.
		super("Error. Illegal file or signature format.");
	}

	/**
	 * Creates a {@link SignatureUnmarshallingException} with an arbitrary
	 * message.
	 * 
	 * @param message the message of this exception.
	 */
	public SignatureUnmarshallingException(String message) {
			super(message);
	}
	
}
