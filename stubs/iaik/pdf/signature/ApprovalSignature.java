// Stand-in for an outside library class (iaik.pdf.signature.ApprovalSignature): one signature of a
// PDF (read by PdfSignatureReader with PDFBox); its CMS with the signed byte ranges as content.
package iaik.pdf.signature;

import iaik.asn1.CodingException;
import iaik.asn1.structures.Attribute;
import iaik.cms.CMSException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.pdf.asn1objects.RevocationInfoArchival;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

public class ApprovalSignature {

  private final SignedDataStream signedData;
  private final Calendar signingTime;

  ApprovalSignature(byte[] contents, byte[] signedBytes, Calendar signingTime) throws PdfSignatureException {
    try {
      signedData = new SignedDataStream(new ByteArrayInputStream(contents));
    } catch (CMSException | IOException e) {
      throw new PdfSignatureException(e);
    }
    signedData.setInputStream(new ByteArrayInputStream(signedBytes));
    this.signingTime = signingTime;
  }

  /** The signature's CMS SignedData, with the signed byte-range content set. */
  public SignedDataStream getSignedData() {
    return signedData;
  }

  public SignerInfo getSignerInfo() {
    return signedData.getSignerInfos()[0];
  }

  /** The signer's certificate among the CMS certificates, or null. */
  public X509Certificate getSignerCertificate() throws CMSException {
    return signedData.getCertificate(getSignerInfo().getSignerIdentifier());
  }

  /** The signature dictionary's /M, or null. */
  public Calendar getSigningTime() {
    return signingTime;
  }

  /** The adbe-revocationInfoArchival signed attribute, or null where absent. */
  public RevocationInfoArchival getRevocationInformation() throws CMSException {
    Attribute attribute = getSignerInfo().getSignedAttribute(RevocationInfoArchival.oid);
    try {
      return attribute == null ? null : new RevocationInfoArchival(attribute.getValue()[0]);
    } catch (CodingException | RuntimeException e) {
      throw new CMSException(e.getMessage());
    }
  }
}
