/*
 * Runs the general long-term processing. It first runs signature-with-time validation. Only when
 * that ends INDETERMINATE for lack of a proof of existence (POE) does it go on. It then collects
 * POEs into one container, seeded with the signature's time and extended by every registered
 * extraction strategy and by the signature's timestamps. It stores that container on the
 * validation data and runs past signature validation against it. Finally, validate maps SUCCESS
 * and INVALID to the total statuses.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ConstraintUtil;
import iaik.esi.sva.util.ReportUtil;

import java.util.Date;
import java.util.List;

/**
 * Implementation of the General Long Term Processing.
 *
 */
public class LongTermValidation extends ValidationObject {

    /**
     * Taken once per instance from the provider singleton, which returns its own list, so
     * strategies registered later still appear here.
     */
    private List<IPOEExctractionStrategy> strategies = POEExtractionStrategyProvider.instance().getStrategies();

    public LongTermValidation(Policy policy) {
        super("Long Term Validation", policy);
        registerConstraints();
    }

    private void registerConstraints() {
        this.getPolicy().registerCryptographicConstraint(ConstraintUtil.loadHashAlgConstraints(this));
        this.getPolicy().registerCryptographicConstraint(ConstraintUtil.loadKeyLengthConstraints(this));
    }

    private void validateLongTerm(ValidationData data, ValidationReport report) throws ValidationException {

        if (!isConfigured(report)) {
            return;
        }

        // Its report is added under the name that PastSignatureValidation later looks up in the
        // same caller report.
        SignatureWithTimeValidation withTimeValidation = (SignatureWithTimeValidation) ValidationFactory.getValidation(ValidationFactory.Validation.ADEST);
        withTimeValidation.setPolicy(getPolicy());
        withTimeValidation.setTimeStrategy(getTimeStrategy());



        ValidationReport withTimeReport = new ValidationReport("Signature with time validation");
        withTimeValidation.internValidate(data, withTimeReport);
        report.addReport(withTimeReport);

        if (isNoPoeIndeterminate(withTimeReport)) {
            POEContainer container = new POEContainer();
            // Seeds the container with the time attached to the with-time report; signature POEs
            // keep the earliest time, so an earlier time from a strategy or timestamp replaces
            // this one.
            container.addPOE(data.getAdESSignature(),
                    (Date) withTimeReport.getAttachment());

            for (IPOEExctractionStrategy strategy : strategies) {
                container.addAll(strategy.extractPOEs(data, this, report));
            }

            // Later sources merge into the same container. Generic POEs keep the earliest time per
            // type and the signature its earliest time, while the other maps keep the last time
            // written.
            container.addAll(data.getAdESSignature().getTimeStamps().extractPOES(data, report));

            // Must be stored before past validation runs, because past validation reads the
            // signature's POE from the data's container.
            data.setPoeContainer(container);

            PastSignatureValidation pastSignatureValidation = new PastSignatureValidation();
            pastSignatureValidation.setPolicy(getPolicy());
            pastSignatureValidation.setTimeStrategy(getTimeStrategy());

            pastSignatureValidation.validate(data, report);


            // If past validation ends INVALID because the control time was not slid, the with-time
            // sub-status and message replace that result.
            if (report.getStatus() == SVAConstants.Status.INVALID && report.getSubStatus() == SVAConstants.SubStatus.CONTROL_TIME_NOT_SLIDED) {
                ReportUtil.setStatus(new ValidationReport[]{report}, withTimeReport.getSubStatus());
                ReportUtil.setMessage(new ValidationReport[]{report}, withTimeReport.getMessage());
            }
        } else {
            ReportUtil.setStatus(new ValidationReport[]{report}, withTimeReport.getSubStatus());
            ReportUtil.setMessage(new ValidationReport[]{report}, withTimeReport.getMessage());
        }
    }

    /**
     * Only SUCCESS and INVALID are mapped; INDETERMINATE and any other status stay as set.
     */
    public void validate(ValidationData data, ValidationReport report) throws ValidationException {
        validateLongTerm(data, report);

        // map the final result to the total status
        switch (report.status) {
            case SUCCESS:
                report.status = SVAConstants.Status.TOTAL_PASSED;
                break;
            case INVALID:
                report.status = SVAConstants.Status.TOTAL_FAILED;
                break;
        }

    }

    /**
     * Checks whether the report is indeterminate because of a missing POE.
     * @param report report from which status is read
     */
    private boolean isNoPoeIndeterminate(ValidationReport report) {
        SVAConstants.Status status = report.getStatus();
        SVAConstants.SubStatus subStatus = report.getSubStatus();
        // True only for INDETERMINATE combined with one of the four no-POE sub-statuses.
        if (status == SVAConstants.Status.INDETERMINATE &&
                (subStatus == SVAConstants.SubStatus.REVOKED_NO_POE || subStatus == SVAConstants.SubStatus.REVOKED_CA_NO_POE
                        || subStatus == SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE || subStatus == SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE)) {
            return true;
        }
        return false;
    }
}
