package iaik.formvalidation.properties.cades;

import iaik.ades.AdESPropertyResult;
import iaik.cms.CMSException;
import iaik.cms.CertificateIdentifier;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;
import iaik.smime.ess.ESSCertID;
import iaik.smime.ess.SigningCertificateV2;
import iaik.x509.X509Certificate;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Checks protection of signer's certificate against certificate replacement attacks.
 * This is achieved by inclusion of the certificate hash in the ESS-attribute signing-certificate-v2.
 * 
 *
 */
public class CMSSigningCertificateV2 extends CAdESProperty
{

  private SigningCertificateV2 signingCertificate;
  private X509Certificate certificate;
  private IssuerAndSerialNumber issuerAndSerial;

  /**
   * Checks protection of signer's certificate against certificate replacement attacks.
   * This is achieved by inclusion of the certificate hash the ESS-attribute signing-certificate-v2.
   * If the certificate includes also serial-number and issuer of the ESSCertIDv2,
   * compatibility with SignerInfo's issuerAndSerial is checked.
   * 
   * If certificate doesn't identify itself by IssuerAndSerialNumber,
   * no check for that special field is done.
   * 
   * @param cert         signer's certificate
   * @param identifier_  signer identifier of the SignerInfo
   */
  public CMSSigningCertificateV2(X509Certificate cert, CertificateIdentifier identifier_) {
    certificate = cert;
    // Only IssuerAndSerialNumber is kept; other identifier kinds disable the cross-check.
    if ((identifier_ != null) && (identifier_ instanceof IssuerAndSerialNumber))
      issuerAndSerial = (IssuerAndSerialNumber) identifier_;
  }

  /**
   * Validates:<br>
   *  ESSCertIDv2<br>
   *  Correctness of fetched certificate<br>
   *  
   * Only one ESSCertIDv2 is included; test for following conditions applies to every ESSCertIDv2.
   * 
   * Conditions:<br>
   *  hash-algorithm is not SHA-1; hash-algorithm is present<br>
   *  fetched certificate must correspond to parameter <code>cert</code> of constructor<br>
   *  fetched certificate must correspond to parameter <code>issuerAndSerial</code> of constructor<br>
   *  IssuerSerial corresponding to parameter <code>cert</code> of constructor if present<br>
   *  PolicyInformation is not used<br>
   *  
   */
  @Override
  public AdESPropertyResult validate() {
    if (result_ == null) {
      result_ = new CAdESPropertyValidationResult("signing-certificate-v2");
      boolean hashMatches = false;
      // Each ESSCertID gives a hash entry; protection entries appear only for those whose hash
      // matches the certificate, and one INVALID entry when nothing matches.
      for (final ESSCertID certID : signingCertificate.getESSCertIDs()) {
        // hash algorithm test
        try {
          // An algorithm the fingerprint call doesn't know throws NoSuchAlgorithmException,
          // keeping the hash entry but skipping this ESSCertID's match.
          final String hashName = certID.getHashAlgorithm().getImplementationName();
          // The reverse of the v1 rule: a name containing "SHA1" is INVALID and any other
          // algorithm is VALID.
          if (hashName.toUpperCase().contains("SHA1"))
            result_.addSubResult("SHA-1 used in signer-certificate-v2", "INVALID");
          else
            result_.addSubResult(hashName + " used in signer-certificate", "VALID");

          // search for correct ESSCertIDv2
          if (Arrays.equals(certificate.getFingerprint(hashName), certID.getCertHash())) {
            hashMatches = true;

            // test whether the fetched certificate corresponds
            // to the signer's certificate specified as parameter

            boolean issuerSerialMatches = true;
            // Both identifiers must point to the certificate when both are present; with either
            // absent, the hash match alone counts as protected.
            if (certID.getIssuerSerial() != null && issuerAndSerial != null)
              // check both possible ways:
              // maybe one of both is wrong, but just one is taken for identification of cert
              if (!certID.getIssuerSerial().identifiesCert(certificate)
                  || !issuerAndSerial.identifiesCert(certificate)){
                result_.addSubResult("IssuerSerial shall match SignerIdentifier in SignerInfo", "INVALID");
                issuerSerialMatches = false;
              }
            // Reached without INVALID means the cross-check passed or was skipped.
            if (issuerSerialMatches)
              result_.addSubResult("Signer's Certificate is protected", "VALID");
          }

        } catch (final NoSuchAlgorithmException e) {}
      }
      // No ESSCertID holds the hash of the signer's certificate: it is not protected.
      if (!hashMatches)
        result_.addSubResult("Signer's Certificate is not protected", "INVALID");

      // SigningCertificate.Policies is not used
      if (signingCertificate.getPolicies() != null)
        result_.addSubResult("the policies field shall not be used", "INVALID");
      else
        result_.addSubResult("the policies field is not used", "VALID");
    }
    return result_;

  }

  @Override
  public boolean load(SignedDataStream stream, SignerInfo signer) {
    try {
      this.signingCertificate = signer.getSigningCertificateV2Attribute();
    } catch (final CMSException e) {
      return false;
    }
    // validate reads signingCertificate directly, so it must only run after this returned true.
    return signingCertificate != null;
  }

}
