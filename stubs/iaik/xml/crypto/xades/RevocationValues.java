// Stand-in for an outside library class (iaik.xml.crypto.xades.RevocationValues): the XAdES
// RevocationValues element with its encapsulated CRLs and OCSP responses, read from the DOM.
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class RevocationValues {

  private final List<EncapsulatedCRLValue> crlValues = new ArrayList<EncapsulatedCRLValue>();
  private final List<EncapsulatedOCSPValue> ocspValues = new ArrayList<EncapsulatedOCSPValue>();

  RevocationValues(Element e) throws Exception {
    for (Element list : XAdESSignature.children(e, "CRLValues")) {
      for (Element c : XAdESSignature.children(list, "EncapsulatedCRLValue")) {
        crlValues.add(new EncapsulatedCRLValue(c));
      }
    }
    for (Element list : XAdESSignature.children(e, "OCSPValues")) {
      for (Element c : XAdESSignature.children(list, "EncapsulatedOCSPValue")) {
        ocspValues.add(new EncapsulatedOCSPValue(c));
      }
    }
  }

  public List<EncapsulatedCRLValue> getCRLValues() {
    return crlValues;
  }

  public List<EncapsulatedOCSPValue> getOCSPValues() {
    return ocspValues;
  }
}
