// Stand-in for an outside library class (iaik.pdf.signature.DocumentTimestamp): a document
// time-stamp of a PDF (read by PdfSignatureReader with PDFBox) and the DSS of the revision it covers.
package iaik.pdf.signature;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.tsp.TimeStampToken;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;

public class DocumentTimestamp {

  private final byte[] pdf;
  private final int revisionEnd;
  private final byte[] contents;
  private final byte[] signedBytes;
  private final Calendar signDate;

  DocumentTimestamp(byte[] pdf, int revisionEnd, byte[] contents, byte[] signedBytes, Calendar signDate) {
    this.pdf = pdf;
    this.revisionEnd = revisionEnd;
    this.contents = contents;
    this.signedBytes = signedBytes;
    this.signDate = signDate;
  }

  /** The token; its verifyTimeStampToken() also checks the imprint against the signed byte ranges. */
  public TimeStampToken getDocumentTimeStamp() throws PdfSignatureException, IOException {
    // /Contents is zero-padded: read the one ASN.1 object at its start.
    ASN1Primitive token = new ASN1InputStream(contents).readObject();
    if (token == null) {
      throw new PdfSignatureException("Empty document time-stamp");
    }
    try {
      TimeStampToken tst = new TimeStampToken(new ASN1Object(token));
      tst.setImprintData(signedBytes);
      return tst;
    } catch (CodingException e) {
      throw new PdfSignatureException(e);
    }
  }

  /** The token's genTime; /M where the token cannot be read. */
  public Calendar getSigningTime() {
    try {
      Calendar time = Calendar.getInstance();
      time.setTime(getDocumentTimeStamp().getTSTInfo().getGenTime());
      return time;
    } catch (PdfSignatureException | IOException e) {
      return signDate;
    }
  }

  /** The DSS of the revision that ends with this time-stamp's byte range. */
  public PadesLTVParameters getLTVParams() throws PdfSignatureException, IOException {
    try (PDDocument revision = Loader.loadPDF(Arrays.copyOf(pdf, revisionEnd))) {
      COSDictionary catalog = revision.getDocumentCatalog().getCOSObject();
      return new PadesLTVParameters(catalog.getCOSDictionary(COSName.getPDFName("DSS")));
    }
  }
}
