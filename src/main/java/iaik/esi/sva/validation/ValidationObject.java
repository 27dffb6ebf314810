package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.CurrentTimeStrategy;
import iaik.esi.sva.util.ITimeStrategy;
import iaik.esi.sva.util.ReportUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A composite validation: registered child validations run in order and inherit this object's
 * policy and time strategy.
 */
public abstract class ValidationObject {

    private String name;
    private Policy policy;
    private ITimeStrategy timeStrategy;

    protected ArrayList<ValidationObject> validationObjects;

    /**
     * Initialize a ValidationObject with a given name
     * 
     * 
     * @param name
     */
    public ValidationObject(final String name) {
        this.name = name;
        validationObjects = new ArrayList<ValidationObject>();
        timeStrategy = new CurrentTimeStrategy();
    }

    /**
     * Initialize a ValidationObject with a given name and policy
     * 
     * 
     * @param name
     * @param policy
     */
    public ValidationObject(final String name, final Policy policy) {
        this(name);
        this.policy = policy;
    }

    /**
     * The child gets the current policy and time strategy now. Later calls to setPolicy or
     * setTimeStrategy on this object reach it as well, because those setters walk the children.
     */
    protected void registerValidation(final ValidationObject validation) {
        validation.setPolicy(policy);
        validation.setTimeStrategy(timeStrategy);
        validationObjects.add(validation);
    }

    /**
     * With no children, only the configuration check runs. If that check fails, no child runs.
     */
    public void validate(final ValidationData data, final ValidationReport report)
            throws ValidationException {
        if (!isConfigured(report)) {
            return;
        }

        for (Iterator<ValidationObject> iterator = validationObjects.iterator(); iterator
                .hasNext();) {
            final ValidationObject validationObject = iterator.next();

            // The status is read again before each child, so a failure from one child changes how
            // every later child runs.
            if (report.getStatus() == SVAConstants.Status.SUCCESS) {
                validationObject.validate(data, report);
            } else { // status of the report is not SUCCESS
                // With STOP_ON_ERROR the remaining children are skipped. Otherwise the report is
                // locked as a critical error, so the first failure's status and message stay while
                // the rest still run.
                if (SVAConstants.STOP_ON_ERROR) {
                    // Interrupt the validation
                    return;
                }
                // set Critical Error, so that the status and the message of
                // subreports cannot be overwritten.
                report.setCriticalError();
                validationObject.validate(data, report);
            }
        }
    }

    /**
     * Get the name of the validation object
     * 
     * @return validation object name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the policy of the validation object
     * 
     * @return the set policy
     */
    public Policy getPolicy() {
        return policy;
    }

    /**
     * Set a new policy for the validation object
     * 
     * @param policy
     *            the new policy
     */
    public void setPolicy(final Policy policy) {
        this.policy = policy;
        for (Iterator<ValidationObject> iterator = validationObjects.iterator(); iterator
                .hasNext();) {
            final ValidationObject validationObject = iterator.next();
            validationObject.setPolicy(policy);
        }
    }

    /**
     * Get the used TimeStrategy.
     * 
     * @return the used ITimeStrategy
     */
    public ITimeStrategy getTimeStrategy() {
        return timeStrategy;
    }

    /**
     * Set a new time strategy for this and all registered validations
     * 
     * @param timeStrategy
     */
    public void setTimeStrategy(final ITimeStrategy timeStrategy) {
        this.timeStrategy = timeStrategy;
        for (Iterator<ValidationObject> iterator = validationObjects.iterator(); iterator
                .hasNext();) {
            final ValidationObject validationObject = iterator.next();
            validationObject.setTimeStrategy(timeStrategy);
        }
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * On a missing configuration, both the caller's report and a new "Configuration" sub-report
     * get INVALID_SVA_CONFIGURATION and the message, and the method returns false.
     */
    protected boolean isConfigured(final ValidationReport report) {
        if (!ConfigurationAdapter.instance().isConfigured()) {
            ValidationReport cReport = new ValidationReport("Configuration");
            cReport.setMessage("No (or invalid) configuration found.");
            ReportUtil.setStatus(new ValidationReport[] { report, cReport },
                    SVAConstants.SubStatus.INVALID_SVA_CONFIGURATION);
            ReportUtil.setMessage(new ValidationReport[] { report, cReport },
                    "No (or invalid) configuration found.");
            report.addReport(cReport);
            return false;
        }
        return true;
    }
}
