/*
 * Checks the signature's cryptographic value and the integrity of its signed data objects with a
 * single call to doCryptographicVerification, then turns the outcome into a report tree. A main
 * report is attached to the caller's report on every handled outcome. Each failure kind sets its
 * own sub-status and message on the main report, the caller's report and the matching sub-report,
 * then returns at once. On success, SUCCESS is set and both sub-reports are attached.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;

/**
 * Performs Cryptographic Verification
 *
 */
public class CryptographicVerification extends ValidationObject {

    public CryptographicVerification() {
        super("Cryptographic Verification");
    }

    /**
     * The caller's report gets the same status and message as mainReport, so a parent validation
     * can read the outcome from the report it passed in.
     */
    public void validate(ValidationData data, ValidationReport report) throws
            ValidationException {
        AdESSignature signature = data.getAdESSignature();
        ValidationReport mainReport = new ValidationReport(this.getName());
        ValidationReport integrityReport = new ValidationReport("Integrity check of signed dataobjects");
        ValidationReport cryptoReport = new ValidationReport("Cryptographic verifcation of the signature");

        try {
            signature.doCryptographicVerification();
        } catch (ObjectIntegrityCheckFailedException ex) {
            ReportUtil.setStatus(new ValidationReport[]{mainReport, report, integrityReport}, SVAConstants.SubStatus.HASH_FAILURE);
            ReportUtil.setMessage(new ValidationReport[]{mainReport, report, integrityReport}, "Integrity check of signed data objects failed.");
            report.addReport(mainReport);
            mainReport.addReport(integrityReport);
            return;
        } catch (SignatureNotVerifiedException ex) {
            ReportUtil.setStatus(new ValidationReport[]{mainReport, report, cryptoReport}, SVAConstants.SubStatus.SIG_CRYPTO_FAILURE);
            ReportUtil.setMessage(new ValidationReport[]{mainReport, report, cryptoReport}, "Signature does not verify");
            report.addReport(mainReport);
            // Integrity passed in this case, so the integrity sub-report is attached with no
            // status of its own, ahead of the failed signature report.
            mainReport.addReport(integrityReport);
            mainReport.addReport(cryptoReport);
            return;
        } catch (NoSignedObjectFoundException ex) {
            // No signed object could be located, so neither sub-check is reported and only the
            // main report carries the result.
            ReportUtil.setStatus(new ValidationReport[]{mainReport, report}, SVAConstants.SubStatus.SIGNED_DATA_NOT_FOUND);
            ReportUtil.setMessage(new ValidationReport[]{mainReport, report}, "Could not find one or more signed objects");
            report.addReport(mainReport);
            return;
        }

        ReportUtil.setStatus(new ValidationReport[]{mainReport, report},SVAConstants.SubStatus.SUCCESS);
        report.addReport(mainReport);
        mainReport.addReport(integrityReport);
        mainReport.addReport(cryptoReport);
    }

}
