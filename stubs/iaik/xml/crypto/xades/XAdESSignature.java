// Stand-in for an outside library class (iaik.xml.crypto.xades.XAdESSignature): an XML signature with
// its XAdES 1.3.2 / 1.4.1 qualifying properties read from the DOM; the XML signature work is handed on
// to the JDK's XMLDSig signature it wraps.
package iaik.xml.crypto.xades;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XAdESSignature implements XMLSignature {

  private static final List<String> NAMESPACES = Arrays.asList(XMLSignature.XMLNS,
      "http://uri.etsi.org/01903/v1.3.2#", "http://uri.etsi.org/01903/v1.4.1#");

  private final XMLSignature signature;
  final Element element;
  private final KeyInfo keyInfo;
  private final QualifyingProperties qualifyingProperties;

  /**
   * @param signature the JDK's signature unmarshalled from {@code element}
   * @param keyInfoFactory the JDK's KeyInfo factory, to give the KeyInfo with iaik certificates
   */
  public XAdESSignature(XMLSignature signature, Element element, KeyInfoFactory keyInfoFactory)
      throws MarshalException {
    this.signature = signature;
    this.element = element;
    try {
      this.keyInfo = iaikKeyInfo(signature.getKeyInfo(), keyInfoFactory);
      Element qp = null;
      for (Element object : children(element, "Object")) {
        qp = qp != null ? qp : child(object, "QualifyingProperties");
      }
      this.qualifyingProperties = qp == null ? null : new QualifyingProperties(qp, this);
    } catch (Exception e) {
      throw new MarshalException("Cannot read the XAdES properties: " + e, e);
    }
  }

  /** The KeyInfo with its X509Data certificates as iaik.x509.X509Certificate objects. */
  private static KeyInfo iaikKeyInfo(KeyInfo ki, KeyInfoFactory kif) throws Exception {
    if (ki == null) {
      return null;
    }
    List<Object> content = new ArrayList<Object>();
    for (Object o : ki.getContent()) {
      if (o instanceof X509Data) {
        List<Object> items = new ArrayList<Object>();
        for (Object item : ((X509Data) o).getContent()) {
          items.add(item instanceof X509Certificate && !(item instanceof iaik.x509.X509Certificate)
              ? new iaik.x509.X509Certificate(((X509Certificate) item).getEncoded()) : item);
        }
        o = kif.newX509Data(items);
      }
      content.add(o);
    }
    return kif.newKeyInfo(content, ki.getId());
  }

  public QualifyingProperties getQualifyingProperties() {
    return qualifyingProperties;
  }

  public KeyInfo getKeyInfo() {
    return keyInfo;
  }

  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    return signature.validate(context);
  }

  public SignedInfo getSignedInfo() {
    return signature.getSignedInfo();
  }

  @SuppressWarnings("rawtypes")
  public List getObjects() {
    return signature.getObjects();
  }

  public String getId() {
    return signature.getId();
  }

  public SignatureValue getSignatureValue() {
    return signature.getSignatureValue();
  }

  public void sign(XMLSignContext context) throws MarshalException, XMLSignatureException {
    signature.sign(context);
  }

  public KeySelectorResult getKeySelectorResult() {
    return signature.getKeySelectorResult();
  }

  public boolean isFeatureSupported(String feature) {
    return signature.isFeatureSupported(feature);
  }

  /** The child elements (of any name where localName is null) in the XMLDSig or XAdES namespaces. */
  static List<Element> children(Element parent, String localName) {
    List<Element> result = new ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && NAMESPACES.contains(n.getNamespaceURI())
          && (localName == null || localName.equals(n.getLocalName()))) {
        result.add((Element) n);
      }
    }
    return result;
  }

  static Element child(Element parent, String localName) {
    List<Element> c = children(parent, localName);
    return c.isEmpty() ? null : c.get(0);
  }

  static byte[] base64(Element e) {
    return Base64.getMimeDecoder().decode(e.getTextContent());
  }
}
