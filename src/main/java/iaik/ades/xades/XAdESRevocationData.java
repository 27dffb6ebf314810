/*
 * Holds the CRLs and OCSP responses used in validating an XAdES signature. They are supplied, left
 * empty, or read from the signature's RevocationValues. The CRL and OCSP lists are read in
 * separate steps, so when one list is missing only that set is left empty. Each OCSP entry that
 * cannot be parsed is dropped on its own.
 */
package iaik.ades.xades;

import iaik.ades.RevocationData;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XAdESRevocationData implements RevocationData {

  /**
   * AdES signature
   */
  private XAdESSignature signature;

  /**
   * CRL data
   */
  private Set<X509CRL> crlData;

  /**
   * OCSP data
   */
  private Set<OCSPResponse> ocspData;

  /**
   * Construct new {@link XAdESRevocationData}
   */
  public XAdESRevocationData() {
    this.signature = null;
    this.crlData = new HashSet<X509CRL>();
    this.ocspData = new HashSet<OCSPResponse>();
  }

  /**
   * Construct new {@link XAdESRevocationData}
   * 
   * @param crlData
   *          set of {@link X509CRL}
   * 
   * @param ocspData
   *          set of {@link OCSPResponse}
   */
  public XAdESRevocationData(Set<X509CRL> crlData, Set<OCSPResponse> ocspData) {
    // Both sets are stored as given, without copying.
    this.crlData = crlData;
    this.ocspData = ocspData;
    this.signature = null;
  }

  /**
   * Construct new {@link XAdESRevocationData}
   * 
   * @param signature
   *          {@link XAdESSignature}
   */
  public XAdESRevocationData(XAdESSignature signature) {
    this.signature = signature;
    // When this is null, each list access below throws NullPointerException and both sets end up
    // empty.
    RevocationValues revocationValues = XAdESUtil.getRevocationValues(this.signature);
    try {
      List<?> encapsulatedCrlValues = revocationValues.getCRLValues();
      List<X509CRL> x509CrlList = new ArrayList<X509CRL>();
      for (Object object : encapsulatedCrlValues) {
        EncapsulatedCRLValue encapsulatedCrlValue = (EncapsulatedCRLValue) object;
        x509CrlList.add((X509CRL) encapsulatedCrlValue.getCRL());
      }
      // A HashSet keeps equal CRLs only once.
      this.crlData = new HashSet<X509CRL>(x509CrlList);
    } catch (NullPointerException npe) {
      this.crlData = new HashSet<X509CRL>();
    }
    // A separate try block keeps the CRL result when the OCSP list is missing.
    try {
      List<?> encapsulatedOcspValues = revocationValues.getOCSPValues();
      List<OCSPResponse> ocspEntryList = new ArrayList<OCSPResponse>();
      for (Object object : encapsulatedOcspValues) {
        EncapsulatedOCSPValue encapsulatedOcspValue = (EncapsulatedOCSPValue) object;
        try {
          // Because of the per-entry catch, an unreadable response is skipped while the remaining
          // ones are still collected.
          ocspEntryList.add(new OCSPResponse(encapsulatedOcspValue.getOCSPResponse()));
        } catch (Exception ignore) {
          // some EncapsulatedOCSPValue cannot be read by
          // iaik.x509.ocsp.OCSPResponse
        }
      }
      this.ocspData = new HashSet<OCSPResponse>(ocspEntryList);
    } catch (NullPointerException npe) {
      this.ocspData = new HashSet<OCSPResponse>();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<X509CRL> getCrlData() {
    return crlData;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<OCSPResponse> getOcspData() {
    // The stored set itself is returned, so callers share it with this instance.
    return ocspData;
  }

}
