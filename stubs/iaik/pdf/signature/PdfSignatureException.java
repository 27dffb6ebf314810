// Stand-in for an outside library class (iaik.pdf.signature.PdfSignatureException): a PDF signature
// that PDFBox / BouncyCastle cannot read.
package iaik.pdf.signature;

public class PdfSignatureException extends Exception {

  private static final long serialVersionUID = 1L;

  public PdfSignatureException(String message) {
    super(message);
  }

  public PdfSignatureException(Throwable cause) {
    super(cause);
  }
}
