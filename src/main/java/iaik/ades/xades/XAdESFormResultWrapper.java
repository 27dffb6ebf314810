package iaik.ades.xades;

import iaik.ades.AdESFormResult;
import iaik.ades.AdESPropertyResult;
import iaik.xml.crypto.xades.form.XAdESFormValidationResult;
import iaik.xml.crypto.xades.form.XAdESPropertyValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for {@link XAdESFormValidationResult} in order to provide it as an
 * {@link AdESFormResult}.
 */
public class XAdESFormResultWrapper implements AdESFormResult {

  /**
   * the wrapped {@link XAdESFormValidationResult}
   */
  private XAdESFormValidationResult result;

  /**
   * Construct {@link XAdESFormResultWrapper}
   * 
   * @param result
   *          {@link XAdESFormValidationResult} to be wrapped
   */
  public XAdESFormResultWrapper(XAdESFormValidationResult result) {
    // Null is not checked here. A null result makes the first delegated call throw
    // NullPointerException.
    this.result = result;
  }

  /**
   * Returns result code according to the XML:sec XAdES validation codes
   * 
   * @return a {@link String} - the result code
   */
  @Override
  public String getResultCode() {
    // Passes through the wrapped result's code unchanged.
    return result.getResultCode();
  }

  /**
   * Returns a container with results for all properties of the input XAdES form.
   * 
   * @param form
   *          a {@link String} - according to the list of form names provided by XML:sec
   * @return a {@link AdESFormResult} containig the individual property results
   */
  @Override
  public AdESFormResult getFormSubResultByName(String form) {
    // A new wrapper is created on each call. A null sub-result gives a wrapper that throws on its
    // first use.
    return new XAdESFormResultWrapper(result.getFormSubResultByName(form));
  }

  /**
   * Returns results of input form propery (according to the list of XML:sec form property names).
   * 
   * @param property
   *          a {@link String} - the form property name
   * @return a {@link List} - list with results for input property names, or an empty
   *         list if no results for this property are available
   */
  @Override
  public List<AdESPropertyResult> getPropertyResultByName(String property) {
    // If the wrapped result returns null, the loop below throws NullPointerException. An empty
    // list gives an empty list.
    List<XAdESPropertyValidationResult> propertyResultByName = result
        .getPropertyResultByName(property);
    // A fresh list on each call, so changing it does not affect the wrapped result.
    ArrayList<AdESPropertyResult> adesResults = new ArrayList<AdESPropertyResult>();
    for (XAdESPropertyValidationResult r : propertyResultByName) {
      adesResults.add(new XAdESPropertyResultWrapper(r));
    }

    return adesResults;
  }

  /**
   * Returns the overall validation result
   * 
   * @return true if the form is valid, otherwise false
   */
  @Override
  public boolean isValid() {
    // Passes through the wrapped result's validity unchanged.
    return result.isValid();
  }

  /**
   * Returns true if all specific properties of the input form are present, otherwise false
   * 
   * @return true if the validation of all form properties was complete
   */
  @Override
  public boolean isComplete() {
    return result.isComplete();
  }

  /**
   * Returns the name of the form.
   * 
   * @return a {@link String} - name of the form
   */
  @Override
  public String getForm() {
    return result.getForm();
  }

  /**
   * @return a textual representation of the {@link AdESFormResult}.
   */
  @Override
  public String toString() {
    return result.toString();
  }
}
