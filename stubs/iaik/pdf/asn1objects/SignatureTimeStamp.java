// Stand-in for an outside library class (iaik.pdf.asn1objects.SignatureTimeStamp): a CAdES
// signature time-stamp, whose imprint is the hash of the signer's signature value.
package iaik.pdf.asn1objects;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.smime.attributes.SignatureTimeStampToken;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;

import java.security.cert.X509Certificate;

public class SignatureTimeStamp {

  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.14");

  private final TimeStampToken token;
  private final byte[] signatureValue;

  public SignatureTimeStamp(SignatureTimeStampToken token, byte[] signatureValue) throws CodingException {
    this.token = new TimeStampToken(token.toASN1Object());
    this.signatureValue = signatureValue;
  }

  public TimeStampToken getTimeStampToken() {
    return token;
  }

  /** Checks signature and imprint; tsaCert null: with the certificate the token carries. */
  public void verifyTimeStampToken(X509Certificate tsaCert) throws TspVerificationException, CmsCadesException {
    verify(token, tsaCert, token.verifyImprint(signatureValue));
  }

  static void verify(TimeStampToken token, X509Certificate tsaCert, boolean imprintMatches)
      throws TspVerificationException {
    X509Certificate cert = tsaCert != null ? tsaCert : token.getSigningCertificate();
    if (cert == null) {
      throw new TspVerificationException("The time-stamp token carries no signer certificate");
    }
    token.verifyTimeStampToken(cert);
    if (!imprintMatches) {
      throw new TspVerificationException("The message imprint does not match");
    }
  }
}
