package iaik.esi.sva.exception;

/**
 * A {@link ValidationException} represents a failure in the validation process.
 */
public class ValidationException extends Exception {

  /**
   * Checked exception, so callers must catch or declare it; the serial version is pinned to 1.
   */
  private static final long serialVersionUID = 1L;

	/**
	 * Creates a new {@link ValidationException}.
	 * 
	 * @param message the message.
	 */
	public ValidationException(String message) {
		super(message);
	}

}
