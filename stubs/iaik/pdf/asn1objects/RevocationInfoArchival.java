// Stand-in for an outside library class (iaik.pdf.asn1objects.RevocationInfoArchival): the
// adbe-revocationInfoArchival signed attribute of a PDF signature, parsed with BouncyCastle.
package iaik.pdf.asn1objects;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.security.cert.CRLException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class RevocationInfoArchival {

  public static final ObjectID oid = new ObjectID("1.2.840.113583.1.1.8");

  private X509CRL[] crls;
  private OCSPResponse[] ocspResponses;

  /**
   * @param value SEQUENCE { crl [0] EXPLICIT SEQUENCE OF CertificateList OPTIONAL,
   *          ocsp [1] EXPLICIT SEQUENCE OF OCSPResponse OPTIONAL, otherRevInfo [2] ... }
   */
  public RevocationInfoArchival(ASN1Object value) throws CodingException {
    try {
      for (ASN1Encodable element : ASN1Sequence.getInstance(value.toASN1Primitive())) {
        ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(element);
        ASN1Sequence items = ASN1Sequence.getInstance(tagged, true);
        if (tagged.getTagNo() == 0) {
          crls = new X509CRL[items.size()];
          for (int i = 0; i < crls.length; i++) {
            crls[i] = new X509CRL(items.getObjectAt(i).toASN1Primitive().getEncoded(ASN1Encoding.DER));
          }
        } else if (tagged.getTagNo() == 1) {
          ocspResponses = new OCSPResponse[items.size()];
          for (int i = 0; i < ocspResponses.length; i++) {
            ocspResponses[i] = new OCSPResponse(items.getObjectAt(i).toASN1Primitive().getEncoded(ASN1Encoding.DER));
          }
        }
      }
    } catch (IOException | CRLException | RuntimeException e) {
      throw new CodingException("Bad adbe-revocationInfoArchival: " + e.getMessage(), e);
    }
  }

  /** The CRLs, or null where there are none. */
  public X509CRL[] getCrls() {
    return crls;
  }

  /** The OCSP responses, or null where there are none. */
  public OCSPResponse[] getOcspResponses() {
    return ocspResponses;
  }
}
