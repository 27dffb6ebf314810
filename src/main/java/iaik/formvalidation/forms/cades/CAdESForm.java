package iaik.formvalidation.forms.cades;

import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.forms.AbstractAdESForm;
import iaik.formvalidation.results.cades.CAdESFormValidationResult;

/**
 * AdESForm for CMS-Signature; All validators for CAdES-Forms
 * must inherit this class.
 * 
 * All sub-properties should use {@link CAdESPropertyValidationResult}s.
 */
abstract class CAdESForm extends AbstractAdESForm
{

  /**
   * Set by each subclass constructor; subclass validate methods use them without null checks.
   */
  protected SignedDataStream signedData_;
  protected SignerInfo signerInfo_;

  protected CAdESFormValidationResult result_;
}
