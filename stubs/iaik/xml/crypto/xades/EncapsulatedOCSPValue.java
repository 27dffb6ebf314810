// Stand-in for an outside library class (iaik.xml.crypto.xades.EncapsulatedOCSPValue): a base64 OCSP
// response of XAdES RevocationValues; its DER goes to new iaik.x509.ocsp.OCSPResponse(byte[]).
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class EncapsulatedOCSPValue {

  private final byte[] response;

  EncapsulatedOCSPValue(Element e) {
    response = XAdESSignature.base64(e);
  }

  /** The DER encoding of the OCSP response. */
  public byte[] getOCSPResponse() {
    return response.clone();
  }
}
