// Stand-in for an outside library class (iaik.xml.crypto.xades.CertID): a XAdES Cert element (digest
// and issuer/serial of a certificate), read from the DOM.
package iaik.xml.crypto.xades;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

import org.bouncycastle.asn1.x509.IssuerSerial;
import org.w3c.dom.Element;

public class CertID {

  private final CertDigest certDigest;
  private final X509IssuerSerial issuerSerial;

  CertID(Element e) throws Exception {
    Element d = XAdESSignature.child(e, "CertDigest");
    certDigest = d == null ? null : new CertDigest(
        XAdESSignature.child(d, "DigestMethod").getAttribute("Algorithm"),
        XAdESSignature.base64(XAdESSignature.child(d, "DigestValue")));
    Element is = XAdESSignature.child(e, "IssuerSerial");
    Element v2 = XAdESSignature.child(e, "IssuerSerialV2");
    String name = null;
    BigInteger serial = null;
    if (is != null) {
      name = XAdESSignature.child(is, "X509IssuerName").getTextContent().trim();
      serial = new BigInteger(XAdESSignature.child(is, "X509SerialNumber").getTextContent().trim());
    } else if (v2 != null) {
      // XAdES 1.4.1 / EN 319 132: the DER of an IssuerSerial (RFC 5035)
      IssuerSerial der = IssuerSerial.getInstance(XAdESSignature.base64(v2));
      name = new X500Principal(der.getIssuer().getNames()[0].getName().toASN1Primitive().getEncoded()).toString();
      serial = der.getSerial().getValue();
    }
    issuerSerial = name == null ? null : KeyInfoFactory.getInstance("DOM", "XMLDSig").newX509IssuerSerial(name, serial);
  }

  public CertDigest getCertDigest() {
    return certDigest;
  }

  public X509IssuerSerial getIssuerSerial() {
    return issuerSerial;
  }

  /** The CertDigest element: digest method and value. */
  public static class CertDigest {

    private final String algorithm;
    private final byte[] value;

    CertDigest(String algorithm, byte[] value) {
      this.algorithm = algorithm;
      this.value = value;
    }

    public DigestMethod getDigestMethod() {
      return new DigestMethod() {
        public String getAlgorithm() {
          return algorithm;
        }

        public AlgorithmParameterSpec getParameterSpec() {
          return null;
        }

        public boolean isFeatureSupported(String feature) {
          return false;
        }
      };
    }

    public byte[] getDigestValue() {
      return value.clone();
    }
  }
}
