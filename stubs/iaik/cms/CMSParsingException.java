// Stand-in for an outside library class (iaik.cms.CMSParsingException): a CMS structure could not
// be parsed.
package iaik.cms;

public class CMSParsingException extends CMSException {

  private static final long serialVersionUID = 1L;

  public CMSParsingException() {
  }

  public CMSParsingException(String message) {
    super(message);
  }
}
