/*
 * Checks a signature against the policy's signature constraints and then its cryptographic
 * constraints, building a sub-report for each constraint. A failing signature constraint stops at
 * once with SIG_CONSTRAINTS_FAILURE. Cryptographic failures set CRYPTO_CONSTRAINTS_FAILURE_NO_POE,
 * but every cryptographic constraint is still checked, and the earliest restriction time among the
 * failures is attached. validateWithConsiderPOEs wraps validate so the constraints take POEs into
 * account.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;
import iaik.esi.sva.validation.constraints.ValidationConstraint;

import java.util.Date;

public class SignatureAcceptanceValidation extends ValidationObject {

    /**
     * When false, signature constraints are skipped and only cryptographic ones are checked, as in
     * the POE-time check of PastSignatureValidation.
     */
    private boolean validateSignatureConstraints;


    public SignatureAcceptanceValidation() {
        this(true);
    }

    public SignatureAcceptanceValidation(boolean validateSignatureConstraints) {
        super("Signature Acceptance Validation");
        this.validateSignatureConstraints = validateSignatureConstraints;
    }

    /**
     * Turns POE consideration on for every cryptographic and signature constraint, validates, then
     * sets it to false on all of them rather than restoring any earlier value.
     */
    public void validateWithConsiderPOEs(ValidationData data, ValidationReport report) throws ValidationException {
        for(ValidationConstraint constraint : getPolicy().getCryptographicConstraints()){
            constraint.setConsiderPOEs(true);
        }
        for(ValidationConstraint constraint : getPolicy().getSignatureConstraints()){
            constraint.setConsiderPOEs(true);
        }
        validate(data, report);

        for(ValidationConstraint constraint : getPolicy().getCryptographicConstraints()){
            constraint.setConsiderPOEs(false);
        }
        for(ValidationConstraint constraint : getPolicy().getSignatureConstraints()){
            constraint.setConsiderPOEs(false);
        }
    }

    public void validate(ValidationData data, ValidationReport report) throws
            ValidationException {
        AdESSignature signature = data.getAdESSignature();
        ValidationReport mainReport = new ValidationReport(this.getName());
        ValidationReport signatureConstraints = new ValidationReport("Signature constraints");
        // signature constraints
        if (validateSignatureConstraints) {
            for (ValidationConstraint constraint :
                 getPolicy().getSignatureConstraints()) {
                ValidationReport constraintReport =
                        new ValidationReport(constraint.getName());
                // Constraints receive the caller's report; the first failing one ends validation,
                // so cryptographic constraints are then not checked.
                if (!constraint.validate(data, report,
                        signature)) {
                    ReportUtil.setStatus(new ValidationReport[]{mainReport, report, constraintReport, signatureConstraints}, SVAConstants.SubStatus.SIG_CONSTRAINTS_FAILURE);
                    ReportUtil.setMessage(new ValidationReport[]{mainReport, report, constraintReport, signatureConstraints}, constraint.getStatusMessage());
                    signatureConstraints.addReport(constraintReport);
                    mainReport.addReport(signatureConstraints);
                    report.addReport(mainReport);
                    return;
                } else {
                    constraintReport.setMessage(constraint.getStatusMessage());
                    signatureConstraints.addReport(constraintReport);
                }


            }

            mainReport.addReport(signatureConstraints);
        }

        // cryptographic constraints
        ValidationReport cryptographicConstraints = new ValidationReport("Cryptographic constraints");

        Date restrictionTime = null;

        for (ValidationConstraint constraint :
             getPolicy().getCryptographicConstraints()) {
            ValidationReport constraintReport =
                    new ValidationReport(constraint.getName());
            // A failing cryptographic constraint does not stop the loop, so every constraint is
            // evaluated and recorded.
            if (!constraint.validate(data, report,
                    signature)) {
                ReportUtil.setStatus(new ValidationReport[]{mainReport, report, constraintReport, cryptographicConstraints}, SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
                ReportUtil.setMessage(new ValidationReport[]{mainReport, report, constraintReport, cryptographicConstraints}, constraint.getStatusMessage());

                // Keeps the earliest restriction time among failures; for failures restricted from
                // T1 and T2 with T1 before T2, T1 is kept.
                if (restrictionTime == null || restrictionTime.after(constraint.getRestrictionTime())) {
                    restrictionTime = constraint.getRestrictionTime();
                }
            }


            constraintReport.setMessage(constraint.getStatusMessage());
            cryptographicConstraints.addReport(constraintReport);
        }

        mainReport.addReport(cryptographicConstraints);

        // Null when no cryptographic constraint failed.
        cryptographicConstraints.setAttachment(restrictionTime);
        report.addReport(mainReport);

    }

}
