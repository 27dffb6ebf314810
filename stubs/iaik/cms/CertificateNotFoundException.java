// Stand-in for an outside library class (iaik.cms.CertificateNotFoundException): a needed
// certificate is not present.
package iaik.cms;

public class CertificateNotFoundException extends CMSException {

  private static final long serialVersionUID = 1L;

  public CertificateNotFoundException(String message) {
    super(message);
  }
}
