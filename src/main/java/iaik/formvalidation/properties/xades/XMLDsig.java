/*
 * Wraps core XML signature validation as an AdES property. load stores the signature and context,
 * and validate checks the signature against that context, reporting one VALID or INVALID entry.
 * load must be called before validate.
 */
package iaik.formvalidation.properties.xades;

import iaik.ades.AdESPropertyResult;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;
import iaik.xml.crypto.xades.XAdESSignature;

import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

public class XMLDsig implements XAdESProperty
{
    private XAdESSignature signature;
    private XMLValidateContext context;

    public boolean load(XAdESSignature signature, XMLValidateContext context) {
        this.signature = signature;
        this.context = context;
        return this.signature != null;
    }

    public AdESPropertyResult validate(){
        boolean valid = false;
        try {
            valid = signature.validate(context);
        } catch (XMLSignatureException e) {
            valid = false;
        }
        CAdESPropertyValidationResult result = new CAdESPropertyValidationResult("XML-DSig");
        result.addSubResult("core validation of the XML signature", valid ? "VALID" : "INVALID");
        return result;
    }
}
