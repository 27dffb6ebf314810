// Stand-in for an outside library class (iaik.xml.crypto.xades.AllDataObjectsTimeStamp): the XAdES
// time-stamp over all signed data objects (the references other than the SignedProperties one).
package iaik.xml.crypto.xades;

import java.io.OutputStream;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Element;

public class AllDataObjectsTimeStamp extends XAdESTimeStamp {

  AllDataObjectsTimeStamp(Element element, XAdESSignature signature) throws Exception {
    super(element, signature);
  }

  void writeInput(OutputStream out, DOMValidateContext context) throws Exception {
    for (Object ref : signature.getSignedInfo().getReferences()) {
      if (!"http://uri.etsi.org/01903#SignedProperties".equals(((Reference) ref).getType())) {
        reference((Reference) ref, context, out);
      }
    }
  }
}
