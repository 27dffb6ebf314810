/*
 * Decides a signature's result at a past control time. Past X509 validation runs first and yields
 * a control time. The signature's POE from the container is compared with that time. The outcome
 * is then combined with the earlier signature-with-time result. When the POE precedes the control
 * time, the with-time sub-status picks a branch: certificate validity bounds, revocation, or
 * cryptographic constraints re-checked at POE time.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;

import java.util.Date;

/**
 * Performs PAST Signature Validation
 *
 */
public class PastSignatureValidation extends ValidationObject {

    public PastSignatureValidation() {
        super("Past signature validation");
    }

    public void validate(ValidationData data, ValidationReport report) throws
            ValidationException {
        ValidationReport mainReport = new ValidationReport(this.getName());
        // Added first, so every early return still leaves the X509 result inside the caller's
        // report.
        report.addReport(mainReport);

        // Check X509
        ValidationObject pastX509Validation = new PastX509Validation();
        pastX509Validation.setPolicy(getPolicy());
        pastX509Validation.setTimeStrategy(getTimeStrategy());

        pastX509Validation.validate(data, mainReport);
        // Found by name in the caller's report, so LongTermValidation must have added its
        // with-time report there beforehand.
        ValidationReport withTimeReport = report.getSpecificResult("Signature with time validation");

        // X509 validation failed?
        if (mainReport.getStatus() != SVAConstants.Status.SUCCESS
                && (mainReport.getSubStatus() != SVAConstants.SubStatus.CONTROL_TIME_NOT_SLIDED
                || withTimeReport.getStatus() != SVAConstants.Status.INDETERMINATE
                || !(withTimeReport.getSubStatus() == SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE || withTimeReport.getSubStatus() == SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE))) {
            ReportUtil.resetReportStatus(new ValidationReport[]{report});
            ReportUtil.setStatus(new ValidationReport[]{report}, mainReport.getSubStatus());
            ReportUtil.setMessage(new ValidationReport[]{report}, mainReport.getMessage());
            return;
        }

        // Set by PastX509Validation to the time strategy's time, or to the slid time when sliding
        // ran; null returns with the report unchanged.
        Date controlTime = (Date) mainReport.getAttachment();


        if (controlTime == null) {
            return;
        }

        Date signaturePoe;

        signaturePoe = data.getPoeContainer().getPOEbyAdESSignature(data.getAdESSignature(), this);

        String message = "";
        if (signaturePoe.before(controlTime)) {
            message = "POE of the signature value exists before control time (" + signaturePoe.toString() + "/" + controlTime.toString() + ")";

            if (withTimeReport.getStatus() == SVAConstants.Status.INDETERMINATE) {
                switch (withTimeReport.getSubStatus()) {
                    // signature ether not yet valid or out of bounds here
                    case OUT_OF_BOUNDS_NO_POE:
                        // A POE before the signer certificate's notBefore gives NOT_YET_VALID,
                        // after notAfter keeps OUT_OF_BOUNDS_NO_POE, and only a POE within
                        // validity is re-checked for acceptance.
                        if (signaturePoe.before(data.getSignerCert().getNotBefore())) {
                            ReportUtil.setStatus(new ValidationReport[]{mainReport, report}, SVAConstants.SubStatus.NOT_YET_VALID);
                        } else if (signaturePoe.after(data.getSignerCert().getNotAfter())) {
                            ReportUtil.setStatus(new ValidationReport[]{mainReport, report}, SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE);
                        } else {
                            validateSignatureAcceptanceOnPoeTime(data, mainReport);
                            if (mainReport.getStatus() == SVAConstants.Status.INDETERMINATE
                                    && mainReport.getSubStatus() == SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE) {
                                ReportUtil.setStatus(new ValidationReport[]{report}, mainReport.getSubStatus());
                            } else {
                                // Any result other than a POE-time cryptographic failure resets
                                // both reports and gives them the POE message.
                                ReportUtil.resetReportStatus(new ValidationReport[]{mainReport, report});
                                ReportUtil.setMessage(new ValidationReport[]{mainReport, report}, message);
                            }
                        }
                        return;
                    case REVOKED_CA_NO_POE:
                    case REVOKED_NO_POE:
                        // Reset first, so the revoked result clears once a POE precedes the
                        // control time; only a cryptographic failure at POE time sets a status
                        // again.
                        ReportUtil.resetReportStatus(new ValidationReport[]{report});

                        validateSignatureAcceptanceOnPoeTime(data, mainReport);
                        if (mainReport.getStatus() == SVAConstants.Status.INDETERMINATE && mainReport.getSubStatus() == SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE) {
                            ReportUtil.setStatus(new ValidationReport[]{report}, mainReport.getSubStatus());
                        } else {
                            ReportUtil.setMessage(new ValidationReport[]{mainReport, report}, message);
                        }
                        return;
                    case CRYPTO_CONSTRAINTS_FAILURE_NO_POE:

                        // Signature Acceptance Validation on POE
                        validateSignatureAcceptanceOnPoeTime(data, mainReport);


                        if (mainReport.getStatus() == SVAConstants.Status.SUCCESS) {
                            ReportUtil.resetReportStatus(new ValidationReport[]{mainReport, report});
                            ReportUtil.setMessage(new ValidationReport[]{report}, "POE found where cryptographic constraints are valid.");
                        } else {
                            // Any non-success here is reported as
                            // CRYPTO_CONSTRAINTS_FAILURE_NO_POE.
                            ReportUtil.setStatus(new ValidationReport[]{report, mainReport}, SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
                        }
                        return;
                        
                    // Other sub-statuses, or a with-time status other than INDETERMINATE, leave
                    // the report as it is.
                    default:
                        break;
                }
            }

        } else {
            // The POE is not before the control time, so the with-time result becomes the result.
            ReportUtil.resetReportStatus(new ValidationReport[]{report});
            ReportUtil.setStatus(new ValidationReport[]{report}, withTimeReport.getSubStatus());
            ReportUtil.setMessage(new ValidationReport[]{report}, withTimeReport.getMessage());
        }

    }

    /**
     * Checks only cryptographic constraints, with POEs considered; on non-success the sub-status
     * and message are copied to the given report, and the sub-report is attached either way.
     */
    private void validateSignatureAcceptanceOnPoeTime(ValidationData data, ValidationReport report) throws ValidationException {
        ValidationReport signatureAcceptanceReport = new ValidationReport("Signature Acceptance on POE time");
        SignatureAcceptanceValidation validation = new SignatureAcceptanceValidation(false);
        registerValidation(validation);
        validation.validateWithConsiderPOEs(data, signatureAcceptanceReport);
        if (signatureAcceptanceReport.getStatus() != SVAConstants.Status.SUCCESS) {
            ReportUtil.setMessage(new ValidationReport[]{report}, signatureAcceptanceReport.getMessage());
            ReportUtil.setStatus(new ValidationReport[]{report}, signatureAcceptanceReport.getSubStatus());
        }

        report.addReport(signatureAcceptanceReport);
    }
}
