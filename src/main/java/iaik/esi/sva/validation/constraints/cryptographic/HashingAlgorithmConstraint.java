/*
 * Fails a signature when, at the check time, it uses a hash algorithm whose outdated date has
 * passed; the earliest such date becomes the restriction time.
 */
package iaik.esi.sva.validation.constraints.cryptographic;

import iaik.ades.AdESSignature;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.constraints.ValidationConstraint;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Fails for a signature that uses a hash algorithm which is outdated at the check time.
 */
public class HashingAlgorithmConstraint extends ValidationConstraint {

    /** Lower-case algorithm names (e.g. "sha1") and the dates from which they are outdated. */
    protected final Map<String, Date> outdatedAlgorithms = new HashMap<String, Date>();

    public HashingAlgorithmConstraint(ValidationObject validationObject) {
        this(validationObject, "Hashing algorithm constraint");
    }

    protected HashingAlgorithmConstraint(ValidationObject validationObject, String name) {
        super(validationObject, name);
    }

    /**
     * putAll replaces the date of a name already present.
     */
    public void addOutdatedAlgorithms(Map<String, Date> algorithms) {
        outdatedAlgorithms.putAll(algorithms);
    }

    @Override
    public boolean validate(ValidationData data, ValidationReport report, AdESSignature signature) {
        reset("Hash algorithms accepted.");
        Date checkTime = getCheckTime(data, signature);
        for (Map.Entry<String, Date> outdated : outdatedAlgorithms.entrySet()) {
            // An entry counts from its date on: a check time equal to the date is not before it,
            // so it applies, while a check time one day earlier skips the entry.
            if (!checkTime.before(outdated.getValue())
                    && !signature.doHashingAlgorithmConstraintCheck(outdated.getKey())) {
                fail(outdated.getValue(), "Hash algorithm " + outdated.getKey() + " is outdated since "
                        + outdated.getValue());
            }
        }
        // True only when no entry failed; with several failures fail keeps the earliest date, e.g.
        // 2019-01-01 over 2021-06-01.
        return getRestrictionTime() == null;
    }
}
