package iaik.ades.xades;

import iaik.ades.AdESPropertyResult;
import iaik.xml.crypto.xades.form.XAdESPropertyValidationResult;

/**
 * Wrapper for {@link XAdESPropertyValidationResult} in order to provide it as an
 * {@link AdESPropertyResult}.
 */
public class XAdESPropertyResultWrapper implements AdESPropertyResult {

  /**
   * the wrapped {@link XAdESPropertyValidationResult}
   */
  private XAdESPropertyValidationResult result;

  /**
   * Construct {@link XAdESPropertyResultWrapper}
   * 
   * @param result
   *          to be encapsulated in the {@link AdESPropertyResult}
   */
  XAdESPropertyResultWrapper(XAdESPropertyValidationResult result) {
    // Package-private, so instances are created only inside this package, for example by
    // XAdESFormResultWrapper. Null is not checked.
    this.result = result;
  }

  /**
   * Returns result code according to XAdES profile validation
   * 
   * @return a {@link String} - result code
   */
  @Override
  public String getResultCode() {
    return result.getResultCode();
  }

  /**
   * Returns additional info related to the property check (typically provided for invalid results)
   * 
   * @return a {@link String} - additional info related to the property check (typically provided
   *         for invalid results)
   */
  @Override
  public String getInfo() {
    return result.getInfo();
  }

  /**
   * @return a textual representation of the {@link AdESPropertyResult}.
   */
  public String toString() {
    // Overrides Object.toString and delegates to the wrapped result.
    return result.toString();
  }
}
