package iaik.formvalidation.properties.cades;

import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.properties.AdESProperty;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;

/**
 * Property of an AdESForm; All Properties must inherit this class.
 * 
 * The load-method has to be called before the validate-method.
 */
public abstract class CAdESProperty implements AdESProperty {
	
	/**
	  * Result of the validation; stored here after the first validation.
	  */
	protected CAdESPropertyValidationResult result_;	
	

	/**
	 * Loads needed the data for validation 
	 * from given SignedDataStream and SignerInfo.
	 * 
	 * @param data			The CMS data; of which property will be loaded
	 * @param signer		The signer of parameter <code>data</code>; of which property will be loaded
	 * 
	 * @return true if all is correctly loaded, else false
	 */
	public abstract boolean load(SignedDataStream data, SignerInfo signer);
	

}
