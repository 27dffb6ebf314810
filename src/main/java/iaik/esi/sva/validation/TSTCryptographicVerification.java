package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;
import iaik.x509.X509Certificate;

import java.util.List;
import java.util.Set;

/**
 * The Cryptographic Verification component performs the following checks
 * for each candidate time stamp in the given TSTValidationReport:
 * <ul>
 * <li>The certificate path validation of the TSU certificate, using the certificates included in the TST.</li>
 * <li>The cryptographic verification of the time stamp signature.</li>
 * <li>The verification of the time stamp hash.</li>
 * </ul>
 * Time stamps passing all checks are added as trusted time stamps.
 */
public class TSTCryptographicVerification extends ValidationObject {

	public TSTCryptographicVerification() {
		super("Cryptographic Verification of TST");
	}

	@Override
	public void validate(ValidationData data, ValidationReport report)
			throws ValidationException {

		TSTValidationReport tstVreport = new TSTValidationReport(getName());
		
		AdESSignature signature = data.getAdESSignature();

		// The report must be a TSTValidationReport; any other type fails this cast.
		List<TimeStamp> candidates = ((TSTValidationReport) report).getCandidateTimeStamps(); 
		
		// The signer certificate and supplied certificates are overwritten for every stamp. Backup
		// keeps the signature's own values so restore can bring them back at the end.
		data.backup();

		SubStatus status = SubStatus.SUCCESS;
		ValidationReport subReport = null;
		int n = 1;
		for(TimeStamp oneTS: candidates) {
			subReport = new ValidationReport("TimeStamp " + n++);
			subReport.setMessage(oneTS.getSigningTime().toString());    
			try {
				// set TST signer cert for the cert validation
				data.setSignerCert(oneTS.getSignatureCertificate());
				Set certs = oneTS.getSignatureCertificateValidationData().getCertificateData();
				data.setSuppliedCertificates((X509Certificate[])certs.toArray(new X509Certificate[certs.size()]));
				// Validate the time stamping certificate
				ValidationObject x509CertVal =  new X509CertValidation();
				x509CertVal.setPolicy(getPolicy());
				x509CertVal.setTimeStrategy(getTimeStrategy());
				x509CertVal.validate(data, subReport);
				// A stamp with an invalid TSU certificate is skipped, and its sub-status is also
				// written to the passed report even if other stamps end up trusted.
				if(subReport.getStatus() != Status.SUCCESS) {
					// Invalid TSU Certificate specified
					ReportUtil.setStatus(new ValidationReport[]{report, tstVreport}, subReport.getSubStatus());
					tstVreport.addReport(subReport);
					continue;
				}
				// if the TSU Certificate is valid, the time stamp can be verified
				boolean signatureValid = signature.doTimeStampSignatureValidation(oneTS);
				boolean hashValid = signature.doTimeStampHashValidation(oneTS);
				if(!signatureValid) {
					// Crypto Failure was encountered in the TimeStamp.
					status = SubStatus.SIG_CRYPTO_FAILURE;
				} else if(!hashValid) {
					// Generated Hash value does not match hash in time stamp token.
					status = SubStatus.HASH_FAILURE;
				} else {
					// TimeStamp is fine
					tstVreport.addTrustedTimeStamp(oneTS);
				}
			} catch (Exception e) {
				// Any exception for this stamp, including one from certificate validation, marks
				// only this stamp as SIG_CRYPTO_FAILURE.
				status = SubStatus.SIG_CRYPTO_FAILURE;
			}
			if(status != SubStatus.SUCCESS) {
				ReportUtil.setStatus(new ValidationReport[]{subReport}, status);
			}
			tstVreport.addReport(subReport);
			// Reset so the next stamp's result does not inherit this one.
			status = SubStatus.SUCCESS;
		}

		if (tstVreport.getTrustedTimeStamps().isEmpty()) {
			ReportUtil.setStatus(new ValidationReport[] { tstVreport, report }, SubStatus.NO_VALID_TIMESTAMPS_FOUND);
		}

		// copy all trusted timestamp to report and clear candidates
		((TSTValidationReport) report).getCandidateTimeStamps().clear(); 
		((TSTValidationReport) report).getTrustedTimeStamps().addAll(tstVreport.getTrustedTimeStamps());
		
		data.restore();
		report.addReport(tstVreport);
	}

}
