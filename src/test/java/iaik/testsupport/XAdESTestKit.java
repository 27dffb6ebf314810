/*
 * Builds a XAdES-signed XML document for tests and returns its serialized bytes. `sign` places the
 * data by `Kind`, builds QualifyingProperties with SignedProperties, and signs with the JDK XML
 * signature API. A Reference covers SignedProperties. Unsigned properties are added after signing,
 * so the signature does not cover them: an optional SignatureTimeStamp, RevocationValues, and an
 * ArchiveTimeStamp computed over data read back from the signed references. `timeStamp`, `add` and
 * `c14n` are shared helpers, and `add` picks the namespace prefix from the constants.
 */
package iaik.testsupport;

import static java.util.Collections.singletonList;

import iaik.testsupport.TestPKI.Entity;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;

import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.*;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.c14n.Canonicalizer;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.util.io.Streams;
import org.w3c.dom.*;

/**
 * XAdES signatures of a TestPKI entity, made with the JDK's XML signature API: SignedProperties with
 * SigningTime and SigningCertificate; optional SignatureTimeStamp, RevocationValues, ArchiveTimeStamp.
 */
public final class XAdESTestKit {

  /**
   * `add` maps these URIs to the prefixes ds, xades and xadesv141. Any URI other than DS or XADES
   * gets xadesv141.
   */
  public static final String DS = XMLSignature.XMLNS, XADES = "http://uri.etsi.org/01903/v1.3.2#",
      XADES141 = "http://uri.etsi.org/01903/v1.4.1#";
  /**
   * Used as the text of the signed data element, as the contents of the detached file, and as the
   * imprint input when `wrongImprint` is set.
   */
  public static final byte[] DATA = "XAdES test data".getBytes(StandardCharsets.UTF_8);

  static { org.apache.xml.security.Init.init(); }

  /**
   * ENVELOPED puts the Signature inside the document, ENVELOPING puts the data into an Object of
   * the Signature, and DETACHED points to the data by `uri`.
   */
  public enum Kind { ENVELOPED, ENVELOPING, DETACHED }

  /** What a signature made by {@link #sign} holds. */
  public static class Options {
    /**
     * Cut to whole seconds, so `Instant.toString` prints no fraction. A parsed SigningTime then
     * equals this Date exactly.
     */
    public Date signingTime = new Date(System.currentTimeMillis() / 1000 * 1000);
    /** A CertDigest of the CA certificate; a SignatureTimeStamp over other data. */
    public boolean wrongCertDigest, wrongImprint;
    /** genTime of a SignatureTimeStamp / an ArchiveTimeStamp; null: none. */
    public Date signatureTimeStamp, archiveTimeStamp;
    /** A CRL (DER) put into RevocationValues; null: none. */
    public byte[] crl;
    /** The detached data: a file written into the PKI folder, unless a dereferencer gives it. */
    public String uri = "xades-data.txt";
    /**
     * When set, no file is written, and this resolves the references instead of the default
     * dereferencer.
     */
    public URIDereferencer dereferencer;
    /** Enveloping: an Object with a Manifest that references the signed object. */
    public boolean manifest;
    /** The time-stamp tokens leave out the TSA certificate. */
    public boolean tsaCertificateLeftOut;
    /**
     * Passed as-is to `newSignatureMethod`, so it must match the signer's key type.
     */
    public String signatureMethod = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
  }

