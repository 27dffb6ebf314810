/*
 * Checks a signature at its best signature time, the oldest trusted signature time stamp. Basic
 * validation runs first into its own sub-report, and only a sub-status in the acceptable list lets
 * validation go on. The signature time stamps then pass through the TST validation, and the
 * trusted ones move the best time earlier. With that time the undecided basic results (crypto
 * constraint, revocation, out-of-bounds, try-later) are decided again, followed by the time stamp
 * order check, the optional delay check and acceptance validation. The best time is kept as the
 * report's attachment, and validate turns a final SUCCESS or INVALID into TOTAL_PASSED or
 * TOTAL_FAILED.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ConstraintUtil;
import iaik.esi.sva.util.ReportUtil;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SignatureWithTimeValidation extends ValidationObject {
	
	/**
	 * Basic sub-statuses after which validation continues: SUCCESS, plus the NO_POE and TRY_LATER
	 * results that the steps below decide again with the best signature time; any other sub-status
	 * is copied to the report and ends validation.
	 */
	private final static List<SubStatus> ACCEPTABLE_SUB_STATUSES = new ArrayList<SubStatus>();
	
	static{		
		 ACCEPTABLE_SUB_STATUSES.add(SubStatus.SUCCESS);
		 ACCEPTABLE_SUB_STATUSES.add(SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
		 ACCEPTABLE_SUB_STATUSES.add(SubStatus.REVOKED_NO_POE);
		 ACCEPTABLE_SUB_STATUSES.add(SubStatus.REVOKED_CA_NO_POE);
		 ACCEPTABLE_SUB_STATUSES.add(SubStatus.TRY_LATER);
		 ACCEPTABLE_SUB_STATUSES.add(SubStatus.OUT_OF_BOUNDS_NO_POE);
	}

	public SignatureWithTimeValidation(Policy policy) {
		super("Signature with time validation", policy);
		// The basic validation runs under this policy, so the signature's cryptographic
		// constraints are registered on it.
		this.getPolicy().registerCryptographicConstraint(ConstraintUtil.loadHashAlgConstraints(this));
		this.getPolicy().registerCryptographicConstraint(ConstraintUtil.loadKeyLengthConstraints(this));
	}

	/**
	 * Use: "Basic Validation";    "TST Validation";    "Signature Acceptance Validation" 
	 */
	protected void internValidate(ValidationData data, ValidationReport report)
			throws ValidationException {
		
		if (!isConfigured(report)) {
			return;
		}
		
		// This starts as the strategy's time and can only move earlier, when a trusted time stamp
		// is older.
		Date bestSignatureTime = getTimeStrategy().getTime();
		
		// Perform Basic Validation
		BasicValidation basicValidation = (BasicValidation) ValidationFactory.getValidation(ValidationFactory.Validation.BASIC);
		registerValidation(basicValidation);
		// The basic validation writes into a separate report, which is nested here; its sub-status
		// and message decide every later branch.
		ValidationReport basicReport = new ValidationReport("basic report");
		basicValidation.internValidate(data, basicReport);
		report.addReport(basicReport);
		
		if (!ACCEPTABLE_SUB_STATUSES.contains(basicReport.getSubStatus())) {
			ReportUtil.setStatus(new ValidationReport[] { report }, basicReport.getSubStatus());
			ReportUtil.setMessage(new ValidationReport[] { report }, basicReport.getMessage());
			return;
		}

		// extract the signature timestamps
		AdESSignature signature = data.getAdESSignature();
		List<TimeStamp> candidateTimeStamps = new ArrayList<TimeStamp>(signature.getTimeStamps().getSignatureTimeStamps());
		// The attachment is set before the no-time-stamp return, so callers get the strategy's
		// time even when the signature has no time stamps.
		report.setAttachment(bestSignatureTime);
		// Without signature time stamps the basic result stands unchanged, including the undecided
		// ones from the acceptable list.
		if (candidateTimeStamps == null || candidateTimeStamps.size() == 0) {
			ReportUtil.setStatus(new ValidationReport[] { report }, basicReport.getSubStatus());
			ReportUtil.setMessage(new ValidationReport[] { report }, basicReport.getMessage());
			return;
		}

		// Perform TST Validation
		TSTValidationReport tstVreport =  new TSTValidationReport("TST Validation");
		tstVreport.addCandidateTimeStamps(candidateTimeStamps);
		
		ValidationObject tstValidation =  ValidationFactory.getValidation(ValidationFactory.InternalValidation.TST);
		// The TST validation shares this time strategy, so the time stamp certificates are checked
		// at the same time as the signature.
		tstValidation.setTimeStrategy(getTimeStrategy());
		tstValidation.validate(data, tstVreport);
		// The TST report is nested only when the library configuration asks for it; its status is
		// used below either way.
		if (ValidationFactory.getLibraryConfiguration().isTimeStampReportRequired()) {
			report.addReport(tstVreport);
		}

		// Cancel validation if no valid timestamps detected; a basic result other than SUCCESS
		// stands, as for a signature without time stamps
		if (tstVreport.getSubStatus() == SubStatus.NO_VALID_TIMESTAMPS_FOUND) {
			if (basicReport.getSubStatus() != SubStatus.SUCCESS) {
				ReportUtil.setStatus(new ValidationReport[] { report }, basicReport.getSubStatus());
				ReportUtil.setMessage(new ValidationReport[] { report }, basicReport.getMessage());
				return;
			}
			ReportUtil.setStatus(new ValidationReport[] { report }, SubStatus.NO_VALID_TIMESTAMPS_FOUND);
			return;
		}

		// Change best signature time, if one of the valid timestamps is older
		for (TimeStamp timestamp : tstVreport.getTrustedTimeStamps()) {
			// Example: strategy time 12:00 and trusted stamps at 11:00 and 10:00 give a best time
			// of 10:00.
			if (timestamp.getSigningTime().before(bestSignatureTime)) {
				bestSignatureTime = timestamp.getSigningTime();
			}
		}
		report.setAttachment(bestSignatureTime);

		// do "revocation" checking
		switch (basicReport.getSubStatus()){
			case CRYPTO_CONSTRAINTS_FAILURE_NO_POE:
				// The restriction date comes from the "Cryptographic constraints" result inside
				// the nested basic report. The failure is kept only if the best time is after it.
				// Example: restriction 11:00 and best time 10:00 lets validation continue;
				// restriction 09:00 keeps the failure.
				Date restrictionTime = (Date) report.getSpecificResult("Cryptographic constraints").getAttachment();
				if(restrictionTime != null && bestSignatureTime.after(restrictionTime)) {
					ReportUtil.setStatus(new ValidationReport[] { report }, SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
				}
				break;
			case REVOKED_NO_POE:				
			case REVOKED_CA_NO_POE:				
				Date revocationTime = (Date) report.getSpecificResult("X509 Certificate Validation").getAttachment();
				// An unknown revocation time, or one before the best time, keeps the revoked
				// sub-status and ends validation. A revocation after the best time means the
				// signature was time-stamped before it, so validation goes on.
				if(revocationTime == null || revocationTime.before(bestSignatureTime)) {
					ReportUtil.setStatus(new ValidationReport[] { report }, basicReport.getSubStatus());
					report.setMessage(basicReport.getMessage());
					return;  // End validation
				}
				break;
			case OUT_OF_BOUNDS_NO_POE:
				// Out-of-bounds always ends here. A best time before the signer certificate's
				// notBefore gives NOT_YET_VALID; otherwise the basic sub-status is kept.
				if (bestSignatureTime.before(signature.getSignerCertificate().getNotBefore())) {
					ReportUtil.setStatus(new ValidationReport[] { report }, SubStatus.NOT_YET_VALID); 
				} else {
					ReportUtil.setStatus(new ValidationReport[] { report }, basicReport.getSubStatus());
				}
				report.setMessage(basicReport.getMessage());
				return;  // End validation
			case TRY_LATER:
				// TRY_LATER is kept only if some certificate has no revocation source or a source
				// is not fresh at the strategy's time. If every source is fresh, validation
				// continues past the basic TRY_LATER.
				for(RevocationInfo revInfo : data.getRevocationInfos()) {
					Collection<RevocationSource> revocationSources = revInfo.getRevocationSources();
					if(revocationSources.isEmpty()) {
						// no revocation sources at all: return TRY_LATER
						ReportUtil.setStatus(new ValidationReport[] { report }, SubStatus.TRY_LATER);
						ReportUtil.setMessage(new ValidationReport[] { report }, basicReport.getMessage());
						return;
					} else {
						// check the freshness of every revocation source of the certificate;
						// a source that is not fresh enough results in TRY_LATER
						for (RevocationSource revSource : revocationSources) {
							// The last argument is false only for the first certificate of the
							// chain.
							if ( ! RevocationFreshnessChecker.checkFreshness(revSource, revInfo.getCertificate(), 
									getTimeStrategy().getTime(), ! revInfo.getCertificate().equals(data.getChain().get(0)))) {
								ReportUtil.setStatus(new ValidationReport[] { report }, SubStatus.TRY_LATER); 
								ReportUtil.setMessage(new ValidationReport[] { report }, "Next update: " + revSource.getNextUpdate());
								return;
							}
						}
					}
				}    	
				break;
			default:
				break;
		}

		// check ordering of timestamps - to assure they refer to the signature
		new TSTCoherenceValidation().validate(data, tstVreport);
		if (tstVreport.getSubStatus() == SubStatus.TIMESTAMP_ORDER_FAILURE) {
			ReportUtil.setStatus(new ValidationReport[] { report }, tstVreport.getSubStatus());
			ReportUtil.setMessage(new ValidationReport[] { report }, tstVreport.getMessage());
			return;
		}
			
			// Check timestamp delay, if set
			int maxDelay = ConfigurationAdapter.instance().getInt(PolicyConfiguration.TIME_STAMP_DELAY);
			if (maxDelay > 0) {
				if (signature.getSigningTime() == null) {
					final String message = "Time stamp delay specified, but no signing time property present";
					ReportUtil.setStatus(new ValidationReport[] { report }, SubStatus.SIG_CONSTRAINTS_FAILURE); 
					ReportUtil.setMessage(new ValidationReport[]  { report }, message);
					return;
				}
				
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(signature.getSigningTime());
				calendar.add(Calendar.HOUR_OF_DAY, maxDelay);
				Date maxTSTime = calendar.getTime();
				if (maxTSTime.before(bestSignatureTime)) {
					final String message = "Time stamp delay specified and claimed time + delay is after the best signature time";
					ReportUtil.setStatus(new ValidationReport[] { report }, SubStatus.SIG_CONSTRAINTS_FAILURE); 
					ReportUtil.setMessage(new ValidationReport[] { report }, message);
					return;
				}
			}

			/*
			 *  Perform Signature Best Signature Revocation Time acceptance validation
			 */
			
			ValidationReport bestTimeReport = new ValidationReport("Best signature time");
			
			// On failure the message is copied to this report, and the failure stands where even the
			// best signature time is after the restriction; the sub-report carries the details.
			SignatureAcceptanceValidation acceptanceValidation = new SignatureAcceptanceValidation(false);
			registerValidation(acceptanceValidation);
			acceptanceValidation.validate(data, bestTimeReport);
			if (bestTimeReport.getStatus() != Status.SUCCESS) {
				ReportUtil.setMessage(new ValidationReport[] { report }, bestTimeReport.getMessage());
				Date restriction = (Date) bestTimeReport.getSpecificResult("Cryptographic constraints").getAttachment();
				if (restriction != null && bestSignatureTime.after(restriction)) {
					ReportUtil.setStatus(new ValidationReport[] { report }, bestTimeReport.getSubStatus());
				}
				report.addReport(bestTimeReport);
				return;
			} else {
				report.addReport(bestTimeReport);
			}    	
	}

	/**
	 * Use: "Basic Validation";    "TST Validation";    "Signature Acceptance Validation" 
	 */
	@Override
	public void validate(ValidationData data, ValidationReport report)
			throws ValidationException {
		// Statuses other than SUCCESS and INVALID are left as internValidate set them.
		internValidate(data, report);
		switch(report.status){
			case SUCCESS:
				report.status = Status.TOTAL_PASSED; 
				break;
			case INVALID:
				report.status = Status.TOTAL_FAILED; 
				break;
			default:
				break;
		}
	}
}
