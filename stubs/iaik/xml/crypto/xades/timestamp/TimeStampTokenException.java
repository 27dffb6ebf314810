// Stand-in for an outside library class (iaik.xml.crypto.xades.timestamp.TimeStampTokenException): the
// checked exception for a time-stamp token that cannot be read or checked.
package iaik.xml.crypto.xades.timestamp;

public class TimeStampTokenException extends Exception {

  private static final long serialVersionUID = 1L;

  public TimeStampTokenException(String message, Throwable cause) {
    super(message, cause);
  }
}
