// Stand-in for an outside library class (iaik.pdf.parameters.CadesAParameters): here only the
// archive-time-stamp-v3 imprint of ETSI EN 319 122-1, from BouncyCastle's ASN.1 and digests.
package iaik.pdf.parameters;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CadesAParameters {

  private static final BouncyCastleProvider BC = new BouncyCastleProvider();

  /**
   * The hash, with hashAlgorithm, of: eContentType, the hash of the signed content, the SignerInfo
   * fields version, sid, digestAlgorithm, signedAttrs ([0] IMPLICIT), signatureAlgorithm, signature
   * (each DER), and the ats-hash-index-v3 value bytes.
   */
  public static byte[] calculateArchiveTimestampImprint(SignedDataStream signedData, SignerInfo signerInfo,
      AlgorithmID hashAlgorithm, byte[] atsHashIndex) throws CMSParsingException, NoSuchAlgorithmException {
    MessageDigest md = MessageDigest.getInstance(hashAlgorithm.getImplementationName(), BC);
    InputStream content = signedData.getInputStream();
    if (content == null) {
      throw new CMSParsingException("The signed content is not available");
    }
    try {
      ASN1ObjectIdentifier contentType = new ASN1ObjectIdentifier(signedData.getEncapsulatedContentType().getID());
      md.update(contentType.getEncoded(ASN1Encoding.DER));
      md.update(MessageDigest.getInstance(md.getAlgorithm(), BC).digest(Util.readStream(content)));
      org.bouncycastle.asn1.cms.SignerInfo si =
          org.bouncycastle.asn1.cms.SignerInfo.getInstance(signerInfo.getEncoded());
      md.update(si.getVersion().getEncoded(ASN1Encoding.DER));
      md.update(si.getSID().getEncoded(ASN1Encoding.DER));
      md.update(si.getDigestAlgorithm().getEncoded(ASN1Encoding.DER));
      if (si.getAuthenticatedAttributes() != null) {
        md.update(new DERTaggedObject(false, 0, si.getAuthenticatedAttributes()).getEncoded(ASN1Encoding.DER));
      }
      md.update(si.getDigestEncryptionAlgorithm().getEncoded(ASN1Encoding.DER));
      md.update(si.getEncryptedDigest().getEncoded(ASN1Encoding.DER));
    } catch (IOException | RuntimeException e) {
      throw new CMSParsingException("Cannot encode the SignerInfo: " + e.getMessage());
    }
    md.update(atsHashIndex);
    return md.digest();
  }
}
