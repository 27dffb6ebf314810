// Stand-in for an outside library class (iaik.cms.CMSException): a CMS processing failure.
package iaik.cms;

public class CMSException extends Exception {

  private static final long serialVersionUID = 1L;

  public CMSException() {
  }

  public CMSException(String message) {
    super(message);
  }
}
