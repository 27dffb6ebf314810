package iaik.ades.pades;

import iaik.ades.cades.CAdESCertificateValidationData;
import iaik.ades.cades.CAdESRevocationData;
import iaik.cms.SignedDataStream;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

/**
 * Class PadesCertificateValidationData
 * 
 */
public class PAdESCertificateValidationData extends CAdESCertificateValidationData {

  /**
   * Instantiates a certificate validation data.
   * @param dataStream
   *            The validation data will be extracted from this stream.
   * @param certificates
   *            The array to which the fetched certificates will be added.
   * @param crls
   *            The array to which the fetched CRLs will be added.
   * @param ocspResponses
   *            The array to which the fetched OCSP responses will be added.
   */
  public PAdESCertificateValidationData(final SignedDataStream dataStream,
      final X509Certificate[] certificates, final X509CRL[] crls,
      final OCSPResponse[] ocspResponses) {
    // The arrays are passed on as given. This class differs from its parent only in the type of
    // revocation data it builds.
    super(dataStream, certificates, crls, ocspResponses);

  }

  /**
   * Instantiates a certificate validation data.
   * @param dataStream
   *            The validation data will be extracted from this stream.
   */
  public PAdESCertificateValidationData(final SignedDataStream dataStream) {
    // No extra material: the validation data holds only what the stream itself carries.
    super(dataStream);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * iaik.ades.cades.CAdESCertificateValidationData#buildRevocationData(iaik
   * .x509.X509CRL[], iaik.x509.ocsp.OCSPResponse[])
   */
  @Override
  protected CAdESRevocationData buildRevocationData(final X509CRL[] crls,
      final OCSPResponse[] ocspResponses) {
    // Overrides the parent's hook, so any revocation data the parent builds through it is of the
    // PAdES type.
    return new PAdESRevocationData(crls, ocspResponses);
  }

}
