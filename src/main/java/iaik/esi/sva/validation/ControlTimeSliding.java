package iaik.esi.sva.validation;

import iaik.ades.CertificateValidationData;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;

/**
 * Control time sliding of the past certificate validation: the control time goes back to where the
 * certificate problem found by the certificate validation begins.
 */
public class ControlTimeSliding extends ValidationObject {

    public ControlTimeSliding() {
        super("Control Time Sliding");
    }

    /**
     * The given report carries the date the certificate validation attached (notAfter, notBefore
     * or revocation date). The earliest of that date and the revocation dates of the chain's
     * certificates in the revocation data of the signature, but never later than the time of the
     * time strategy, becomes the report's attachment.
     */
    public void validate(ValidationData data, ValidationReport report) throws ValidationException {
        List<X509Certificate> chain = data.getChain();
        if (chain == null) {
            notSlided(report, "No certificate chain known.");
            return;
        }
        Date problemTime = report.getAttachment() instanceof Date ? (Date) report.getAttachment() : null;
        CertificateValidationData validationData = data.getAdESSignature() == null ? null
                : data.getAdESSignature().getCertificateValidationData();
        if (validationData != null && validationData.getRevocationData() != null) {
            for (X509Certificate certificate : chain) {
                problemTime = earlier(problemTime, revocationDate(certificate, validationData));
            }
        }
        if (problemTime == null) {
            notSlided(report, "No expiry or revocation time found to slide the control time to.");
            return;
        }
        Date controlTime = earlier(problemTime, getTimeStrategy().getTime());
        ReportUtil.setStatus(new ValidationReport[] { report }, SVAConstants.SubStatus.SUCCESS);
        ReportUtil.setMessage(new ValidationReport[] { report }, "Control time slid to " + controlTime);
        report.setAttachment(controlTime);
    }

    private static void notSlided(ValidationReport report, String reason) {
        ReportUtil.setStatus(new ValidationReport[] { report }, SVAConstants.SubStatus.CONTROL_TIME_NOT_SLIDED);
        ReportUtil.setMessage(new ValidationReport[] { report }, reason);
    }

    private static Date earlier(Date a, Date b) {
        if (a == null || (b != null && b.before(a))) {
            return b;
        }
        return a;
    }

    /** The earliest revocation date of the certificate in the CRLs and OCSP responses, or null. */
    private static Date revocationDate(X509Certificate certificate, CertificateValidationData validationData) {
        Date date = null;
        for (X509CRL crl : validationData.getRevocationData().getCrlData()) {
            X509CRLEntry entry = crl.getIssuerX500Principal().equals(certificate.getIssuerX500Principal())
                    ? crl.getRevokedCertificate(certificate.getSerialNumber()) : null;
            if (entry != null) {
                date = earlier(date, entry.getRevocationDate());
            }
        }
        for (OCSPResponse response : validationData.getRevocationData().getOcspData()) {
            try {
                BasicOCSPResp basic = (BasicOCSPResp) new OCSPResp(response.getEncoded()).getResponseObject();
                for (SingleResp single : basic.getResponses()) {
                    if (single.getCertID().getSerialNumber().equals(certificate.getSerialNumber())
                            && single.getCertStatus() instanceof RevokedStatus) {
                        date = earlier(date, ((RevokedStatus) single.getCertStatus()).getRevocationTime());
                    }
                }
            } catch (Exception e) {
                // a response that cannot be read gives no revocation date
            }
        }
        return date;
    }
}
