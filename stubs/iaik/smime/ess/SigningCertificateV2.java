// Stand-in for an outside library class (iaik.smime.ess.SigningCertificateV2): the ESS
// signing-certificate-v2 attribute value (RFC 5035), parsed by BouncyCastle; hash default SHA-256.
package iaik.smime.ess;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.PolicyInformation;

/**
 * Parses the attribute value with BouncyCastle and turns each ESSCertIDv2 into an ESSCertID,
 * taking SHA-256 where no hash algorithm is given; any parse failure becomes a CodingException.
 */
public class SigningCertificateV2 {

  private final ESSCertID[] certIds;
  private final PolicyInformation[] policies;

  public SigningCertificateV2(ASN1Object value) throws CodingException {
    try {
      org.bouncycastle.asn1.ess.SigningCertificateV2 sc =
          org.bouncycastle.asn1.ess.SigningCertificateV2.getInstance(value.toASN1Primitive());
      ESSCertIDv2[] certs = sc.getCerts();
      certIds = new ESSCertID[certs.length];
      for (int i = 0; i < certs.length; i++) {
        String hashOid = certs[i].getHashAlgorithm() == null ? NISTObjectIdentifiers.id_sha256.getId()
            : certs[i].getHashAlgorithm().getAlgorithm().getId();
        certIds[i] = new ESSCertID(hashOid, certs[i].getCertHash(), certs[i].getIssuerSerial());
      }
      policies = sc.getPolicies();
    } catch (RuntimeException e) {
      throw new CodingException("Bad SigningCertificateV2", e);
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
