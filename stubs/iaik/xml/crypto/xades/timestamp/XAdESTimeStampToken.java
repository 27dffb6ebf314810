// Stand-in for an outside library class (iaik.xml.crypto.xades.timestamp.XAdESTimeStampToken, a type
// its callers never name): an RFC 3161 time-stamp token, parsed and verified by BouncyCastle's TSP classes.
package iaik.xml.crypto.xades.timestamp;

import iaik.x509.X509Certificate;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.tsp.TimeStampToken;

public class XAdESTimeStampToken {

  private static final BouncyCastleProvider BC = new BouncyCastleProvider();

  private final TimeStampToken token;
  private final X509Certificate tsaCertificate;

  /** @param encoded the DER of the token (a CMS ContentInfo) */
  @SuppressWarnings("unchecked")
  public XAdESTimeStampToken(byte[] encoded) throws TimeStampTokenException {
    try {
      token = new TimeStampToken(new CMSSignedData(encoded));
      Collection<X509CertificateHolder> certs = token.getCertificates().getMatches(token.getSID());
      tsaCertificate = certs.isEmpty() ? null : new X509Certificate(certs.iterator().next().getEncoded());
    } catch (Exception e) {
      throw new TimeStampTokenException("Not a time-stamp token: " + e, e);
    }
  }

  /** The time-stamp time (genTime). */
  public Date getTime() {
    return token.getTimeStampInfo().getGenTime();
  }

  /** The TSA certificate from the token's certificates, or null. */
  public X509Certificate getTSACertificate() {
    return tsaCertificate;
  }

  /** Whether the token is signed with the key of the given (ESS-identified) TSA certificate. */
  public boolean validateSignature(X509Certificate tsaCertificate) throws TimeStampTokenException {
    try {
      token.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(tsaCertificate));
      return true;
    } catch (TSPValidationException e) {
      return false;
    } catch (Exception e) {
      throw new TimeStampTokenException("Cannot check the time-stamp token: " + e, e);
    }
  }

  /** Whether the message imprint is the digest of the given data. */
  public boolean isImprintOf(byte[] data) throws TimeStampTokenException {
    try {
      DigestCalculator digest = new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()
          .get(token.getTimeStampInfo().getHashAlgorithm());
      try (OutputStream out = digest.getOutputStream()) {
        out.write(data);
      }
      return Arrays.equals(digest.getDigest(), token.getTimeStampInfo().getMessageImprintDigest());
    } catch (Exception e) {
      throw new TimeStampTokenException("Cannot digest with the token's algorithm: " + e, e);
    }
  }
}
