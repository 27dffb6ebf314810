package iaik.ades;

import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Set;

/**
 * The CRLs and OCSP responses that come with a signature or time-stamp.
 */
public interface RevocationData {

  public Set<X509CRL> getCrlData();

  public Set<OCSPResponse> getOcspData();
}
