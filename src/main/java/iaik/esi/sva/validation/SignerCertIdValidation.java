/*
 * Identifies the signer certificate through the signature's consistency check. A missing
 * certificate, a missing certificate digest or a failed digest check sets
 * NO_SIGNING_CERTIFICATE_FOUND and the exception message on the caller's report and the local
 * reports, then ends. A missing or mismatching issuer serial still counts as success and changes
 * only the message. On success the certificate is stored in the ValidationData for the steps that
 * follow, and a nested report carries its subject DN, text form and DER encoding.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.esi.sva.FileContainer;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;

/**
 * Signers certificate identification checks, if the signers certificate exists
 * and matches the cert digest as well as the issuer.  
 */
public class SignerCertIdValidation extends ValidationObject {	
	
	public SignerCertIdValidation() {
		super("Identification of the signers certificate");
	}
	

	@Override
	public void validate(ValidationData data, ValidationReport report)
			throws ValidationException {

		AdESSignature signature = data.getAdESSignature();

		final ValidationReport thisReport = new ValidationReport(this.getName());
		final ValidationReport certDigestReport = new ValidationReport("Certificate digest");
		
		String message ="Certificate digest successfully verified.";
		
		try{
			signature.doSignatureConsistencyValidation();
		} catch(NoSignerCertFoundException nscfe){
			ReportUtil.setStatus(new ValidationReport[]{report,certDigestReport,thisReport},SubStatus.NO_SIGNING_CERTIFICATE_FOUND);
			ReportUtil.setMessage(new ValidationReport[]{report,certDigestReport,thisReport}, nscfe.getMessage());
			// Only thisReport is nested into the caller's report; the caller's report carries the
			// failure status itself.
			report.addReport(thisReport);
			return;
		} catch(NoCertDigestIncludedException nocdi){
			ReportUtil.setStatus(new ValidationReport[]{report,certDigestReport,thisReport},SubStatus.NO_SIGNING_CERTIFICATE_FOUND);
			ReportUtil.setMessage(new ValidationReport[]{report,certDigestReport,thisReport}, nocdi.getMessage());
			report.addReport(thisReport);
			return;
		} catch(DigestVerificationFailedException dvfe){
			ReportUtil.setStatus(new ValidationReport[]{report,certDigestReport,thisReport},SubStatus.NO_SIGNING_CERTIFICATE_FOUND);
			ReportUtil.setMessage(new ValidationReport[]{report,certDigestReport,thisReport}, dvfe.getMessage());
			report.addReport(thisReport);
			return;
		} catch (IssuerSerialNotMatchingException isnme){
			// An issuer mismatch does not fail identification, because the digest already matched;
			// only the message records it.
			message ="Certificate digest successfully verified, but the issuer field doesn't match.";
		} catch (NoIssuerSerialFoundException nisfe){
			message ="Certificate digest successfully verified, but the issuer field isn't present.";
		}
		
		ReportUtil.setMessage(new ValidationReport[]{certDigestReport,thisReport}, message); 
		
		
		// Later steps read the signer certificate from the data, so it is stored only once
		// identification has passed.
		data.setSignerCert(signature.getSignerCertificate());

		ReportUtil.setStatus(new ValidationReport[]{thisReport,report}, SubStatus.SUCCESS);
		
		report.addReport(thisReport);
		
		// attach the identified signer certificate
		ValidationReport certIdReport = new ValidationReport("Identified signer certificate");
		certIdReport.setMessage("Subject DN: " + data.getSignerCert().getSubjectDN());
		certIdReport.setLongText(data.getSignerCert().toString());
		// The attached file is named from the subject DN plus ".der" and holds the encoded
		// certificate.
		certIdReport.setAttachment(new FileContainer(data.getSignerCert().getSubjectDN().getName()+".der", 
				data.getSignerCert().toByteArray(), FileContainer.MIME_TYPE_X509_USER));
		thisReport.addReport(certIdReport);
	}

}
