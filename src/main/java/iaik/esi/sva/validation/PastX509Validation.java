/*
 * Re-validates the signer's certificate chain with revocation checking turned off and reports a
 * control time. It attaches the time strategy's time to the caller's report. When the chain check
 * ends INDETERMINATE for one of the three no-POE reasons, it runs control time sliding and
 * attaches the slid time instead.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;

/**
 * Performs PAST X509 Validation.
 *
 */
public class PastX509Validation extends ValidationObject {

    public PastX509Validation() {
        super("Past X509 Validation");
        this.registerX509Validation();

    }

    private void registerX509Validation() {
        registerValidation(new X509CertValidation());
    }

    public void validate(ValidationData data, ValidationReport report) throws
            ValidationException {
        // Disable revocation
        getPolicy().getX509ValidationContext().setCheckRevocation(false);



        ValidationReport validationReport = new ValidationReport(this.getName());
        // Runs the first registered sub-validation; the constructor registers the X509 certificate
        // validation before anything else.
        validationObjects.get(0).validate(data, validationReport);

        // Default control time, replaced by the sliding result's attachment when sliding runs;
        // PastSignatureValidation reads it.
        report.setAttachment(getTimeStrategy().getTime());

        // Control time sliding
        if (validationReport.getStatus() == SVAConstants.Status.INDETERMINATE) {
            // Other INDETERMINATE sub-statuses are copied to report, while SUCCESS or INVALID
            // leave report untouched and without the sub-report.
            switch (validationReport.getSubStatus()) {
                case OUT_OF_BOUNDS_NO_POE:
                case REVOKED_NO_POE:
                case REVOKED_CA_NO_POE:
                    // Sliding...
                    ReportUtil.resetReportStatus(new ValidationReport[]{validationReport});
                    ValidationObject controlTimeSliding = new ControlTimeSliding();
                    registerValidation(controlTimeSliding);
                    controlTimeSliding.validate(data, validationReport);

                    report.addReport(validationReport);
                    if (validationReport.getStatus() != SVAConstants.Status.SUCCESS) {
                        ReportUtil.setStatus(new ValidationReport[]{report}, validationReport.getSubStatus());
                    } else {
                        ReportUtil.resetReportStatus(new ValidationReport[]{report});
                    }
                    ReportUtil.setMessage(new ValidationReport[]{report}, validationReport.getMessage());
                    report.setAttachment(validationReport.getAttachment());

                    break;
                default:
                    ReportUtil.setStatus(new ValidationReport[]{report}, validationReport.getSubStatus());
                    ReportUtil.setMessage(new ValidationReport[]{report}, validationReport.getMessage());
                    break;
            }
        }
    }
}
