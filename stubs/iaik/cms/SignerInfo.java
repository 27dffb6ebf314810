// Stand-in for an outside library class (iaik.cms.SignerInfo): one SignerInfo of a SignedData,
// read from BouncyCastle's SignerInfo structure.
package iaik.cms;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.smime.ess.SigningCertificate;
import iaik.smime.ess.SigningCertificateV2;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SignerInfo {

  private static final BouncyCastleProvider BC = new BouncyCastleProvider();
  private static final ObjectID MESSAGE_DIGEST = new ObjectID("1.2.840.113549.1.9.4");
  private static final ObjectID SIGNING_CERTIFICATE = new ObjectID("1.2.840.113549.1.9.16.2.12");
  private static final ObjectID SIGNING_CERTIFICATE_V2 = new ObjectID("1.2.840.113549.1.9.16.2.47");

  /** The version number of a SignerInfo. */
  public static final class CMSVersion {
    private final int version;

    CMSVersion(int version) {
      this.version = version;
    }

    public int getVersion() {
      return version;
    }
  }

  private final SignedDataStream signedData;
  private final org.bouncycastle.asn1.cms.SignerInfo info;

  SignerInfo(SignedDataStream signedData, org.bouncycastle.asn1.cms.SignerInfo info) {
    this.signedData = signedData;
    this.info = info;
  }

  /** The DER encoding of the SignerInfo. */
  public byte[] getEncoded() throws IOException {
    return info.getEncoded(ASN1Encoding.DER);
  }

  public CMSVersion getCMSVersion() {
    return new CMSVersion(info.getVersion().getValue().intValue());
  }

  public CertificateIdentifier getSignerIdentifier() {
    SignerIdentifier sid = info.getSID();
    if (sid.isTagged()) {
      return new CertificateIdentifier(new SignerId(ASN1OctetString.getInstance(sid.getId()).getOctets()));
    }
    org.bouncycastle.asn1.cms.IssuerAndSerialNumber ias =
        org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance(sid.getId());
    return new IssuerAndSerialNumber(ias.getName(), ias.getSerialNumber().getValue());
  }

  public AlgorithmID getDigestAlgorithm() {
    return new AlgorithmID(info.getDigestAlgorithm().getAlgorithm().getId());
  }

  public AlgorithmID getSignatureAlgorithm() {
    return new AlgorithmID(info.getDigestEncryptionAlgorithm().getAlgorithm().getId());
  }

  public byte[] getSignatureValue() {
    return info.getEncryptedDigest().getOctets();
  }

  /** The first signed attribute of that type, or null. */
  public Attribute getSignedAttribute(ObjectID type) {
    List<Attribute> found = find(info.getAuthenticatedAttributes(), type);
    return found.isEmpty() ? null : found.get(0);
  }

  /** The first unsigned attribute of that type, or null. */
  public Attribute getUnsignedAttribute(ObjectID type) {
    List<Attribute> found = find(info.getUnauthenticatedAttributes(), type);
    return found.isEmpty() ? null : found.get(0);
  }

  /** All signed attributes of that type, in their order; empty where there are none. */
  public Attribute[] getSignedAttributes(ObjectID type) {
    return find(info.getAuthenticatedAttributes(), type).toArray(new Attribute[0]);
  }

  /** All unsigned attributes of that type, in their order; empty where there are none. */
  public Attribute[] getUnsignedAttributes(ObjectID type) {
    return find(info.getUnauthenticatedAttributes(), type).toArray(new Attribute[0]);
  }

  private static List<Attribute> find(ASN1Set attributes, ObjectID type) {
    List<Attribute> found = new ArrayList<Attribute>();
    if (attributes != null) {
      for (ASN1Encodable a : attributes) {
        org.bouncycastle.asn1.cms.Attribute attribute = org.bouncycastle.asn1.cms.Attribute.getInstance(a);
        if (attribute.getAttrType().getId().equals(type.getID())) {
          found.add(new CMSAttribute(attribute));
        }
      }
    }
    return found;
  }

  /** The digest of the signed content, computed with the signer's digest algorithm. */
  public byte[] getDigest() throws CMSException {
    byte[] content = signedData.getContent();
    if (content == null) {
      throw new CMSException("The signed content is not available");
    }
    try {
      return MessageDigest.getInstance(info.getDigestAlgorithm().getAlgorithm().getId(), BC).digest(content);
    } catch (NoSuchAlgorithmException e) {
      throw new CMSException("Unknown digest algorithm: " + e.getMessage());
    }
  }

  /** The value of the message-digest attribute. */
  public byte[] getSignedDigest() throws CMSException {
    Attribute attribute = getSignedAttribute(MESSAGE_DIGEST);
    if (attribute == null) {
      throw new CMSException("No message-digest attribute");
    }
    try {
      return ASN1OctetString.getInstance(attribute.getValue()[0].toASN1Primitive()).getOctets();
    } catch (RuntimeException e) {
      throw new CMSException("Bad message-digest attribute");
    }
  }

  public SigningCertificate getSigningCertificateAttribute() throws CMSException {
    Attribute attribute = getSignedAttribute(SIGNING_CERTIFICATE);
    try {
      return attribute == null ? null : new SigningCertificate(attribute.getValue()[0]);
    } catch (CodingException | RuntimeException e) {
      throw new CMSException("Bad signing-certificate attribute: " + e.getMessage());
    }
  }

  public SigningCertificateV2 getSigningCertificateV2Attribute() throws CMSException {
    Attribute attribute = getSignedAttribute(SIGNING_CERTIFICATE_V2);
    try {
      return attribute == null ? null : new SigningCertificateV2(attribute.getValue()[0]);
    } catch (CodingException | RuntimeException e) {
      throw new CMSException("Bad signing-certificate-v2 attribute: " + e.getMessage());
    }
  }
}