  public static byte[] sign(TestPKI pki, Entity signer, Kind kind, Options o) throws Exception {
    XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM", "XMLDSig");
    DigestMethod sha256 = f.newDigestMethod(DigestMethod.SHA256, null);
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    // The Signature is appended to this node. For ENVELOPING and DETACHED it stays the document,
    // so the Signature becomes the root element.
    Node parent = doc;
    List<XMLObject> objects = new ArrayList<XMLObject>();
    List<Reference> refs = new ArrayList<Reference>();
    Element data = doc.createElementNS(null, "data");
    data.setTextContent(new String(DATA, StandardCharsets.UTF_8));
    if (kind == Kind.ENVELOPED) {
      parent = doc.appendChild(doc.createElementNS(null, "doc"));
      parent.appendChild(data);
      // An empty URI with the enveloped transform digests the whole document minus the Signature.
      refs.add(f.newReference("", sha256, singletonList(
          f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null));
    } else if (kind == Kind.ENVELOPING) {
      // The Id "signed-object" is what "#signed-object" resolves to.
      objects.add(f.newXMLObject(singletonList(new DOMStructure(data)), "signed-object", null, null));
      refs.add(f.newReference("#signed-object", sha256));
      if (o.manifest) {
        objects.add(f.newXMLObject(singletonList(f.newManifest(singletonList(
            f.newReference("#signed-object", sha256)))), null, null, null));
      }
    } else {
      if (o.dereferencer == null) {
        TestPKI.write(new File(pki.dir, o.uri), DATA);
      }
      refs.add(f.newReference(o.uri, sha256));
    }
    iaik.x509.X509Certificate cert = signer.iaik();
    // Created unattached, because `add` does not append to a Document. It is then wrapped into an
    // Object at 107.
    Element qp = add(doc, XADES, "QualifyingProperties", null);
    // Must equal the Signature Id "signature" given at 112.
    qp.setAttribute("Target", "#signature");
    Element sp = add(qp, XADES, "SignedProperties", null);
    sp.setAttribute("Id", "signed-properties");
    Element ssp = add(sp, XADES, "SignedSignatureProperties", null);
    if (o.signingTime != null) {
      add(ssp, XADES, "SigningTime", o.signingTime.toInstant().toString());
    }
    Element certId = add(add(ssp, XADES, "SigningCertificate", null), XADES, "Cert", null);
    Element digest = add(certId, XADES, "CertDigest", null);
    add(digest, DS, "DigestMethod", null).setAttribute("Algorithm", DigestMethod.SHA256);
    // With `wrongCertDigest` the digest is of the CA certificate, while IssuerSerial below still
    // names the signer's certificate.
    add(digest, DS, "DigestValue", b64(MessageDigest.getInstance("SHA-256").digest(
        (o.wrongCertDigest ? pki.ca.cert : cert).getEncoded())));
    Element issuerSerial = add(certId, XADES, "IssuerSerial", null);
    add(issuerSerial, DS, "X509IssuerName", cert.getIssuerX500Principal().getName());
    add(issuerSerial, DS, "X509SerialNumber", cert.getSerialNumber().toString());
    objects.add(f.newXMLObject(singletonList(new DOMStructure(qp)), null, null, null));
    // The Type URI marks this as the XAdES SignedProperties reference.
    refs.add(f.newReference("#signed-properties", sha256, singletonList(f.newTransform(CanonicalizationMethod.INCLUSIVE,
        (TransformParameterSpec) null)), "http://uri.etsi.org/01903#SignedProperties", null));

    KeyInfoFactory kif = f.getKeyInfoFactory();
    XMLSignature signature = f.newXMLSignature(f.newSignedInfo(f.newCanonicalizationMethod(
        CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null), f.newSignatureMethod(o.signatureMethod, null), refs),
        kif.newKeyInfo(singletonList(kif.newX509Data(singletonList(cert)))), objects, "signature", null);
    DOMSignContext context = new DOMSignContext(signer.keys.getPrivate(), parent);
    context.setDefaultNamespacePrefix("ds");
    // Keeps each reference's digested bytes, which `getDigestInputStream` returns at 136 for the
    // archive time-stamp.
    context.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
    context.setBaseURI(pki.dir.toURI().toString());
    context.setURIDereferencer(o.dereferencer);
    // A document built in code has no ID attributes declared. Without this, "#signed-properties"
    // could not be resolved.
    context.setIdAttributeNS(sp, null, "Id");
    signature.sign(context);

    Element sig = (Element) doc.getElementsByTagNameNS(DS, "Signature").item(0);
    // Added after signing, so changes here do not alter any digest. `qp` is still the live node
    // inside the Signature's Object.
    Element usp = add(add(qp, XADES, "UnsignedProperties", null), XADES, "UnsignedSignatureProperties", null);
    if (o.signatureTimeStamp != null) {
      // The imprint input is the inclusive-canonicalized SignatureValue element, or DATA when a
      // mismatching imprint is wanted.
      byte[] input = o.wrongImprint ? DATA : c14n(sig.getElementsByTagNameNS(DS, "SignatureValue").item(0));
      timeStamp(pki, usp, XADES, "SignatureTimeStamp", input, o.signatureTimeStamp, o);
    }
    if (o.crl != null) {
      add(add(add(usp, XADES, "RevocationValues", null), XADES, "CRLValues", null), XADES, "EncapsulatedCRLValue", b64(o.crl));
    }
    if (o.archiveTimeStamp != null) {
      // EN 319 132-1: the references' data, then these elements but the Object of QualifyingProperties
      ByteArrayOutputStream input = new ByteArrayOutputStream();
      for (Reference ref : refs) {
        InputStream in = ref.getDigestInputStream();
        // Rewinds the cached stream to its start, in case it was already read.
        in.reset();
        input.write(Streams.readAll(in));
      }
      List<Node> nodes = new ArrayList<Node>(); // SignedInfo, SignatureValue, KeyInfo, (usp), Objects
      for (Node n = sig.getFirstChild(); n != null; n = n.getNextSibling()) {
        nodes.add(n);
      }
      // Walks the unsigned properties from last to first and inserts each at index 3, so they end
      // up in document order right after KeyInfo. For children A, B, C: C, then B before C, then A
      // before B gives A, B, C.
      for (Node n = usp.getLastChild(); n != null; n = n.getPreviousSibling()) {
        nodes.add(3, n);
      }
      // Drops the Object holding QualifyingProperties. Any other Objects, such as the signed data
      // or Manifest, stay in the input.
      nodes.remove(qp.getParentNode());
      for (Node n : nodes) {
        // Each node is canonicalized on its own and the bytes are concatenated in list order.
        input.write(c14n(n));
      }
      // The time-stamp element is in the 1.4.1 namespace, but its EncapsulatedTimeStamp child is
      // in the 1.3.2 namespace (see 167).
      timeStamp(pki, usp, XADES141, "ArchiveTimeStamp", input.toByteArray(), o.archiveTimeStamp, o);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    return out.toByteArray();
  }

  private static void timeStamp(TestPKI pki, Element usp, String ns, String name, byte[] input, Date at, Options o)
      throws Exception {
    Element ts = add(usp, ns, name, null);
    add(ts, DS, "CanonicalizationMethod", null).setAttribute("Algorithm", CanonicalizationMethod.INCLUSIVE);
    byte[] token = pki.timeStamp(pki.tsa, input, at);
    if (o.tsaCertificateLeftOut) {
      // Swaps the token's certificate set for an empty one. Certificates lie outside the CMS
      // signed attributes, so the token's signature stays valid.
      token = CMSSignedData.replaceCertificatesAndCRLs(new CMSSignedData(token), new JcaCertStore(
          Collections.emptyList()), null, null).getEncoded();
    }
    add(ts, XADES, "EncapsulatedTimeStamp", b64(token));
  }

  /** A new element (prefix ds, xades or xadesv141) appended to parent unless that is the document. */
  private static Element add(Node parent, String ns, String name, String text) {
    Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
    // Anything that is neither DS nor XADES is taken as the 1.4.1 namespace.
    String prefix = ns.equals(DS) ? "ds" : ns.equals(XADES) ? "xades" : "xadesv141";
    Element e = doc.createElementNS(ns, prefix + ":" + name);
    // A namespace declaration is written only on QualifyingProperties, the root of the xades
    // subtree, and on each 1.4.1 element.
    if (ns.equals(XADES141) || name.equals("QualifyingProperties")) {
      e.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix, ns);
    }
    if (text != null) {
      e.setTextContent(text);
    }
    // When the parent is the document, the element is left unattached so the caller can place it.
    return parent == doc ? e : (Element) parent.appendChild(e);
  }

  private static byte[] c14n(Node node) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Inclusive canonicalization, matching the Algorithm written into each time-stamp element at
    // 161.
    Canonicalizer.getInstance(CanonicalizationMethod.INCLUSIVE).canonicalizeSubtree(node, out);
    return out.toByteArray();
  }

  private static String b64(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }
}
