package iaik.esi.sva.validation.constraints;

import iaik.ades.AdESSignature;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;

import java.util.Date;

/**
 * A constraint of a validation policy, checked by the signature acceptance validation.
 */
public abstract class ValidationConstraint {

    private final ValidationObject validationObject;
    private final String name;
    private boolean considerPOEs = false;

    /** Set by validate: what the check found. */
    protected String statusMessage = "";

    /** Set by validate on a failure: the date from which the failed restriction applies. */
    protected Date restrictionTime = null;

    public ValidationConstraint(ValidationObject validationObject, String name) {
        this.validationObject = validationObject;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Checks the constraint.
     *
     * @return <code>true</code> if the constraint is met
     */
    public abstract boolean validate(ValidationData data, ValidationReport report, AdESSignature signature);

    public String getStatusMessage() {
        return statusMessage;
    }

    public Date getRestrictionTime() {
        return restrictionTime;
    }

    /**
     * With <code>true</code> the constraint is checked at the proof of existence of the signature
     * instead of the time of the time strategy.
     */
    public void setConsiderPOEs(boolean considerPOEs) {
        this.considerPOEs = considerPOEs;
    }

    protected ValidationObject getValidationObject() {
        return validationObject;
    }

    /**
     * The time at which a restriction is judged: the time strategy's time, or with considerPOEs the
     * proof of existence of the signature.
     */
    protected Date getCheckTime(ValidationData data, AdESSignature signature) {
        if (considerPOEs && data.getPoeContainer() != null) {
            return data.getPoeContainer().getPOEbyAdESSignature(signature, validationObject);
        }
        return validationObject.getTimeStrategy().getTime();
    }

    /** Keeps the earliest restriction time of the failures found. */
    protected void fail(Date restriction, String message) {
        if (restrictionTime == null || restriction.before(restrictionTime)) {
            restrictionTime = restriction;
        }
        statusMessage = message;
    }

    /** Clears the result of an earlier run. */
    protected void reset(String message) {
        restrictionTime = null;
        statusMessage = message;
    }
}
