// Stand-in for an outside library class (iaik.cms.InvalidSignatureValueException): the signature
// value does not verify with the signer's key.
package iaik.cms;

public class InvalidSignatureValueException extends CMSSignatureException {

  private static final long serialVersionUID = 1L;

  public InvalidSignatureValueException(String message) {
    super(message);
  }
}
