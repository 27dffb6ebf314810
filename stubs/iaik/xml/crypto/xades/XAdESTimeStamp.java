// Stand-in for an outside library class (iaik.xml.crypto.xades.XAdESTimeStamp): a XAdES time-stamp
// property whose message imprint is checked over the input XAdES defines, canonicalized with
// Santuario; the token work is handed on to BouncyCastle (XAdESTimeStampToken).
package iaik.xml.crypto.xades;

import iaik.xml.crypto.xades.timestamp.XAdESTimeStampToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XAdESTimeStamp {

  static {
    org.apache.xml.security.Init.init();
  }

  final Element element;
  final XAdESSignature signature;
  private final XAdESTimeStampToken token;

  XAdESTimeStamp(Element element, XAdESSignature signature) throws Exception {
    this.element = element;
    this.signature = signature;
    this.token = new XAdESTimeStampToken(XAdESSignature.base64(XAdESSignature.child(element, "EncapsulatedTimeStamp")));
  }

  public XAdESTimeStampToken getTimeStampToken() {
    return token;
  }

  /** Whether the token's message imprint is the digest of the time-stamped data. */
  public boolean validate(DOMValidateContext context) throws XMLSignatureException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      writeInput(out, context);
      return token.isImprintOf(out.toByteArray());
    } catch (XMLSignatureException e) {
      throw e;
    } catch (Exception e) {
      throw new XMLSignatureException(e);
    }
  }

  /** The time-stamped data (TS 101 903 / EN 319 132-1) of signature, archive and refs time-stamps. */
  void writeInput(OutputStream out, DOMValidateContext context) throws Exception {
    String name = element.getLocalName();
    Element sig = signature.element;
    if (name.equals("SignatureTimeStamp")) {
      c14n(XAdESSignature.child(sig, "SignatureValue"), out);
    } else if (name.equals("ArchiveTimeStamp")) {
      for (Object ref : signature.getSignedInfo().getReferences()) {
        reference((Reference) ref, context, out);
      }
      for (String n : new String[] {"SignedInfo", "SignatureValue", "KeyInfo"}) {
        Element e = XAdESSignature.child(sig, n);
        if (e != null) {
          c14n(e, out);
        }
      }
      for (Node n = element.getParentNode().getFirstChild(); n != element; n = n.getNextSibling()) {
        if (n instanceof Element) {
          c14n(n, out);
        }
      }
      for (Element object : XAdESSignature.children(sig, "Object")) {
        if (XAdESSignature.child(object, "QualifyingProperties") == null) {
          c14n(object, out);
        }
      }
    } else {
      // SigAndRefsTimeStamp: SignatureValue, signature time-stamps and the refs; RefsOnlyTimeStamp: the refs
      boolean sigAndRefs = name.startsWith("SigAndRefs");
      if (sigAndRefs) {
        c14n(XAdESSignature.child(sig, "SignatureValue"), out);
      }
      for (Element p : XAdESSignature.children((Element) element.getParentNode(), null)) {
        String n = p.getLocalName();
        if (sigAndRefs && n.equals("SignatureTimeStamp") || n.matches("(Complete|Attribute)(Certificate|Revocation)Refs(V2)?")) {
          c14n(p, out);
        }
      }
    }
  }

  /** The canonical form of a node, with the time-stamp's CanonicalizationMethod (default: Canonical XML 1.0). */
  void c14n(Node node, OutputStream out) throws Exception {
    Element method = XAdESSignature.child(element, "CanonicalizationMethod");
    String algorithm = method == null ? Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS : method.getAttribute("Algorithm");
    Canonicalizer.getInstance(algorithm).canonicalizeSubtree(node, out);
  }

  /** The data of a reference after its transforms, as the JDK digested it (cached reference data). */
  static void reference(Reference ref, DOMValidateContext context, OutputStream out) throws Exception {
    InputStream in = ref.getDigestInputStream();
    if (in == null) {
      context.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
      ref.validate(context);
      in = ref.getDigestInputStream();
    }
    if (in == null) {
      throw new XMLSignatureException("No cached data of the reference " + ref.getURI());
    }
    in.reset(); // the JDK hands out the same cached stream each time
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0;) {
      out.write(buffer, 0, n);
    }
  }
}
