// Stand-in for an outside library class (iaik.cms.InvalidContentHashException): the content digest
// does not match the message-digest of the signer.
package iaik.cms;

public class InvalidContentHashException extends CMSSignatureException {

  private static final long serialVersionUID = 1L;

  public InvalidContentHashException(String message) {
    super(message);
  }
}
