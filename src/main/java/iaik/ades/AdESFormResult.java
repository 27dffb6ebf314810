package iaik.ades;

import java.util.List;

/**
 * Holds the results of building a full form based on the 
 * AdES signature validation. 
 */
public interface AdESFormResult extends AdESValidationResult { 
  
  /**
   * Gets the subform AdESFormResult by name
   * @param formName a form name
   * @return AdESValidationResult
   */
  public AdESFormResult getFormSubResultByName(String formName);
  
  /**
   * Gets the property AdESPropertyResult for the requested property
   * @param propertyName the property name
   * @return a list of AdESPropertyResult of same name
   */
  public List<AdESPropertyResult> getPropertyResultByName(String propertyName);
  
  /**
   * Determines whether the form is fully fulfilled.
   * Partial forms will be considered valid as well. 
   * @return true if the form is fully fulfilled. false otherwise
   */
  public boolean isValid();  
  
  /**
   * Determines whether the form is complete. A complete form is a form
   * that fulfills all required SubForms and properties.
   * !!! isComplete does not give any information about the form itself. 
   * @return true if the form is complete. false otherwise
   */
  public boolean isComplete();  
  
  /**
   * Gets the name of the achieved form. 
   * @return the form name 
   */
  public String getForm();
    
}
