package iaik.esi.sva.exception.SignersCertId;

/**
 * This {@link Exception} expresses that no IssuerSerial field could be found in the signature.
 */
public class NoIssuerSerialFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoIssuerSerialFoundException() {
        super("No IssuerSerial field present in the signature");
    }

    /**
     * The message replaces the default text; these constructors cannot attach a cause.
     */
    public NoIssuerSerialFoundException(String message) {
        super(message);
    }
}
