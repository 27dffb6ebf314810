// Stand-in for an outside library class (iaik.asn1.CodingException): an ASN.1 encoding or decoding
// failure.
package iaik.asn1;

public class CodingException extends Exception {

  private static final long serialVersionUID = 1L;

  public CodingException(String message) {
    super(message);
  }

  public CodingException(String message, Throwable cause) {
    super(message, cause);
  }
}
