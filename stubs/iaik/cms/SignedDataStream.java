// Stand-in for an outside library class (iaik.cms.SignedDataStream): a CMS SignedData read from a
// stream (one ContentInfo, content buffered in memory), parsed and verified by BouncyCastle.
package iaik.cms;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttributeCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Exception;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.RuntimeOperatorException;

public class SignedDataStream {

  private static final BouncyCastleProvider BC = new BouncyCastleProvider();

  private final ContentInfo contentInfo;
  private final SignedData signedData;
  private final int mode;
  private byte[] content;
  private final List<X509Certificate> certificates = new ArrayList<X509Certificate>();
  private final List<AttributeCertificate> attributeCertificates = new ArrayList<AttributeCertificate>();
  private final List<SignerInfo> signerInfos = new ArrayList<SignerInfo>();

  /** Reads one ContentInfo(SignedData) from the stream; bytes after it are left unread. */
  public SignedDataStream(InputStream in) throws CMSParsingException, IOException {
    try {
      ASN1Primitive object = new ASN1InputStream(in).readObject();
      if (object == null) {
        throw new CMSParsingException("No ContentInfo found");
      }
      contentInfo = ContentInfo.getInstance(object);
      if (!CMSObjectIdentifiers.signedData.equals(contentInfo.getContentType())) {
        throw new CMSParsingException("Not a SignedData: " + contentInfo.getContentType());
      }
      signedData = SignedData.getInstance(contentInfo.getContent());
      ASN1Encodable eContent = signedData.getEncapContentInfo().getContent();
      mode = eContent == null ? 2 : 1; // 1 implicit, 2 explicit (detached)
      content = eContent == null ? null : ASN1OctetString.getInstance(eContent).getOctets();
      if (signedData.getCertificates() != null) {
        for (ASN1Encodable choice : signedData.getCertificates()) {
          ASN1Primitive p = choice.toASN1Primitive();
          if (p instanceof ASN1Sequence) {
            certificates.add(new X509Certificate(p.getEncoded(ASN1Encoding.DL)));
          } else if (((ASN1TaggedObject) p).getTagNo() == 1 || ((ASN1TaggedObject) p).getTagNo() == 2) {
            attributeCertificates.add(new AttributeCertificate(ASN1Sequence.getInstance((ASN1TaggedObject) p, false)
                .getEncoded(ASN1Encoding.DL)));
          }
        }
      }
      for (ASN1Encodable info : signedData.getSignerInfos()) {
        signerInfos.add(new SignerInfo(this, org.bouncycastle.asn1.cms.SignerInfo.getInstance(info)));
      }
    } catch (ASN1Exception | CertificateException | CodingException | RuntimeException e) {
      throw new CMSParsingException("Invalid SignedData: " + e);
    }
  }

  /** Hands over the content of a detached signature (buffered in memory). */
  public void setInputStream(InputStream content) {
    try {
      // This stub reads the whole detached content into memory at once. IAIK's SignedDataStream
      // streams content instead.
      this.content = Util.readStream(content);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The signed content, or null where it is detached and not handed over. */
  public InputStream getInputStream() {
    // Each call returns a fresh stream over the buffered bytes, so the content can be read any
    // number of times, and verify works without reading it first. IAIK's stream has to be read to
    // its end before verify.
    return content == null ? null : new ByteArrayInputStream(content);
  }

  byte[] getContent() {
    return content;
  }

  public int getMode() {
    return mode;
  }

  public int getVersion() {
    return signedData.getVersion().getValue().intValue();
  }

  public ObjectID getEncapsulatedContentType() {
    return new ObjectID(signedData.getEncapContentInfo().getContentType().getId());
  }

  public X509Certificate[] getX509Certificates() {
    return certificates.toArray(new X509Certificate[0]);
  }

  public AttributeCertificate[] getAttributeCertificates() {
    return attributeCertificates.toArray(new AttributeCertificate[0]);
  }

  /** The certificate of SignedData.certificates that the identifier names, or null. */
  public X509Certificate getCertificate(CertificateIdentifier id) throws CMSException {
    for (X509Certificate cert : certificates) {
      if (id != null && id.identifiesCert(cert)) {
        return cert;
      }
    }
    return null;
  }

  public SignerInfo[] getSignerInfos() {
    return signerInfos.toArray(new SignerInfo[0]);
  }

  public RevocationInfoChoices getRevocationInfoChoices() throws CMSParsingException {
    return new RevocationInfoChoices(signedData.getCRLs());
  }

  /** Verifies the SignerInfo of the given certificate: content digest and signature value. */
  public void verify(java.security.cert.X509Certificate cert) throws CMSSignatureException {
    int index = 0;
    while (index < signerInfos.size() && !signerInfos.get(index).getSignerIdentifier().identifiesCert(cert)) {
      index++;
    }
    if (index == signerInfos.size()) {
      throw new CMSSignatureException("No SignerInfo for the given certificate");
    }
    if (content == null) {
      throw new CMSSignatureException("The signed content is not available");
    }
    boolean valid;
    try {
      CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content), contentInfo);
      SignerInformation signer = new ArrayList<SignerInformation>(cms.getSignerInfos().getSigners()).get(index);
      // A key-only verifier: the certificate's validity is the PKI module's business, not this one's.
      valid = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert.getPublicKey()));
    } catch (CMSSignerDigestMismatchException e) {
      throw new InvalidContentHashException(e.getMessage());
    } catch (RuntimeOperatorException e) {
      throw new InvalidSignatureValueException("Signature value does not verify: " + e.getMessage());
    } catch (org.bouncycastle.cms.CMSException | OperatorCreationException | RuntimeException e) {
      throw new CMSSignatureException("Signature could not be verified: " + e.getMessage());
    }
    if (!valid) {
      throw new InvalidSignatureValueException("Signature value does not verify");
    }
  }
}
