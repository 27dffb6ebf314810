/*
 * Gathers CRLs and OCSP responses into two HashSets, so equal entries collapse into one. The sets
 * are filled either from caller arrays or by converting the entries of a CMS
 * RevocationInfoChoices.
 */
package iaik.ades.cades;

import iaik.ades.RevocationData;
import iaik.asn1.CodingException;
import iaik.cms.CMSParsingException;
import iaik.cms.OCSPRevocationInfo;
import iaik.cms.RevocationInfoChoices;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CAdESRevocationData
implements RevocationData {
  
  private Set<X509CRL> crlData;
  private Set<OCSPResponse> ocspData;
  
  /**
   * Starts both sets empty; the other constructors call it first, so neither field is ever null.
   */
  protected CAdESRevocationData() {
    crlData = new HashSet<X509CRL>();
    ocspData = new HashSet<OCSPResponse>();
  }

  public CAdESRevocationData(
    X509CRL[] crlData, OCSPResponse[] ocspData) {
    this();
    // Null arrays are treated as empty, which gives empty sets instead of a NullPointerException
    // from Arrays.asList.
    if (crlData == null) {
      crlData = new X509CRL[0];
    }
    if (ocspData == null) {
      ocspData = new OCSPResponse[0];
    }
    this.ocspData.addAll(Arrays.asList(ocspData));
    this.crlData.addAll(Arrays.asList(crlData));
  }

  public CAdESRevocationData(RevocationInfoChoices revInfos)
    throws CMSParsingException {
    this();
    for (OCSPRevocationInfo ori : revInfos.getOCSPRevocationInfos()) {
      try {
        this.ocspData.add(new OCSPResponse(ori.getBasicResponse()));
      } catch (CodingException cEx) {
        // A single OCSP entry that cannot be decoded fails the whole construction;
        // CAdESCertificateValidationData then falls back to empty revocation data.
        throw new CMSParsingException();
      }
    }
    this.crlData.addAll(Arrays.asList(revInfos.getX509CRLs()));
  }
  
  public Set<X509CRL> getCrlData() {
    return crlData;
  }

  public Set<OCSPResponse> getOcspData() {
    return ocspData;
  }
}
