package iaik.formvalidation.forms;

import iaik.ades.AdESFormResult;

public abstract class AbstractAdESForm
{

  /**
   * Subclasses skip their checks once this is true and return the stored result.
   */
  protected boolean validated_ = false;

  /**
   * Validates the signature and returns the result.
   * 
   * Results of according properties are added as AdESResult-fields of AdESFormResult.
   * 
   * @return AdESFormResult containing all sub-(results)
   */
  public abstract AdESFormResult validate();

}
