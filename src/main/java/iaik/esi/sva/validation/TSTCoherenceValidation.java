/*
 * Checks each trusted time stamp in a TSTValidationReport for coherence with the signature. The
 * first failure sets TIMESTAMP_ORDER_FAILURE and a message on both the given report and a nested
 * order report, then stops.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;

public class TSTCoherenceValidation extends ValidationObject {
	
	public TSTCoherenceValidation() {
		super("TST Coherence Validation");
	}
	
	@Override
	public void validate(ValidationData data, ValidationReport report)
			throws ValidationException {	
		// Other report types, or an empty trusted list, leave the report untouched, so an earlier
		// status stands.
		if (!(report instanceof TSTValidationReport) 
				||((TSTValidationReport) report).getTrustedTimeStamps().isEmpty()) {
			return;
		}
		
		final ValidationReport orderReport = new ValidationReport(getName());
		final AdESSignature signature = data.getAdESSignature();
		for(TimeStamp oneTimeStamp : ((TSTValidationReport) report).getTrustedTimeStamps()) {
			if(!signature.doTimeStampCoherenceValidation(oneTimeStamp)) {
				ReportUtil.setStatus(new ValidationReport[]{orderReport, report}, SubStatus.TIMESTAMP_ORDER_FAILURE);
				ReportUtil.setMessage(new ValidationReport[]{orderReport, report}, "Signature Timestamp order mismatch.");
				report.addReport(orderReport);
				return;
			}
		}		
	}

}
