package iaik.formvalidation.properties.cades;

import iaik.ades.AdESPropertyResult;
import iaik.cms.CMSException;
import iaik.cms.CertificateIdentifier;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;
import iaik.smime.ess.ESSCertID;
import iaik.smime.ess.SigningCertificate;
import iaik.x509.X509Certificate;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Checks protection of signer's certificate against certificate replacement attacks.
 * This is achieved by inclusion of the certificate hash in the ESS-attribute signing-certificate.
 */
public class CMSSigningCertificate extends
    CAdESProperty {

  private SigningCertificate signingCertificate;
  private X509Certificate certificate;
  private IssuerAndSerialNumber issuerAndSerial;

  /**
   * Checks protection of signer's certificate against certificate replacement attacks.
   * This is achieved by inclusion of the certificate hash the ESS-attribute signing-certificate.
   * If the certificate includes also serial-number and issuer of the ESSCertID,
   * compatibility with SignerInfo's issuerAndSerial is checked.
   * 
   * If certificate doesn't identify itself by IssuerAndSerialNumber,
   * no check for that special field is done.
   * 
   * @param cert         signer's certificate
   * @param identifier_  signer identifier of the SignerInfo
   */
  public CMSSigningCertificate(X509Certificate cert, CertificateIdentifier identifier_) {
    certificate = cert;
    // Other identifier kinds leave issuerAndSerial null, which turns the issuer-serial cross-check
    // off.
    if ((identifier_ != null) && (identifier_ instanceof IssuerAndSerialNumber))
      issuerAndSerial = (IssuerAndSerialNumber) identifier_;
  }
  
  /**
   * Validates:<br>
   *  ESSCertID<br>
   *  Correctness of fetched certificate<br>
   *  
   * Only one ESSCertID is included; test for following conditions applies to every ESSCertID.
   * 
   * Conditions:<br>
   *  hash-algorithm is SHA-1<br>
   *  fetched certificate must correspond to parameter <code>cert</code> of constructor<br>
   *  fetched certificate must correspond to parameter <code>issuerAndSerial</code> of constructor<br>
   *  IssuerSerial corresponding to parameter <code>cert</code> of constructor if present<br>
   *  PolicyInformation is not used<br>
   *  
   */
  @Override
  public AdESPropertyResult validate() {
    if (result_ == null) {
      result_ = new CAdESPropertyValidationResult("signing-certificate");
      boolean hashMatches = false;
      // Every ESSCertID gets a hash-algorithm entry; only those whose hash equals the certificate
      // fingerprint get protection entries, and no match at all gives one INVALID entry.
      for (final ESSCertID certID : signingCertificate.getESSCertIDs()) {
        // hash algorithm test
        try {
          // The fingerprint uses this ESSCertID's own algorithm; if that throws
          // NoSuchAlgorithmException, the hash entry stays and the ESSCertID is skipped.
          final String hashName = certID.getHashAlgorithm().getImplementationName();
          // A substring test on the upper-cased implementation name; anything not containing
          // "SHA1" counts as another algorithm.
          if (!hashName.toUpperCase().contains("SHA1"))
            result_.addSubResult("Something different than SHA-1 used in signer-certificate",
                "INVALID");
          else
            result_.addSubResult("SHA-1 used in signer-certificate", "VALID");
                
          // search for correct ESSCertID
          if (Arrays.equals(certificate.getFingerprint(hashName), certID.getCertHash())) {
            hashMatches = true;
            // test whether the fetched certificate corresponds
            // to the signer's certificate specified as parameter
            System.out.println(certID.getIssuerSerial() == null);
            
            boolean issuerSerialMatches = true;
            // The cross-check runs only when the ESSCertID has IssuerSerial and the signer
            // identifier is IssuerAndSerialNumber; either one not identifying the certificate
            // gives INVALID.
            if (certID.getIssuerSerial() != null && issuerAndSerial != null)
              // check both possible ways:
              // maybe one of both is wrong, but just one is taken for identification of cert
              if (!certID.getIssuerSerial().identifiesCert(certificate)
                  || !issuerAndSerial.identifiesCert(certificate)){
                result_.addSubResult("IssuerSerial shall match SignerIdentifier in SignerInfo", "INVALID");
                issuerSerialMatches = false;
            }
            // VALID only when the cross-check was skipped or passed.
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
      this.signingCertificate = signer.getSigningCertificateAttribute();
    } catch (final CMSException e) {
      return false;
    }
    // An exception or a missing attribute means false; validate needs signingCertificate to be
    // set.
    return signingCertificate != null;
  }

}
