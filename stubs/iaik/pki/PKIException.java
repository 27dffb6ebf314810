// Stand-in for an outside library class (iaik.pki.PKIException): the checked exception of the PKI
// module.
package iaik.pki;

public class PKIException extends Exception {

  private static final long serialVersionUID = 1L;

  public PKIException(String message) {
    super(message);
  }

  public PKIException(String message, Throwable cause) {
    super(message, cause);
  }
}
