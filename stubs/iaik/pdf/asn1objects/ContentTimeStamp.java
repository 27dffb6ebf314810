// Stand-in for an outside library class (iaik.pdf.asn1objects.ContentTimeStamp): a CAdES content
// time-stamp, whose imprint is the digest of the signed content.
package iaik.pdf.asn1objects;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.tsp.MessageImprint;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

public class ContentTimeStamp {

  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.20");

  private final TimeStampToken token;
  private final byte[] contentDigest;
  private final AlgorithmID digestAlgorithm;

  /** @param contentDigest the digest of the signed content, computed with digestAlgorithm */
  public ContentTimeStamp(ASN1Object token, byte[] contentDigest, AlgorithmID digestAlgorithm) throws CodingException {
    this.token = new TimeStampToken(token);
    this.contentDigest = contentDigest;
    this.digestAlgorithm = digestAlgorithm;
  }

  public TimeStampToken getTimeStampToken() throws CmsCadesException {
    return token;
  }

  /** Checks signature and imprint; tsaCert null: with the certificate the token carries. */
  public void verifyTimeStampToken(X509Certificate tsaCert) throws TspVerificationException, CmsCadesException {
    // The digest can be compared only where the imprint uses the same hash algorithm; else mismatch.
    MessageImprint imprint = token.getTSTInfo().getMessageImprint();
    boolean matches = digestAlgorithm != null && contentDigest != null
        && imprint.getHashAlgorithm().getName().equals(digestAlgorithm.getName())
        && MessageDigest.isEqual(imprint.getHashedMessage(), contentDigest);
    SignatureTimeStamp.verify(token, tsaCert, matches);
  }
}
