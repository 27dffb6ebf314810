/*
 * Applies the inherited outdated hash algorithms to each trusted time-stamp of a TST report. A
 * time-stamp matches when its lower-cased signature algorithm name contains the algorithm key as a
 * substring, e.g. sha256withrsa contains sha256. Any other kind of report passes without checks.
 */
package iaik.esi.sva.validation.constraints.cryptographic;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.validation.TSTValidationReport;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Fails for a trusted time-stamp of the given TST report that uses an outdated hash algorithm.
 */
public class TSTHashingAlgorithmConstraint extends HashingAlgorithmConstraint {

    /**
     * Off by default, so failing time-stamps stay in the report.
     */
    private boolean deleteSubsequent = false;

    public TSTHashingAlgorithmConstraint(ValidationObject validationObject) {
        super(validationObject, "Time-stamp hashing algorithm constraint");
    }

    /** A time-stamp that fails is then removed from the report's trusted time-stamps. */
    public void enableDeleteSubsequent() {
        deleteSubsequent = true;
    }

    @Override
    public boolean validate(ValidationData data, ValidationReport report, AdESSignature signature) {
        reset("Time-stamp hash algorithms accepted.");
        if (!(report instanceof TSTValidationReport)) {
            return true;
        }
        Date checkTime = getCheckTime(data, signature);
        // Iterating with an explicit iterator lets a failing time-stamp be removed while walking
        // the collection returned by getTrustedTimeStamps.
        for (Iterator<TimeStamp> it = ((TSTValidationReport) report).getTrustedTimeStamps().iterator(); it.hasNext();) {
            TimeStamp timeStamp = it.next();
            // Non-null after the inner loop only when this time-stamp matched at least one
            // outdated entry.
            Date restriction = null;
            for (Map.Entry<String, Date> outdated : outdatedAlgorithms.entrySet()) {
                if (!checkTime.before(outdated.getValue())
                        && timeStamp.getSignatureAlgorithm().toLowerCase().contains(outdated.getKey())) {
                    restriction = outdated.getValue();
                    fail(restriction, "Time-stamp of " + timeStamp.getSigningTime() + " uses hash algorithm "
                            + outdated.getKey() + ", outdated since " + restriction);
                }
            }
            if (restriction != null && deleteSubsequent) {
                it.remove();
            }
        }
        // False if any time-stamp failed, even when it was removed.
        return getRestrictionTime() == null;
    }
}
