// Stand-in for an outside library class (iaik.pdf.asn1objects.ArchiveTimeStampv3): a CAdES
// archive-time-stamp-v3 attribute value, checked against an imprint its caller computed.
package iaik.pdf.asn1objects;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

public class ArchiveTimeStampv3 extends AttributeValue {

  public static final ObjectID oid = new ObjectID("0.4.0.1733.2.4");

  private final TimeStampToken token;
  private final byte[] calculatedImprint;

  /** @param calculatedImprint the expected message imprint (CadesAParameters), or null: unknown */
  public ArchiveTimeStampv3(ASN1Object token, byte[] calculatedImprint) throws CodingException {
    super(token);
    this.token = new TimeStampToken(token);
    this.calculatedImprint = calculatedImprint;
  }

  public TimeStampToken getTimeStampToken() {
    return token;
  }

  /** Checks signature and imprint; tsaCert null: with the certificate the token carries. */
  public void verifyTimeStampToken(X509Certificate tsaCert) throws TspVerificationException, CmsCadesException {
    SignatureTimeStamp.verify(token, tsaCert, calculatedImprint != null
        && MessageDigest.isEqual(token.getTSTInfo().getMessageImprint().getHashedMessage(), calculatedImprint));
  }
}
