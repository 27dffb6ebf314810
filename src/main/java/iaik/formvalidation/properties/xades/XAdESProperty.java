package iaik.formvalidation.properties.xades;

import iaik.formvalidation.properties.AdESProperty;
import iaik.xml.crypto.xades.XAdESSignature;

import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * A property checked against a XAdES signature; load supplies the signature and the validation
 * context.
 */
public interface XAdESProperty extends AdESProperty {

    /**
     * Initializes the XAdESProperty with the passed XML Signature in the XMLValidateContext
     *
     * @param signature : XAdESSignature to perform the validation on
     * @param context : The validation context
     */
    public boolean load(XAdESSignature signature, XMLValidateContext context);

}
