/*
 * Checked exception signalling that no valid time stamp was found; the no-argument constructor
 * supplies a default message, the other takes the caller's.
 */
package iaik.esi.sva.exception.TSTCryptoVerification;

public class NoValidTimeStampFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Create this Exception using a default message.
     */
    public NoValidTimeStampFoundException() {
        super("No valid TimeStamp found.");
    }

    public NoValidTimeStampFoundException(String message) {
        super(message);
    }

}
