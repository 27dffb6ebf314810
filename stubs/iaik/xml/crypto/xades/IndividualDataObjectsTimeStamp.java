// Stand-in for an outside library class (iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp): the
// XAdES time-stamp over the signed data objects of the references its Include elements name.
package iaik.xml.crypto.xades;

import java.io.OutputStream;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Element;

public class IndividualDataObjectsTimeStamp extends XAdESTimeStamp {

  IndividualDataObjectsTimeStamp(Element element, XAdESSignature signature) throws Exception {
    super(element, signature);
  }

  void writeInput(OutputStream out, DOMValidateContext context) throws Exception {
    for (Element include : XAdESSignature.children(element, "Include")) {
      String uri = include.getAttribute("URI");
      Reference found = null;
      for (Object ref : signature.getSignedInfo().getReferences()) {
        found = uri.equals("#" + ((Reference) ref).getId()) ? (Reference) ref : found;
      }
      if (found == null) {
        throw new XMLSignatureException("No reference " + uri);
      }
      reference(found, context, out);
    }
  }
}
