/*
 * Validates the time stamp tokens by running cryptographic verification and then signature
 * acceptance on one shared report. At construction the TST hash-algorithm and key-length
 * constraints are loaded and registered on the policy, and enableDeleteSubsequent switches both
 * constraints to their delete-subsequent mode.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ConstraintUtil;
import iaik.esi.sva.validation.constraints.cryptographic.TSTHashingAlgorithmConstraint;
import iaik.esi.sva.validation.constraints.cryptographic.TSTKeyLengthConstraint;

public class TSTValidation extends ValidationObject {

	private TSTHashingAlgorithmConstraint hashAlgorithmConstraint;
	private TSTKeyLengthConstraint keyLengthConstraint;

	public TSTValidation(Policy policy) {
		super("Time Stamp Token Validation", policy);
		// Without this call the constraint fields stay null and enableDeleteSubsequent would fail.
		initConstraints();
	}
	
	private void initConstraints() {
		hashAlgorithmConstraint = ConstraintUtil.loadTSTHashAlgConstraints(this);
		keyLengthConstraint = ConstraintUtil.loadTSTKeyLengthConstraints(this);	
		registerValidation(new TSTCryptographicVerification());
		registerValidation(new SignatureAcceptanceValidation());
		// register internal constraints with policy
		getPolicy().registerCryptographicConstraint(keyLengthConstraint);
		getPolicy().registerCryptographicConstraint(hashAlgorithmConstraint);
	}
	/**
	 * Enables the deletion of "subsequent" timestamps in the hash algorithm
	 * and key length constraints.
	 */
	public void enableDeleteSubsequent(){
		hashAlgorithmConstraint.enableDeleteSubsequent();
		keyLengthConstraint.enableDeleteSubsequent();
	}
	
	@Override
	public void validate(ValidationData data, ValidationReport report)
			throws ValidationException {
		
		if (!isConfigured(report)) {
			return;
		}
			
		for (ValidationObject vo : validationObjects) {
			// A step runs normally only while the report is SUCCESS and has found valid time
			// stamps. After a failure, STOP_ON_ERROR either ends the loop or marks a critical
			// error and still runs the remaining steps.
			if (report.getStatus() == Status.SUCCESS && report.getSubStatus() != SubStatus.NO_VALID_TIMESTAMPS_FOUND) {
				vo.validate(data, report);
			} else {
				if(SVAConstants.STOP_ON_ERROR) {
					break;
				} else {
					report.setCriticalError();
					vo.validate(data, report);
				}
			}
		}
	}
	
}
