package iaik.formvalidation.properties.cades;

import iaik.ades.AdESPropertyResult;
import iaik.cms.CMSException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;

import java.util.Arrays;

/**
 * Checks presence and correctness message-digest-attribute.
 */
public class CMSMessageDigest extends CAdESProperty
{

  private byte[] digest;
  private SignerInfo signerInfo;

  /**
   * Validates whether message-digest-attribute contains the correct digest.
   * Returns VALID if correct digest is included, else INVALID.
   */
  public AdESPropertyResult validate() {
    if (result_ == null) {
      result_ = new CAdESPropertyValidationResult("message-digest");
      // try to validate the digest
      try {
        // Compares the attribute's digest with the one the SignerInfo yields; a CMSException from
        // that gives INCOMPLETE.
        if (Arrays.equals(digest, signerInfo.getDigest()))
          result_.addSubResult("message-digest contains the correct digest", "VALID");
        else
          result_.addSubResult("message-digest DOESN'T contain the correct digest", "INVALID");
      } catch (final CMSException e) {
        // could not calculate digest
        result_.addSubResult("error while calculating the message digest", "INCOMPLETE");
      }
    }
    return result_;
  }

  @Override
  public boolean load(SignedDataStream stream, SignerInfo signer) {
    // Kept before the lookup so validate can compute the digest.
    signerInfo = signer;
    try {
      // A CMSException when the attribute is absent leaves digest null, so load returns false.
      digest = signer.getSignedDigest();
    } catch (final CMSException e) {} // occurs, when attribute isn't present
    return digest != null;
  }

}
