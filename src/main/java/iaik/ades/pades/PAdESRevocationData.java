package iaik.ades.pades;

import iaik.ades.cades.CAdESRevocationData;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

/**
 * 
 * Class PAdESRevocationData
 * 
 */
public class PAdESRevocationData extends CAdESRevocationData {

  /**
   * Instantiates a new revocation data.
   * @param crls
   *            the CRLs.
   * @param ocspResponses
   *            the OCSP responses.
   */
  public PAdESRevocationData(X509CRL[] crls, OCSPResponse[] ocspResponses) {
    // Adds no state; it exists so PAdES revocation data can be told apart by type.
    super(crls, ocspResponses);
  }

}
