package iaik.esi.sva.validation.constraints.cryptographic;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.validation.TSTValidationReport;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;

import java.util.Date;
import java.util.Iterator;

/**
 * Fails for a trusted time-stamp of the given TST report whose TSA key is too short.
 */
public class TSTKeyLengthConstraint extends KeyLengthConstraint {

    private boolean deleteSubsequent = false;

    public TSTKeyLengthConstraint(ValidationObject validationObject) {
        super(validationObject, "Time-stamp key length constraint");
    }

    /** A time-stamp that fails is then removed from the report's trusted time-stamps. */
    public void enableDeleteSubsequent() {
        deleteSubsequent = true;
    }

    @Override
    public boolean validate(ValidationData data, ValidationReport report, AdESSignature signature) {
        reset("Time-stamp key lengths accepted.");
        if (!(report instanceof TSTValidationReport)) {
            return true;
        }
        Date checkTime = getCheckTime(data, signature);
        for (Iterator<TimeStamp> it = ((TSTValidationReport) report).getTrustedTimeStamps().iterator(); it.hasNext();) {
            if (checkKey(it.next().getSignatureCertificate(), keyLengths, checkTime) && deleteSubsequent) {
                it.remove();
            }
        }
        return getRestrictionTime() == null;
    }
}
