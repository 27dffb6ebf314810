// Stand-in for an outside library class (iaik.cms.RevocationInfoChoices): the crls field of a
// SignedData: CRLs and OCSP responses (other format id-ri-ocsp-response), read with BouncyCastle.
package iaik.cms;

import iaik.x509.X509CRL;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.OtherRevocationInfoFormat;

public class RevocationInfoChoices {

  private final List<X509CRL> crls = new ArrayList<X509CRL>();
  private final List<OCSPRevocationInfo> ocspInfos = new ArrayList<OCSPRevocationInfo>();

  RevocationInfoChoices(ASN1Set choices) throws CMSParsingException {
    if (choices == null) {
      return;
    }
    try {
      for (ASN1Encodable choice : choices) {
        ASN1Primitive p = choice.toASN1Primitive();
        if (!(p instanceof ASN1TaggedObject)) {
          crls.add(new X509CRL(p.getEncoded(ASN1Encoding.DL)));
        } else if (((ASN1TaggedObject) p).getTagNo() == 1) {
          OtherRevocationInfoFormat other = OtherRevocationInfoFormat.getInstance((ASN1TaggedObject) p, false);
          if (CMSObjectIdentifiers.id_ri_ocsp_response.equals(other.getInfoFormat())) {
            ocspInfos.add(new OCSPRevocationInfo(other.getInfo()));
          }
        }
      }
    } catch (CRLException | IOException | RuntimeException e) {
      throw new CMSParsingException("Bad revocation info: " + e.getMessage());
    }
  }

  public X509CRL[] getX509CRLs() {
    return crls.toArray(new X509CRL[0]);
  }

  public OCSPRevocationInfo[] getOCSPRevocationInfos() {
    return ocspInfos.toArray(new OCSPRevocationInfo[0]);
  }
}
