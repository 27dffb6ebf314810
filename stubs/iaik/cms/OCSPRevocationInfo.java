// Stand-in for an outside library class (iaik.cms.OCSPRevocationInfo): an OCSP response held in the
// revocation info choices of a SignedData (other format id-ri-ocsp-response), parsed by BouncyCastle.
package iaik.cms;

import iaik.asn1.CodingException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;

public class OCSPRevocationInfo {

  private final ASN1Encodable ocspResponse;

  OCSPRevocationInfo(ASN1Encodable ocspResponse) {
    this.ocspResponse = ocspResponse;
  }

  /** The DER encoding of the BasicOCSPResponse inside the response. */
  public byte[] getBasicResponse() throws CodingException {
    try {
      Object basic = new OCSPResp(OCSPResponse.getInstance(ocspResponse)).getResponseObject();
      if (!(basic instanceof BasicOCSPResp)) {
        throw new CodingException("No basic OCSP response");
      }
      return ((BasicOCSPResp) basic).getEncoded();
    } catch (OCSPException | IOException | RuntimeException e) {
      throw new CodingException("Bad OCSP response", e);
    }
  }
}
