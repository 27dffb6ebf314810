package iaik.ades.xades;

import iaik.xml.crypto.xades.XAdESSignature;

import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Document;

/**
 * Keeps the parsed document, its signature and the validate context together. Each can be replaced
 * through a setter, and none is checked for null.
 */
public class XMLSignatureContext {

    /**
     * The XMLSignature object of the deserialized XML document.
     */
    private XAdESSignature signature;

    /**
     * The DOMValidateContext object used for validation.
     */
    private DOMValidateContext valContext;

    /**
     * The DOM Document containing the signature to validate.
     */
    private Document doc;

    /**
     * The Constructor of the object.
     * 
     * @param doc
     *            The DOM Document.
     * @param sign
     *            The XMLSignature object.
     * @param val
     *            The DOMValidateContext used for validation.
     */
    public XMLSignatureContext(Document doc, XAdESSignature sign, DOMValidateContext val) {
        // Stored as given; the getters return these same references.
        this.signature = sign;
        this.valContext = val;
        this.doc = doc;
    }

    public XAdESSignature getXAdESSignature() {
        return signature;
    }

    public DOMValidateContext getValContext() {
        return valContext;
    }

    public void setXAdESSignature(XAdESSignature sign) {
        this.signature = sign;
    }

    public void setValContext(DOMValidateContext val) {
        this.valContext = val;
    }

    public Document getDoc() {
        return doc;
    }

    public void setDoc(Document doc) {
        this.doc = doc;
    }

}
