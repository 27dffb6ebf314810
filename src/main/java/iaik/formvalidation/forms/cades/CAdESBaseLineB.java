package iaik.formvalidation.forms.cades;

import iaik.ades.AdESFormResult;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.properties.cades.CMSContentType;
import iaik.formvalidation.properties.cades.CMSMessageDigest;
import iaik.formvalidation.properties.cades.CMSSignedDataCertificates;
import iaik.formvalidation.properties.cades.CMSSigningTime;
import iaik.formvalidation.results.cades.CAdESFormValidationResult;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;
import iaik.x509.X509Certificate;

/**
 * Test the BaseLine B form of signer's signature.
 * 
 *   ESS signing-certificate or ESS signing-certificate-v2 attribute
 * 
 */
public class CAdESBaseLineB extends CAdESForm
{

  /**
   * Taken from the certificates property; stays null if SignedData lacks it.
   */
  private X509Certificate signersCertificate = null;

  /**
   * Create a new BaseLine B validator for given signer's signature.
   * 
   * @param stream                   The signature to validate
   * @param signer                   The signer's signature to validate
   */
  public CAdESBaseLineB(SignedDataStream stream, SignerInfo signer) {
    signedData_ = stream;
    signerInfo_ = signer;
    result_ = new CAdESFormValidationResult("B");
  }

  /**
   * Test the BaseLine B form of signer's signature<br>
   * The following properties are validated:<br>
   * <ul>
   *  <li>SignedData.Certificates</li>
   *  <li>signingCertificate or signingCertificateV2</li>
   *  <li>SigningTime</li>
   *  <li>MessageDigest</li>
   *  <li>ContentType</li>
   * </ul>
   * 
   * The CMS is currently not tested.
   */
  public AdESFormResult validate() {
    if (validated_ == false) {
      validated_ = true;
      // SignedData.Certificates
      final CMSSignedDataCertificates certs = new CMSSignedDataCertificates();
      // load here only stores its inputs and always returns false, so its return value is not
      // used.
      certs.load(signedData_, signerInfo_);
      result_.addSubResult((CAdESPropertyValidationResult) certs.validate());
      // getSignersCertificate is null until validate has run, so this must come after the line
      // above.
      signersCertificate = certs.getSignersCertificate();
      // Without the signer's certificate the protection check cannot run; only the certificates
      // sub-result is returned.
      if (signersCertificate == null)
        return result_;

      // signingCertificate or signingCertificateV2
      result_.addSubResult(SigningCertificateProtection.validate(signedData_, signerInfo_,
          signersCertificate));

      // SigningTime
      final CMSSigningTime time = new CMSSigningTime();
      // A missing or unreadable attribute is recorded as INCOMPLETE under its name instead of
      // being validated.
      if (time.load(signedData_, signerInfo_))
        result_.addSubResult((CAdESPropertyValidationResult) time.validate());
      else
        result_.addIncompleteResult("signing-time");

      // MessageDigest
      final CMSMessageDigest digest = new CMSMessageDigest();
      if (digest.load(signedData_, signerInfo_))
        result_.addSubResult((CAdESPropertyValidationResult) digest.validate());
      else
        result_.addIncompleteResult("message-digest");

      // ContentType
      final CMSContentType conType = new CMSContentType();
      if (conType.load(signedData_, signerInfo_))
        result_.addSubResult((CAdESPropertyValidationResult) conType.validate());
      else
        result_.addIncompleteResult("content-type");
    }
    return result_;
  }

}
