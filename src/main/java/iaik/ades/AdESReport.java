package iaik.ades;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationReport;

import java.util.List;

/**
 * The validation report that gives summarized information for the AdES
 * signature validation. The following information can be obtained from
 * the report:
 * <ul>
 *   <li> Get the status of the validation
 *   <li> The achieved form
 *   <li> Information for the Signature and TimeStamps
 *   <li> POE provided for the Signature and TimeStamps
 *   <li> Details of the forms and their properties
 */
public class AdESReport 
extends ValidationReport {
    
  private AdESFormResult formResult;
  
  /**
   *  Constructor for internal usage only.
   * 
   * @param identifier the unique identifier for the report
   * @param formResult the form result
   */
  public AdESReport(String identifier, AdESFormResult formResult) {
    super(identifier);
    this.formResult = formResult;
  }

  /**
   * Returns a textual representation of this AdESReport.
   * 
   * @param indention indention for the text
   * @return the textual representation
   */
  public String toString(String indention) {
    String str = "Form Result:" + '\n';
    str += formResult.toString();
    
    str += '\n' + "Sigval report:" + '\n';
    str +=  super.toString(indention);
    return str;
  }
	
  /**
   * Determines whether the AdES signature was valid.
   * For the signature to be valid, the signature value needs to be 
   * cryptographically valid as well as the achieved form is completely valid.
   * @return true if the AdES signature was valid false otherwise
   */
  public boolean isValid() {
    return (getStatus().equals(SVAConstants.Status.SUCCESS) || getStatus().equals(SVAConstants.Status.TOTAL_PASSED)) && 
      formResult.isValid();
  }
  
  /**
   * Gets the achieved form for the AdES signature. 
   * Can return null if no form was achieved.
   * @return the achieved form
   */
  public String getForm() {
    return formResult.getForm();
  }
  
  /**
   * Gets the AdESFormResult for a given form name. 
   * Only subForms which were successfully built can be obtained.
   * @param formName the name of the sub form (BES, T, ...)
   * @return the AdESFormResult for the form name or null in no such 
   * sub form was built (not valid)
   */
  public AdESFormResult getFormResultByName(String formName) {
    return formResult.getFormSubResultByName(formName);
  }
  
  /**
   * Gets the AdESPropertyResult for a property name. Only properties
   * which were found in the signature can be obtained.
   * @param propertyName the name of the property
   * @return the AdESPropertyResult for that property
   */
  public List<AdESPropertyResult> 
  getPropertyResultByName(String propertyName) {
    return formResult.getPropertyResultByName(propertyName);
  }
  
  public void finish() {
    if (status.equals(SVAConstants.Status.SUCCESS) || status.equals(SVAConstants.Status.TOTAL_PASSED)) {
      if (!formResult.isValid()) {
        status = SVAConstants.Status.INVALID;
        subStatus = SVAConstants.SubStatus.FORMAT_FAILURE;
        setMessage("Form Validation failed");
      }
    }
  } 
}
