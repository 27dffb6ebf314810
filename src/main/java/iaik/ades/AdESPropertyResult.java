package iaik.ades;

/**
 * Holds results of validation for a particular property. 
 */
public interface AdESPropertyResult extends AdESValidationResult { 
  
}
