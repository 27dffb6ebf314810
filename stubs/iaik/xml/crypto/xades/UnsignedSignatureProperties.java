// Stand-in for an outside library class (iaik.xml.crypto.xades.UnsignedSignatureProperties): the XAdES
// time-stamps, certificate and revocation values and time-stamp validation data, read from the DOM.
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class UnsignedSignatureProperties {

  private final List<XAdESTimeStamp> signatureTimeStamps = new ArrayList<XAdESTimeStamp>();
  private final List<XAdESTimeStamp> archiveTimeStamps = new ArrayList<XAdESTimeStamp>();
  private final List<XAdESTimeStamp> refsTimeStamps = new ArrayList<XAdESTimeStamp>();
  private final Map<XAdESTimeStamp, TimeStampValidationData> validationData =
      new HashMap<XAdESTimeStamp, TimeStampValidationData>();
  private CertificateValues certificateValues;
  private RevocationValues revocationValues;

  UnsignedSignatureProperties(Element e, XAdESSignature signature) throws Exception {
    XAdESTimeStamp last = null;
    for (Element c : XAdESSignature.children(e, null)) {
      String name = c.getLocalName();
      List<XAdESTimeStamp> list = name.equals("SignatureTimeStamp") ? signatureTimeStamps
          : name.equals("ArchiveTimeStamp") ? archiveTimeStamps
          : name.startsWith("SigAndRefsTimeStamp") || name.startsWith("RefsOnlyTimeStamp") ? refsTimeStamps : null;
      if (list != null) {
        list.add(last = new XAdESTimeStamp(c, signature));
      } else if (name.equals("CertificateValues") && certificateValues == null) {
        certificateValues = new CertificateValues(c);
      } else if (name.equals("RevocationValues") && revocationValues == null) {
        revocationValues = new RevocationValues(c);
      } else if (name.equals("TimeStampValidationData") && last != null && !validationData.containsKey(last)) {
        // XAdES 1.4.1: the validation data that follows a time-stamp is the data for that time-stamp.
        validationData.put(last, new TimeStampValidationData(c));
      }
    }
  }

  public List<XAdESTimeStamp> getSignatureTimeStamps() {
    return signatureTimeStamps;
  }

  public List<XAdESTimeStamp> getArchiveTimeStamps() {
    return archiveTimeStamps;
  }

  /** The SigAndRefsTimeStamp and RefsOnlyTimeStamp properties (and their V2 forms). */
  public List<XAdESTimeStamp> getRefsTimeStamps() {
    return refsTimeStamps;
  }

  public CertificateValues getCertificateValues() {
    return certificateValues;
  }

  public RevocationValues getRevocationValues() {
    return revocationValues;
  }

  /** The TimeStampValidationData that follows the given time-stamp, or null. */
  public TimeStampValidationData getTimestampValidationData(XAdESTimeStamp timeStamp) {
    return validationData.get(timeStamp);
  }
}
