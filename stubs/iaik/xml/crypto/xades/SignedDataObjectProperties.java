// Stand-in for an outside library class (iaik.xml.crypto.xades.SignedDataObjectProperties): the XAdES
// data object time-stamps, read from the DOM.
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class SignedDataObjectProperties {

  private final List<AllDataObjectsTimeStamp> allDataObjectsTimeStamps = new ArrayList<AllDataObjectsTimeStamp>();
  private final List<IndividualDataObjectsTimeStamp> individualDataObjectsTimeStamps =
      new ArrayList<IndividualDataObjectsTimeStamp>();

  SignedDataObjectProperties(Element e, XAdESSignature signature) throws Exception {
    for (Element t : XAdESSignature.children(e, "AllDataObjectsTimeStamp")) {
      allDataObjectsTimeStamps.add(new AllDataObjectsTimeStamp(t, signature));
    }
    for (Element t : XAdESSignature.children(e, "IndividualDataObjectsTimeStamp")) {
      individualDataObjectsTimeStamps.add(new IndividualDataObjectsTimeStamp(t, signature));
    }
  }

  public List<AllDataObjectsTimeStamp> getAllDataObjectsTimeStamps() {
    return allDataObjectsTimeStamps;
  }

  public List<IndividualDataObjectsTimeStamp> getIndividualDataObjectsTimeStamps() {
    return individualDataObjectsTimeStamps;
  }
}
