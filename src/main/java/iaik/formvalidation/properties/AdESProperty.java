package iaik.formvalidation.properties;

import iaik.ades.AdESPropertyResult;

/**
 * A single signature property that can be checked on its own.
 */
public interface AdESProperty {
  
  
  /**
   * Validates the data and returns the result.
   * 
   * @return result of validation
   */
  public AdESPropertyResult validate();


}
