package iaik.formvalidation.forms.cades;

import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.properties.cades.CMSSigningCertificate;
import iaik.formvalidation.properties.cades.CMSSigningCertificateV2;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;
import iaik.x509.X509Certificate;

/**
 * Checks protection of signer's certificate against certificate replacement
 * attacks. This is achieved by inclusion of the certificate hash and issuer
 * and serial number in the ESS-attribute signing-certificate or
 * signing-certificate-v2.
 * 
 * Either signing-certificate or signing-certificate-v2 must be present in the
 * signature.
 */
final class SigningCertificateProtection
{

  /**
   * Validates protection of certificate.
   * 
   * Validate using either signingCertificate or signingCertificateV2.
   * Exactly one of them must be present.
   * 
   * If none or both of them are found in the signature, an INCOMPLETE-CAdESPropertyValidationResult is returned.
   * 
   * @param stream          Stream of CAdES; containing the above specified attribytes
   * @param signer          Signer of the CAdES
   * @param cert            Certificate to check
   */
  public static CAdESPropertyValidationResult validate(SignedDataStream stream, SignerInfo signer,
      X509Certificate cert) {
    // Both checks share the same certificate and signer identifier; only the one whose attribute
    // was found is validated.
    final CMSSigningCertificate sigCert = new CMSSigningCertificate(cert,
        signer.getSignerIdentifier());
    final CMSSigningCertificateV2 sigCertV2 = new CMSSigningCertificateV2(cert,
        signer.getSignerIdentifier());
    // Both loads always run, so a signature carrying both attributes is detected instead of the
    // first one winning.
    final boolean sigCertDetected = sigCert.load(stream, signer);
    final boolean sigCertV2Detected = sigCertV2.load(stream, signer);

    // both or none present
    if (sigCertDetected == sigCertV2Detected) {
      CAdESPropertyValidationResult propResult = new CAdESPropertyValidationResult(
          "protection of signing certificate");
      propResult.addSubResult("Either signing-certificate or signing-certificate-v2 shall be present","INCOMPLETE");
      return propResult;
    }

    // one of them present
    return sigCertDetected ? (CAdESPropertyValidationResult) sigCert.validate() : (CAdESPropertyValidationResult) sigCertV2
        .validate();
    
  }
  
}
