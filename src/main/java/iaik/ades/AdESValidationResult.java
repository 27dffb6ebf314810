package iaik.ades;

/**
 * A result of the form validation of an AdES signature.
 */
public interface AdESValidationResult {

  /**
   * @return the result code, e.g. VALID, INVALID or INCOMPLETE
   */
  public String getResultCode();

  /**
   * @return a textual description of the result
   */
  public String getInfo();
}
