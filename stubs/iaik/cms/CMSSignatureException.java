// Stand-in for an outside library class (iaik.cms.CMSSignatureException): a CMS signature could not
// be verified.
package iaik.cms;

public class CMSSignatureException extends CMSException {

  private static final long serialVersionUID = 1L;

  public CMSSignatureException(String message) {
    super(message);
  }
}
