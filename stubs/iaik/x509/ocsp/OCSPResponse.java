// Stand-in for an outside library class (iaik.x509.ocsp.OCSPResponse): an OCSP response, parsed by
// BouncyCastle and equal by its encoding.
package iaik.x509.ocsp;

import iaik.asn1.CodingException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class OCSPResponse {

  private static final BouncyCastleProvider BC = new BouncyCastleProvider();

  private final byte[] encoded;

  /**
   * @param encoded the DER encoding of an OCSPResponse, or of a BasicOCSPResponse (which is then
   *          wrapped into a successful OCSPResponse)
   */
  public OCSPResponse(byte[] encoded) throws CodingException {
    try {
      byte[] full;
      try {
        full = new OCSPResp(encoded).getEncoded();
      } catch (IOException | RuntimeException e) {
        BasicOCSPResp basic = new BasicOCSPResp(BasicOCSPResponse.getInstance(encoded));
        full = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic).getEncoded();
      }
      this.encoded = full;
    } catch (IOException | OCSPException | RuntimeException e) {
      throw new CodingException("Not an OCSP response", e);
    }
  }

  /** The DER encoding of the OCSPResponse. */
  public byte[] getEncoded() {
    return encoded.clone();
  }

  public byte[] getFingerprint(String algorithm) throws NoSuchAlgorithmException {
    return MessageDigest.getInstance(algorithm, BC).digest(encoded);
  }

  public boolean equals(Object o) {
    return o instanceof OCSPResponse && Arrays.equals(((OCSPResponse) o).encoded, encoded);
  }

  public int hashCode() {
    return Arrays.hashCode(encoded);
  }
}
