// Stand-in for an outside library class (iaik.pki.PKIResult): what PKIModule.validateCertificate
// found (key usage, path construction, path validation).
package iaik.pki;

import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;

public class PKIResult {

  private final boolean keyUsageValid;
  private final ConstructionResult constructionResult;
  private final ValidationResult validationResult;
  private final boolean certificateValid;

  public PKIResult(boolean keyUsageValid, ConstructionResult constructionResult,
      ValidationResult validationResult, boolean certificateValid) {
    this.keyUsageValid = keyUsageValid;
    this.constructionResult = constructionResult;
    this.validationResult = validationResult;
    this.certificateValid = certificateValid;
  }

  public boolean isKeyUsageValid() {
    return keyUsageValid;
  }

  public ConstructionResult getConstructionResult() {
    return constructionResult;
  }

  /** Null where no chain was built; a ValidationResultInvalid where the chain failed. */
  public ValidationResult getValidationResult() {
    return validationResult;
  }

  public boolean isCertificateValid() {
    return certificateValid;
  }
}
