// Stand-in for an outside library class (iaik.pdf.parameters.PadesLTVParameters): the validation
// data of a PDF's DSS dictionary (/Certs, /CRLs, /OCSPs and the /VRI entries), read with PDFBox.
package iaik.pdf.parameters;

import iaik.asn1.CodingException;
import iaik.pdf.signature.PdfSignatureException;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;

public class PadesLTVParameters {

  private final CertificateValidationData globalValidationData;
  private final Map<String, CertificateValidationData> validationData =
      new LinkedHashMap<String, CertificateValidationData>();

  /** @param dss the DSS dictionary, or null for a document without one (then all is empty) */
  public PadesLTVParameters(COSDictionary dss) throws PdfSignatureException, IOException {
    globalValidationData = read(dss, "Certs", "CRLs", "OCSPs");
    COSDictionary vri = dss == null ? null : dss.getCOSDictionary(COSName.getPDFName("VRI"));
    if (vri != null) {
      for (COSName key : vri.keySet()) {
        validationData.put(key.getName(), read(vri.getCOSDictionary(key), "Cert", "CRL", "OCSP"));
      }
    }
  }

  public CertificateValidationData getGlobalValidationData() {
    return globalValidationData;
  }

  /** VRI key (upper-case hex SHA-1 of the signature's /Contents) to that signature's validation data. */
  public Map<String, CertificateValidationData> getValidationData() {
    return validationData;
  }

  private static CertificateValidationData read(COSDictionary dict, String certs, String crls, String ocsps)
      throws PdfSignatureException, IOException {
    List<byte[]> c = streams(dict, certs), r = streams(dict, crls), o = streams(dict, ocsps);
    try {
      X509Certificate[] certificates = new X509Certificate[c.size()];
      for (int i = 0; i < certificates.length; i++) {
        certificates[i] = new X509Certificate(c.get(i));
      }
      X509CRL[] crlArray = new X509CRL[r.size()];
      for (int i = 0; i < crlArray.length; i++) {
        crlArray[i] = new X509CRL(r.get(i));
      }
      OCSPResponse[] responses = new OCSPResponse[o.size()];
      for (int i = 0; i < responses.length; i++) {
        responses[i] = new OCSPResponse(o.get(i));
      }
      return new CertificateValidationData(certificates, crlArray, responses);
    } catch (GeneralSecurityException | CodingException e) {
      throw new PdfSignatureException(e);
    }
  }

  /** The decoded contents of the streams in the array dict[key]; empty where there is none. */
  private static List<byte[]> streams(COSDictionary dict, String key) throws IOException {
    List<byte[]> result = new ArrayList<byte[]>();
    COSArray array = dict == null ? null : dict.getCOSArray(COSName.getPDFName(key));
    for (int i = 0; array != null && i < array.size(); i++) {
      COSBase item = array.getObject(i);
      if (item instanceof COSStream) {
        try (InputStream in = ((COSStream) item).createInputStream()) {
          result.add(Util.readStream(in));
        }
      }
    }
    return result;
  }
}
