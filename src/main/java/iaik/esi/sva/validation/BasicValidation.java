package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ConstraintUtil;

/**
 * Implementation of the validation of basic signatures: identification of the signer's
 * certificate, cryptographic verification, certificate validation and signature acceptance.
 */
public class BasicValidation extends ValidationObject {

    public BasicValidation(Policy policy) {
        super("Basic Validation", policy);
        // The cryptographic check runs before the certificate check, so that it is reached where
        // the certificate check ends INDETERMINATE.
        registerValidation(new SignerCertIdValidation());
        registerValidation(new CryptographicVerification());
        registerValidation(new X509CertValidation());
        registerValidation(new SignatureAcceptanceValidation());
        registerConstraints();
    }

    private void registerConstraints() {
        this.getPolicy().registerCryptographicConstraint(ConstraintUtil.loadHashAlgConstraints(this));
        this.getPolicy().registerCryptographicConstraint(ConstraintUtil.loadKeyLengthConstraints(this));
    }

    /**
     * Runs the form validation of the signature, then the registered validations, which stop at the
     * first one that does not succeed.
     */
    protected void internValidate(ValidationData data, ValidationReport report) throws ValidationException {
        data.getAdESSignature().performFormValidation(data);
        super.validate(data, report);
    }

    @Override
    public void validate(ValidationData data, ValidationReport report) throws ValidationException {
        internValidate(data, report);
        switch (report.status) {
            case SUCCESS:
                report.status = SVAConstants.Status.TOTAL_PASSED;
                break;
            case INVALID:
                report.status = SVAConstants.Status.TOTAL_FAILED;
                break;
            default:
                break;
        }
    }
}
