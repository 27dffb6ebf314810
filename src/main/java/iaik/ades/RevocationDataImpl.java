/*
 * Stores the given CRL and OCSP response sets as they are and returns the same references, so null
 * stays null and later changes by the caller show through.
 */
package iaik.ades;

import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Set;

public class RevocationDataImpl implements RevocationData {
  
  private Set<X509CRL> crlData;
  private Set<OCSPResponse> ocspData;

  public RevocationDataImpl(Set<X509CRL> crlData, Set<OCSPResponse> ocspData) {
    this.crlData = crlData;
    this.ocspData = ocspData;
  }

  public Set<X509CRL> getCrlData() {
    return crlData;
  }

  public Set<OCSPResponse> getOcspData() {
    return ocspData;
  }
}
