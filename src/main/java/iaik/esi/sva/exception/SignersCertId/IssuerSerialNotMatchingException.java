package iaik.esi.sva.exception.SignersCertId;

/**
 * This exception occurs if the issuer/serial number info inside of the
 * IssuerSerial object and the information contained in an X509Certificate
 * do not match up.
 * 
 */
public class IssuerSerialNotMatchingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The default covers both issuer and serial number without saying which of the two differed.
	 */
	public IssuerSerialNotMatchingException() {
		super("IssuerSerial field does not match with signer Issuer and serial number of the certificate.");
	}
	
	public IssuerSerialNotMatchingException(String message) {
		super(message);
	}
}
