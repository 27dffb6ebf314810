package iaik.formvalidation.forms.xades;

import iaik.ades.AdESFormResult;
import iaik.formvalidation.properties.xades.XAdESProperty;
import iaik.formvalidation.properties.xades.XMLDsig;
import iaik.formvalidation.results.cades.CAdESFormValidationResult;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * XAdESBES validates the BES requirements of an XAdES signature
 *
 */
public class XAdESBES {

	private XAdESSignature signature;
	private XMLValidateContext context;
	private List<XAdESProperty> properties = new ArrayList<XAdESProperty>();
	private XMLDsig dsig;
	
	/**
	 * Creates a XAdESBES instance
	 * 
	 * @param signature the XAdES signature
	 * @param context the validate context
	 */
	public XAdESBES(XAdESSignature signature, XMLValidateContext context) {
		this.signature = signature;
		this.context = context;
		// One XMLDsig per instance, reused across validate calls.
		dsig = new XMLDsig();
	}
	
	/**
	 * Validates the signature according to the XAdES BES conformance levels.
	 *
	 * @return the BES form result holding the XML-DSig core validation result
	 */
	public AdESFormResult validate() {
		// load must precede validate; only XML-DSig core checks run.
		dsig.load(signature, context);
		CAdESFormValidationResult result = new CAdESFormValidationResult("BES");
		result.addSubResult((CAdESPropertyValidationResult) dsig.validate());
		return result;
	}

}
