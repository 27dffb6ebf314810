package iaik.formvalidation.properties.cades;

import iaik.ades.AdESPropertyResult;
import iaik.asn1.ObjectID;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttributeCertificate;

/**
 * Checks presence of signer's certificate and version of certificates.
 */
public class CMSSignedDataCertificates extends CAdESProperty
{

  private SignerInfo signerInfo;
  private SignedDataStream signedData;
  private X509Certificate signersCertificate;

  /**
   * Validates requirements for the certificates property: presence of the signer's
   * certificate and the required version of SignedData.
   */
  public AdESPropertyResult validate() {
    // The result is built once; later calls return it unchanged.
    if (result_ == null) {
      result_ = new CAdESPropertyValidationResult("SignedData.certificates");
      // try to fetch signer's certificate
      try {
        // The only place signersCertificate is set; an exception leaves it null.
        this.signersCertificate = signedData
            .getCertificate(signerInfo.getSignerIdentifier());
      } catch (final CMSException e) {
        result_.addSubResult("The signer's certificate is not present in SignedData.certificates",
            "INCOMPLETE");
      }
      // signer's certificate present
      if (signersCertificate != null)
        result_.addSubResult("The signer's certificate is present in SignedData.certificates",
            "VALID");
      // not present
      else
        result_.addSubResult("The signer's certificate is not present in SignedData.certificates",
            "INCOMPLETE");

      // check version
      int version = requiresVersion3() ? 3 : 1;
      // version 2 attribute certificates need version 4
      for (final AttributeCertificate certificate : signedData.getAttributeCertificates())
        if (certificate.getVersion() == 2)
          version = 4;
      // an OCSP response among the revocation data (other revocation info format) needs version 5
      try {
        if (signedData.getRevocationInfoChoices().getOCSPRevocationInfos().length > 0)
          version = 5;
      } catch (final CMSParsingException e) {}
      // correct version
      if (signedData.getVersion() == version)
        result_.addSubResult("SignedData is version " + version, "VALID");
      // incorrect
      else
        result_.addSubResult("SignedData is version " + signedData.getVersion()
            + ", but should be " + version, "INVALID");
    }
    return result_;
  }

  /**
   * Checks if version 3 of SignedData requried.
   * 
   * @return true if version 3 required
   */
  private boolean requiresVersion3() {

    // attribute certificates present?
    final AttributeCertificate[] attCerts = signedData.getAttributeCertificates();
    // Version 3 is required if any attribute certificate is version 1, any SignerInfo is version
    // 3, or the content type is not id-data; otherwise 1 is expected.
    for (final AttributeCertificate certificate : attCerts) {
      if (certificate.getVersion() == 1)
        return true;
    }

    // SignerInfo is in version 3?
    final SignerInfo[] signerInfos = signedData.getSignerInfos();
    for (final SignerInfo signerinfo : signerInfos) {
      // Any SignerInfo counts, not just the one being checked.
      if (signerinfo.getCMSVersion().getVersion() == 3)
        return true;
    }

    // encapsulated content-type other than id-data?
    return !signedData.getEncapsulatedContentType().equals(ObjectID.cms_data);
  }

  public X509Certificate getSignersCertificate() {
    // Null until validate has run, even if the certificate exists; call validate first.
    return (result_ == null) ? null : signersCertificate;
  }

  @Override
  public boolean load(SignedDataStream stream, SignerInfo signer) {
    signedData = stream;
    signerInfo = signer;
    // Always false: this only stores inputs, and the real lookup happens in validate.
    return false;
  }
}
