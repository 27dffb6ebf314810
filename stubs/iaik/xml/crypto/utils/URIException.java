// Stand-in for an outside library class (iaik.xml.crypto.utils.URIException): the checked exception
// for a file that cannot be turned into a URI.
package iaik.xml.crypto.utils;

public class URIException extends Exception {

  private static final long serialVersionUID = 1L;

  public URIException(Throwable cause) {
    super(cause);
  }
}
