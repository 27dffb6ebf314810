// Stand-in for an outside library class (iaik.tsp.TspVerificationException): a time-stamp token
// does not verify.
package iaik.tsp;

public class TspVerificationException extends Exception {

  private static final long serialVersionUID = 1L;

  public TspVerificationException(String message) {
    super(message);
  }
}
