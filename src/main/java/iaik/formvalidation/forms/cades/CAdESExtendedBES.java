package iaik.formvalidation.forms.cades;

import iaik.ades.AdESFormResult;
import iaik.cms.CMSException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.properties.cades.CMSContentType;
import iaik.formvalidation.properties.cades.CMSExtendedContentType;
import iaik.formvalidation.properties.cades.CMSMessageDigest;
import iaik.formvalidation.results.cades.CAdESFormValidationResult;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;
import iaik.x509.X509Certificate;

/**
 * Validates the extended BES form of given CMS signed data.
 * 
 * When validating a signer's signature, the following props are checked:
 * <ul>
 *  <li>protection of signing certificate</li>
 *  <li>content type</li>
 *  <li>message digest</li>
 * </ul>
 * <br><br>
 * The following rules however don't apply for the extended BES form, 
 * so the signature will be rejected, when those rules are violated,
 * although the signature might be valid:<br>
 * <ul>
 *  <li>SignedData.certificate version rule</li>
 *  <li>content type attribute; MUST NOT be present</li>
 * </ul>
 * 
 * If the signer's certificate is not part of the SignedData,
 * an INCOMPLETE-result is returned and no further validation can take place.
 */
public class CAdESExtendedBES extends CAdESForm
{

  /**
   * Either given to the constructor or filled in by validate from SignedData.
   */
  private X509Certificate signersCertificate;

  /**
   * Create new extended BES form validator for given signer's signature.
   * 
   * @param data       The signature to validate
   * @param signer     The signer's signature to test
   */
  public CAdESExtendedBES(SignedDataStream data, SignerInfo signer) {
    // A null certificate makes validate look it up from SignedData by signer identifier.
    this(data, signer, null);
  }

  /**
   * Create new extended BES form validator for given signer's signature
   * and given signer's certificate.
   * 
   * @param data       The signature to validate
   * @param signer      The signer's signature to test
   * @param certificate Signer's certificate
   */
  public CAdESExtendedBES(SignedDataStream data, SignerInfo signer, X509Certificate certificate) {
    signedData_ = data;
    signerInfo_ = signer;
    result_ = new CAdESFormValidationResult("BES");
    signersCertificate = certificate;
  }

  /**
   * Validates the signature and returns the result.<br><br>
   * 
   * Results of according properties are added as AdESResult-fields of AdESFormResult.
   * 
   * The following props are checked:
   * <ul>
   *  <li>protection of signing certificate</li>
   *  <li>content type; no control that content-type attribute is absent</li>
   *  <li>message digest</li>
   * </ul><br><br>
   * 
   * The CMS is currently not tested.
   * 
   * @return AdESFormResult containing all sub-(results)
   */
  @Override
  public AdESFormResult validate() {
    if (validated_ == false) {
      validated_ = true;
      // Lookup happens only when the caller supplied no certificate; a supplied one is used as is.
      if (signersCertificate == null) {
        // fetch signer's certificate
        try {
          signersCertificate = signedData_.getCertificate(signerInfo_.getSignerIdentifier());
        } catch (final CMSException e) {
          // A lookup exception and a null result both end validation with the same INCOMPLETE
          // entry, since the protection check needs the certificate.
          CAdESPropertyValidationResult propResult = new CAdESPropertyValidationResult(
              "protection of signing certificate");
          propResult.addSubResult("Could not find signer's certificate", "INCOMPLETE");
          result_.addSubResult(propResult);
          return result_;
        }
        if (signersCertificate == null) {
          CAdESPropertyValidationResult propResult = new CAdESPropertyValidationResult(
              "protection of signing certificate");
          propResult.addSubResult("Could not find signer's certificate", "INCOMPLETE");
          result_.addSubResult(propResult);
          return result_;
        }
      }
      // signingCertificate / signingCertificateV2 test
      final CAdESPropertyValidationResult protResult = SigningCertificateProtection.validate(
          signedData_, signerInfo_, signersCertificate);
      // Added whatever its outcome, including INCOMPLETE when neither or both attributes are
      // present.
      result_.addSubResult(protResult);
      // content-type test
      final CMSContentType extConType = new CMSExtendedContentType();
      if (extConType.load(signedData_, signerInfo_))
        result_.addSubResult((CAdESPropertyValidationResult) extConType.validate());
      else
        result_.addIncompleteResult("content-type");
      // digest test
      final CMSMessageDigest digest = new CMSMessageDigest();
      // The load result is not checked; without a message-digest attribute the stored digest stays
      // null and matches only a null computed digest.
      digest.load(signedData_, signerInfo_);
      result_.addSubResult((CAdESPropertyValidationResult) digest.validate());
    }
    return result_;
  }

}
