/*
 * Constraint that passes a signature only when it carries a signing time, under a fixed check
 * name.
 */
package iaik.esi.sva.validation.constraints.signature;

import iaik.ades.AdESSignature;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.constraints.ValidationConstraint;

/**
  *  This constraint checks if the signing time was present in the signature.
  */
public class SigningTimePresentConstraint extends ValidationConstraint{

    public SigningTimePresentConstraint(ValidationObject object){
        // Every instance gets this same fixed label, whatever validation object it is bound to.
        super(object, "Signing time presence check");
    }

    @Override
    public boolean validate(ValidationData data, ValidationReport report, AdESSignature signature) {
        // Only a null signing time fails; any non-null time passes without its value being
        // checked.
        if(signature.getSigningTime() == null){
            return false;
        }else{
            return true;
        }
    }
}
