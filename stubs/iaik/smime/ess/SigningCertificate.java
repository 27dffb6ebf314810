// Stand-in for an outside library class (iaik.smime.ess.SigningCertificate): the ESS
// signing-certificate attribute value (RFC 2634), parsed by BouncyCastle; hashes are SHA-1.
package iaik.smime.ess;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.PolicyInformation;

public class SigningCertificate {

  private final ESSCertID[] certIds;
  private final PolicyInformation[] policies;

  public SigningCertificate(ASN1Object value) throws CodingException {
    try {
      org.bouncycastle.asn1.ess.SigningCertificate sc =
          org.bouncycastle.asn1.ess.SigningCertificate.getInstance(value.toASN1Primitive());
      org.bouncycastle.asn1.ess.ESSCertID[] certs = sc.getCerts();
      certIds = new ESSCertID[certs.length];
      for (int i = 0; i < certs.length; i++) {
        certIds[i] = new ESSCertID(OIWObjectIdentifiers.idSHA1.getId(), certs[i].getCertHash(),
            certs[i].getIssuerSerial());
      }
      policies = sc.getPolicies();
    } catch (RuntimeException e) {
      throw new CodingException("Bad SigningCertificate", e);
    }
  }

  public ESSCertID[] getESSCertIDs() {
    return certIds.clone();
  }

  /** The policies field, or null where absent. */
  public PolicyInformation[] getPolicies() {
    return policies;
  }
}
