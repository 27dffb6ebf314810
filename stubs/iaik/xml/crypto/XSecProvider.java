// Stand-in for an outside library class (iaik.xml.crypto.XSecProvider): the JCA provider of the XML
// signature factory "DOM", which hands the XML signature work on to the JDK's (provider "XMLDSig").
package iaik.xml.crypto;

import iaik.xml.crypto.xades.XAdESSignature;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.DigestMethodParameterSpec;
import javax.xml.crypto.dsig.spec.SignatureMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XSecProvider extends Provider {

  private static final long serialVersionUID = 1L;

  public XSecProvider() {
    super("XSec", 1.0, "Stand-in: XAdES signatures on the JDK's XMLDSig");
    putService(new Service(this, "XMLSignatureFactory", "DOM", Factory.class.getName(), null, null) {
      public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
        return new Factory(XMLSignatureFactory.getInstance("DOM", jdk()));
      }
    });
    // Once this provider stands before XMLDSig, XMLSignatureFactory.getInstance("DOM").getKeyInfoFactory() asks it.
    putService(new Service(this, "KeyInfoFactory", "DOM", KeyInfoFactory.class.getName(), null, null) {
      public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
        return KeyInfoFactory.getInstance("DOM", jdk());
      }
    });
  }

  private static Provider jdk() throws NoSuchAlgorithmException {
    Provider p = java.security.Security.getProvider("XMLDSig");
    if (p == null) {
      throw new NoSuchAlgorithmException("The JDK's XMLDSig provider is not installed");
    }
    return p;
  }

  /** The "DOM" factory: everything is the JDK's, unmarshalling returns XAdESSignature objects. */
  public static final class Factory extends XMLSignatureFactory {

    private static final String CACHE = "javax.xml.crypto.dsig.cacheReference";
    private static final String SECURE = "org.jcp.xml.dsig.secureValidation";

    private final XMLSignatureFactory jdk;

    Factory(XMLSignatureFactory jdk) {
      this.jdk = jdk;
    }

    public XMLSignature unmarshalXMLSignature(XMLValidateContext context) throws MarshalException {
      DOMValidateContext ctx = (DOMValidateContext) context;
      prepare(ctx.getNode(), ctx);
      return new XAdESSignature(jdk.unmarshalXMLSignature(ctx), (Element) ctx.getNode(), jdk.getKeyInfoFactory());
    }

    public XMLSignature unmarshalXMLSignature(XMLStructure xmlStructure) throws MarshalException {
      Node node = ((DOMStructure) xmlStructure).getNode();
      prepare(node, null);
      return new XAdESSignature(jdk.unmarshalXMLSignature(xmlStructure), (Element) node, jdk.getKeyInfoFactory());
    }

    /**
     * Registers the Id attributes that same-document references of the signature point at (a document
     * parsed without a schema has no ID attributes), and sets up the context for XAdES time-stamps:
     * cached reference data, and no JDK secure-validation policy (DOMValidateContext switches it on),
     * as the validating library applies its own algorithm and key-length constraints and resolves
     * detached references against its base path; a caller may switch it on again before validate().
     */
    private static void prepare(Node signature, DOMValidateContext ctx) {
      Set<String> ids = new HashSet<String>();
      NodeList refs = ((Element) signature).getElementsByTagNameNS(XMLSignature.XMLNS, "Reference");
      for (int i = 0; i < refs.getLength(); i++) {
        String uri = ((Element) refs.item(i)).getAttribute("URI");
        if (uri.startsWith("#")) {
          ids.add(uri.substring(1));
        }
      }
      NodeList all = signature.getOwnerDocument().getElementsByTagName("*");
      for (int i = 0; i < all.getLength() && !ids.isEmpty(); i++) {
        Element e = (Element) all.item(i);
        for (String name : new String[] {"Id", "ID", "id"}) {
          Attr a = e.getAttributeNodeNS(null, name);
          if (a != null && ids.contains(a.getValue())) {
            if (ctx != null) {
              ctx.setIdAttributeNS(e, null, name);
            } else {
              e.setIdAttributeNode(a, true);
            }
          }
        }
      }
      if (ctx != null) {
        ctx.setProperty(CACHE, Boolean.TRUE);
        ctx.setProperty(SECURE, Boolean.FALSE);
      }
    }

    public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki) {
      return jdk.newXMLSignature(si, ki);
    }

    @SuppressWarnings("rawtypes")
    public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki, List objects, String id, String signatureValueId) {
      return jdk.newXMLSignature(si, ki, objects, id, signatureValueId);
    }

    public Reference newReference(String uri, DigestMethod dm) {
      return jdk.newReference(uri, dm);
    }

    @SuppressWarnings("rawtypes")
    public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id) {
      return jdk.newReference(uri, dm, transforms, type, id);
    }

    @SuppressWarnings("rawtypes")
    public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id,
        byte[] digestValue) {
      return jdk.newReference(uri, dm, transforms, type, id, digestValue);
    }

    @SuppressWarnings("rawtypes")
    public Reference newReference(String uri, DigestMethod dm, List appliedTransforms, Data result,
        List transforms, String type, String id) {
      return jdk.newReference(uri, dm, appliedTransforms, result, transforms, type, id);
    }

    @SuppressWarnings("rawtypes")
    public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references) {
      return jdk.newSignedInfo(cm, sm, references);
    }

    @SuppressWarnings("rawtypes")
    public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references, String id) {
      return jdk.newSignedInfo(cm, sm, references, id);
    }

    @SuppressWarnings("rawtypes")
    public XMLObject newXMLObject(List content, String id, String mimeType, String encoding) {
      return jdk.newXMLObject(content, id, mimeType, encoding);
    }

    @SuppressWarnings("rawtypes")
    public Manifest newManifest(List references) {
      return jdk.newManifest(references);
    }

    @SuppressWarnings("rawtypes")
    public Manifest newManifest(List references, String id) {
      return jdk.newManifest(references, id);
    }

    @SuppressWarnings("rawtypes")
    public SignatureProperty newSignatureProperty(List content, String target, String id) {
      return jdk.newSignatureProperty(content, target, id);
    }

    @SuppressWarnings("rawtypes")
    public SignatureProperties newSignatureProperties(List properties, String id) {
      return jdk.newSignatureProperties(properties, id);
    }

    public DigestMethod newDigestMethod(String algorithm, DigestMethodParameterSpec params)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
      return jdk.newDigestMethod(algorithm, params);
    }

    public SignatureMethod newSignatureMethod(String algorithm, SignatureMethodParameterSpec params)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
      return jdk.newSignatureMethod(algorithm, params);
    }

    public Transform newTransform(String algorithm, TransformParameterSpec params)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
      return jdk.newTransform(algorithm, params);
    }

    public Transform newTransform(String algorithm, XMLStructure params)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
      return jdk.newTransform(algorithm, params);
    }

    public CanonicalizationMethod newCanonicalizationMethod(String algorithm, C14NMethodParameterSpec params)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
      return jdk.newCanonicalizationMethod(algorithm, params);
    }

    public CanonicalizationMethod newCanonicalizationMethod(String algorithm, XMLStructure params)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
      return jdk.newCanonicalizationMethod(algorithm, params);
    }

    public boolean isFeatureSupported(String feature) {
      return jdk.isFeatureSupported(feature);
    }

    public URIDereferencer getURIDereferencer() {
      return jdk.getURIDereferencer();
    }
  }
}
