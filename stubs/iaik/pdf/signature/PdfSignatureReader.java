// Stand-in for an outside library class (iaik.pdf.signature): reads a signed PDF with PDFBox into its
// approval signatures and document time-stamps (/SubFilter /ETSI.RFC3161).
package iaik.pdf.signature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

public class PdfSignatureReader {

  private final List<ApprovalSignature> approvalSignatures = new ArrayList<ApprovalSignature>();
  private final List<DocumentTimestamp> documentTimestamps = new ArrayList<DocumentTimestamp>();

  public PdfSignatureReader(byte[] pdf) throws PdfSignatureException, IOException {
    try (PDDocument document = Loader.loadPDF(pdf)) {
      for (PDSignature signature : document.getSignatureDictionaries()) {
        int[] byteRange = signature.getByteRange();
        if (byteRange.length != 4) {
          throw new PdfSignatureException("Bad /ByteRange");
        }
        byte[] contents = signature.getContents(pdf);
        byte[] signedBytes = signature.getSignedContent(pdf);
        if ("ETSI.RFC3161".equals(signature.getSubFilter())) {
          documentTimestamps.add(new DocumentTimestamp(pdf, byteRange[2] + byteRange[3], contents, signedBytes,
              signature.getSignDate()));
        } else {
          approvalSignatures.add(new ApprovalSignature(contents, signedBytes, signature.getSignDate()));
        }
      }
    }
  }

  public List<ApprovalSignature> getApprovalSignatures() {
    return approvalSignatures;
  }

  public List<DocumentTimestamp> getDocumentTimestamps() {
    return documentTimestamps;
  }
}
