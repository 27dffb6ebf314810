// Stand-in for an outside library class (iaik.cms.IssuerAndSerialNumber): a certificate identifier
// made of issuer name and serial number.
package iaik.cms;

import java.math.BigInteger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cms.SignerId;

public class IssuerAndSerialNumber extends CertificateIdentifier {

  public IssuerAndSerialNumber(X500Name issuer, BigInteger serialNumber) {
    super(new SignerId(issuer, serialNumber));
  }
}
