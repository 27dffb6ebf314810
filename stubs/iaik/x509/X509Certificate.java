// Stand-in for an outside library class (iaik.x509.X509Certificate): an X.509 certificate that hands
// the parsing and checking on to the JDK's X.509 certificate factory.
package iaik.x509;

import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Parses the encoding once, at construction, with the JDK's X.509 CertificateFactory and passes
 * the standard certificate methods on to that parsed certificate. toByteArray returns its DER
 * encoding and turns an encoding failure into an IllegalStateException. getFingerprint hashes that
 * encoding with a BouncyCastle digest, and getSignatureAlgorithm wraps the signature algorithm
 * OID.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

  private static final long serialVersionUID = 1L;

  private static final BouncyCastleProvider BC = new BouncyCastleProvider();

  private final java.security.cert.X509Certificate cert;

  public X509Certificate(byte[] encoded) throws CertificateException {
    this(new ByteArrayInputStream(encoded));
  }

  public X509Certificate(InputStream in) throws CertificateException {
    cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(in);
  }

  /** The DER encoding. */
  public byte[] toByteArray() {
    try {
      return cert.getEncoded();
    } catch (CertificateEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The digest of the DER encoding with the given algorithm (e.g. "SHA1", "SHA256"). */
  public byte[] getFingerprint(String algorithm) throws NoSuchAlgorithmException {
    return MessageDigest.getInstance(algorithm, BC).digest(toByteArray());
  }

  public AlgorithmID getSignatureAlgorithm() {
    return new AlgorithmID(cert.getSigAlgOID());
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    cert.checkValidity();
  }

  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    cert.checkValidity(date);
  }

  public int getVersion() {
    return cert.getVersion();
  }

  public BigInteger getSerialNumber() {
    return cert.getSerialNumber();
  }

  public Principal getIssuerDN() {
    return cert.getIssuerDN();
  }

  public X500Principal getIssuerX500Principal() {
    return cert.getIssuerX500Principal();
  }

  public Principal getSubjectDN() {
    return cert.getSubjectDN();
  }

  public X500Principal getSubjectX500Principal() {
    return cert.getSubjectX500Principal();
  }

  public Date getNotBefore() {
    return cert.getNotBefore();
  }

  public Date getNotAfter() {
    return cert.getNotAfter();
  }

  public byte[] getTBSCertificate() throws CertificateEncodingException {
    return cert.getTBSCertificate();
  }

  public byte[] getSignature() {
    return cert.getSignature();
  }

  public String getSigAlgName() {
    return cert.getSigAlgName();
  }

  public String getSigAlgOID() {
    return cert.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return cert.getSigAlgParams();
  }

  public boolean[] getIssuerUniqueID() {
    return cert.getIssuerUniqueID();
  }

  public boolean[] getSubjectUniqueID() {
    return cert.getSubjectUniqueID();
  }

  public boolean[] getKeyUsage() {
    return cert.getKeyUsage();
  }

  public int getBasicConstraints() {
    return cert.getBasicConstraints();
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    return cert.getEncoded();
  }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CertificateException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    cert.verify(key, sigProvider);
  }

  public PublicKey getPublicKey() {
    return cert.getPublicKey();
  }

  public boolean hasUnsupportedCriticalExtension() {
    return cert.hasUnsupportedCriticalExtension();
  }

  public Set<String> getCriticalExtensionOIDs() {
    return cert.getCriticalExtensionOIDs();
  }

  public Set<String> getNonCriticalExtensionOIDs() {
    return cert.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String oid) {
    return cert.getExtensionValue(oid);
  }

  public String toString() {
    return cert.toString();
  }
}
