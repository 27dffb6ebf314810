// Stand-in for an outside library class (iaik.tsp.TimeStampToken): an RFC 3161 time-stamp token,
// parsed and its signature checked by BouncyCastle's TSP classes.
package iaik.tsp;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSException;
import iaik.cms.CertificateNotFoundException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.smime.ess.ESSCertID;
import iaik.smime.ess.SigningCertificate;
import iaik.smime.ess.SigningCertificateV2;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;

public class TimeStampToken {

  private static final BouncyCastleProvider BC = new BouncyCastleProvider();

  private final org.bouncycastle.tsp.TimeStampToken token;
  private final SignedDataStream signedData;
  private byte[] imprintData;

  /** @param contentInfo the token: a ContentInfo holding a SignedData with a TSTInfo */
  public TimeStampToken(ASN1Object contentInfo) throws CodingException {
    try {
      ContentInfo ci = ContentInfo.getInstance(contentInfo.toASN1Primitive());
      token = new org.bouncycastle.tsp.TimeStampToken(ci);
      signedData = new SignedDataStream(new ByteArrayInputStream(ci.getEncoded(ASN1Encoding.DL)));
    } catch (TSPException | IOException | CMSException | RuntimeException e) {
      throw new CodingException("Not a time-stamp token: " + e.getMessage(), e);
    }
  }

  public TSTInfo getTSTInfo() {
    return new TSTInfo(token.getTimeStampInfo());
  }

  /** The hash algorithm of the message imprint. */
  public AlgorithmID getHashAlgorithm() {
    return getTSTInfo().getMessageImprint().getHashAlgorithm();
  }

  public SignedDataStream getSignedData() {
    return signedData;
  }

  /** The certificate of the token's signer among the certificates the token carries, or null. */
  public X509Certificate getSigningCertificate() {
    for (X509CertificateHolder holder : token.getCertificates().getMatches(null)) {
      if (!token.getSID().match(holder)) {
        continue;
      }
      try {
        return new X509Certificate(holder.getEncoded());
      } catch (IOException | CertificateException e) {
        return null;
      }
    }
    return null;
  }

  /** Checks the token's signature (and its message-digest over the TSTInfo) with that certificate's key. */
  public void verifyTimeStampToken(java.security.cert.X509Certificate tsaCert) throws TspVerificationException {
    if (tsaCert == null) {
      throw new TspVerificationException("No TSA certificate given");
    }
    boolean valid;
    try {
      valid = token.isSignatureValid(
          new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(tsaCert.getPublicKey()));
    } catch (TSPException | OperatorCreationException | RuntimeException e) {
      throw new TspVerificationException("Time-stamp token does not verify: " + e.getMessage());
    }
    if (!valid) {
      throw new TspVerificationException("Time-stamp token signature does not verify");
    }
  }

  /** As verifyTimeStampToken(cert), with the certificate the token carries; and the imprint, where set. */
  public void verifyTimeStampToken() throws TspVerificationException, CertificateNotFoundException {
    X509Certificate cert = getSigningCertificate();
    if (cert == null) {
      throw new CertificateNotFoundException("The time-stamp token carries no signer certificate");
    }
    verifyTimeStampToken(cert);
    if (imprintData != null && !verifyImprint(imprintData)) {
      throw new TspVerificationException("The message imprint does not match the time-stamped data");
    }
  }

  /** The time-stamped data, where its holder knows it (a PDF document time-stamp's byte ranges). */
  public void setImprintData(byte[] data) {
    imprintData = data;
  }

  /** True when the message imprint is the hash of data (hash algorithm of the imprint). */
  public boolean verifyImprint(byte[] data) {
    try {
      String algorithm = token.getTimeStampInfo().getMessageImprintAlgOID().getId();
      byte[] hash = MessageDigest.getInstance(algorithm, BC).digest(data);
      return MessageDigest.isEqual(hash, token.getTimeStampInfo().getMessageImprintDigest());
    } catch (NoSuchAlgorithmException e) {
      return false;
    }
  }

  /** True when the first ESSCertID of the token's signing-certificate(-v2) attribute identifies cert. */
  public boolean isSigningCertificate(java.security.cert.X509Certificate cert) throws CertificateException {
    if (cert == null) {
      return false;
    }
    SignerInfo signer = signedData.getSignerInfos()[0];
    try {
      SigningCertificateV2 v2 = signer.getSigningCertificateV2Attribute();
      SigningCertificate v1 = signer.getSigningCertificateAttribute();
      ESSCertID[] ids = v2 != null ? v2.getESSCertIDs() : v1 != null ? v1.getESSCertIDs() : new ESSCertID[0];
      return ids.length > 0 && ids[0].identifiesCert(cert);
    } catch (CMSException | NoSuchAlgorithmException e) {
      throw new CertificateException(e.getMessage(), e);
    }
  }
}
