// Stand-in for an outside library class (iaik.smime.ess.ESSCertID): an ESSCertID or ESSCertIDv2
// (RFC 5035) read by BouncyCastle; the certificate hash is computed with BouncyCastle's digests.
package iaik.smime.ess;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.IssuerAndSerialNumber;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ESSCertID {

  private static final BouncyCastleProvider BC = new BouncyCastleProvider();

  private final String hashOid;
  private final byte[] certHash;
  private final IssuerAndSerialNumber issuerSerial;

  ESSCertID(String hashOid, byte[] certHash, IssuerSerial issuerSerial) {
    this.hashOid = hashOid;
    this.certHash = certHash;
    X500Name issuer = null;
    if (issuerSerial != null) {
      for (GeneralName name : issuerSerial.getIssuer().getNames()) {
        if (name.getTagNo() == GeneralName.directoryName && issuer == null) {
          issuer = X500Name.getInstance(name.getName());
        }
      }
    }
    this.issuerSerial = issuerSerial == null ? null
        : new IssuerAndSerialNumber(issuer, issuerSerial.getSerial().getValue());
  }

  public AlgorithmID getHashAlgorithm() {
    return new AlgorithmID(hashOid);
  }

  public byte[] getCertHash() {
    return certHash.clone();
  }

  /** The issuerSerial field (directory name and serial number), or null where absent. */
  public IssuerAndSerialNumber getIssuerSerial() {
    return issuerSerial;
  }

  /** True when the certificate's hash matches and, where present, the issuer and serial do. */
  public boolean identifiesCert(X509Certificate cert) throws NoSuchAlgorithmException {
    try {
      return MessageDigest.isEqual(MessageDigest.getInstance(hashOid, BC).digest(cert.getEncoded()), certHash)
          && (issuerSerial == null || issuerSerial.identifiesCert(cert));
    } catch (CertificateEncodingException e) {
      return false;
    }
  }
}
