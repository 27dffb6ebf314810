// Stand-in for an outside library class (iaik.pdf.cmscades.CmsCadesException): a failure while
// reading CAdES structures.
package iaik.pdf.cmscades;

public class CmsCadesException extends Exception {

  private static final long serialVersionUID = 1L;

  public CmsCadesException(String message) {
    super(message);
  }

  public CmsCadesException(String message, Throwable cause) {
    super(message, cause);
  }

  public CmsCadesException(Throwable cause) {
    super(cause);
  }
}
