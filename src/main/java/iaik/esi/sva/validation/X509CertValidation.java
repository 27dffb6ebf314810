/*
 * Validates the signer's certificate with the PKI module at the time given by the time strategy,
 * and stores the PKI result, the chain and the revocation data in the ValidationData. When the
 * certificate is valid it also checks that every revocation source is fresh. Known failure reasons
 * become sub-statuses on a "basic PKI" sub-report that is added to the caller's report. For each
 * certificate in the chain it then nests one report, from the top of the chain down to the end
 * entity. Setup failures, a missing signer certificate, a key usage failure and unrecognised
 * failure reasons are thrown as ValidationException instead.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.FileContainer;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;
import iaik.esi.sva.util.X509Utils;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.PKIResult;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.pki.revocation.RevocationStatusUnknown;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Validates the X509 certificate chain of the signer's certificate, including
 * the freshness of the revocation data.
 */
public class X509CertValidation extends ValidationObject {

    /**
     * Create a new X509 Certificate Validation Object.
     */
    public X509CertValidation() {
        // This name is also the name of the sub-report added on each reporting path.
        super("X509 Certificate Validation");
    }

    public void validate(final ValidationData data, final ValidationReport report)
            throws ValidationException {
        // initialise PKI module
        TransactionId id = null;
        PKIModule pkiModule = null;
        try {
            // Any PKIException during setup is rethrown as a ValidationException that carries only
            // its message.
            id = X509Utils.initPkiModule("X509 Chain Validation");
            pkiModule = X509Utils.createPkiModule(this, data.getPKIProfile());
        } catch (PKIException e) {
            throw new ValidationException(e.getMessage());
        }

        PKIResult pkiResult = null;

        // init parameters
        X509Certificate eeCert = null;
        X509Certificate[] suppliedCertArray = null;

        // Get the signer's key independent of validation result
        if (data.getSignerCert() != null) {
            // A certificate set directly on the data takes priority over the one in the AdES
            // signature.
            eeCert = data.getSignerCert();
        } else {
            eeCert = data.getAdESSignature().getSignerCertificate();
        }
        if (eeCert == null) {
            // no signers certificate to validate
            throw new ValidationException("No signer certificate available for validation");
        }

        // Get the required validation time
        Date validationTime = getTimeStrategy().getTime();
        // Required key usage of the end entity certificate
        KeyUsage keyUsage = new KeyUsage();
        keyUsage.set(1); // digitalSignature
        // This array is passed as the required key usage; replacing it with null lets any key
        // usage pass.
        boolean[] bKeyUsage = keyUsage.getBooleanArray();

        // Get all certificates from the data.
        Set<X509Certificate> certificateSet = new HashSet<X509Certificate>();
        X509Certificate[] suppliedCertificates = data.getSuppliedCertificates();
        if (suppliedCertificates != null) {
            // The HashSet drops certificates supplied twice, and the array it gives has no defined
            // order.
            certificateSet.addAll(Arrays.asList(suppliedCertificates));
        }
        suppliedCertArray = certificateSet
                .toArray(new X509Certificate[0]);

        // init Report
        ValidationReport basicPKIReport = new ValidationReport(this.getName());
        // Do the certificate validation
        try {
            if (ConfigurationAdapter.instance().getBoolean(
                    PolicyConfiguration.ALLOW_ANY_KEY_USAGE)) {
                // Set when the ALLOW_ANY_KEY_USAGE configuration entry is true.
                bKeyUsage = null;
            }
            // Needs a policy with an X509ValidationContext, which ValidationFactory sets for both
            // X509 types. Its archive-signature flag is passed through.
            pkiResult = pkiModule.validateCertificate(validationTime, eeCert, suppliedCertArray,
                    data.getSuppliedCRLs(), data.getSuppliedOCSPResponses(), this.getPolicy()
                            .getX509ValidationContext().isArchiveSignature(), bKeyUsage, id);
            // Stored before any check, so callers can read the result even when a later step
            // throws or reports a failure.
            data.setPKIResult(pkiResult);
        } catch (final PKIException e) {
            throw new ValidationException(e.getMessage());
        }

        // The key usage check comes before any chain check; failing it throws and adds no report.
        if (!pkiResult.isKeyUsageValid()) {
            // terminate Basic Signature Validation
            throw new ValidationException(
                    "Key usage of end entity certificate does not contain \"digitalSignature\".");
        }

        final ConstructionResult cres = pkiResult.getConstructionResult();
        final ValidationResult vres = pkiResult.getValidationResult();

        // No certificate chain could be built
        if (cres == null || (cres != null && cres.getChainsCount() == 0 && vres == null)) {
            // Either no construction result at all, or zero chains together with no validation
            // result. Only the sub-status is set, and neither the chain nor the revocation data
            // reach the data object.
            ReportUtil.setStatus(new ValidationReport[] { basicPKIReport, report }, SubStatus.NO_CERTIFICATE_CHAIN_FOUND);
            report.addReport(basicPKIReport);

            return;
        }
        
        if (vres == null) {
            // A chain was built but no validation result came back.
            throw new ValidationException("Error validating Certificate");
        }
        
        // Index 0 of this list is the end entity, and the list is stored before branching so both
        // outcomes expose it.
        final List<X509Certificate> certificateChain = vres.getCertificateChain();
        data.setChain(certificateChain);
        final List<RevocationInfo> revocationInfos = vres.getRevocationInfoList();
        data.setRevocationInfos(revocationInfos);
        // Check if checking certificate was positive
        if (pkiResult.isCertificateValid()) {
            // Check is revocation data freshness is valid
            RevocationSource source;
            // Every source of every revocation entry is checked at the strategy's current time.
            // The last argument is true for any certificate other than the end entity. The first
            // stale source ends validation with TRY_LATER and a message giving that source's next
            // update, and no certificate reports are added.
            for (Iterator<RevocationInfo> iRevocation = revocationInfos.iterator(); iRevocation
                    .hasNext();) {

                RevocationInfo info = iRevocation.next();
                for (Iterator<RevocationSource> iSource = info.getRevocationSources().iterator(); iSource
                        .hasNext();) {

                    source = iSource.next();
                    if (!RevocationFreshnessChecker.checkFreshness(source, info.getCertificate(),
                            getTimeStrategy().getTime(),
                            !info.getCertificate().equals(certificateChain.get(0)))) {

                        // no freshness, return and do not set success at end
                        ReportUtil.setStatus(new ValidationReport[] { basicPKIReport, report }, SubStatus.TRY_LATER);
                        ReportUtil.setMessage(new ValidationReport[] { basicPKIReport,
                                report }, "Next update: " + source.getNextUpdate());
                        report.addReport(basicPKIReport);
                        return;
                    }
                }
            }

            // On success every certificate report keeps its default SUCCESS values.
            addCertificateReports(basicPKIReport, certificateChain);
            ReportUtil.setStatus(new ValidationReport[] { basicPKIReport, report }, SubStatus.SUCCESS);
            report.addReport(basicPKIReport);
            return;

        } else {
            // special handling of the validation error
            final ValidationResultInvalid vresInvalid = (ValidationResultInvalid) vres;
            data.setValidationResult(vres);
            data.setChain(certificateChain);
            if (vresInvalid.getFailedReason().equals("CERTIFICATE EXPIRED")) {
                ReportUtil.setStatus(new ValidationReport[] { basicPKIReport, report },
                        SubStatus.OUT_OF_BOUNDS_NO_POE);
                ReportUtil.setMessage(new ValidationReport[] { basicPKIReport,
                        report }, vresInvalid.getFailedReason());
                report.addReport(basicPKIReport);
                // The failure index is used one-based, so index 2 points at chain element 1. The
                // failing certificate's notAfter date goes onto the caller's report only.
                report.setAttachment(certificateChain.get(vresInvalid.getIndex() - 1)
                        .getNotAfter());
                addCertificateReports(basicPKIReport, certificateChain, vresInvalid.getIndex() - 1, Status.INDETERMINATE,
                        SubStatus.OUT_OF_BOUNDS_NO_POE);
                return;
            } else if (vresInvalid.getFailedReason().equals("CERTIFICATE NOT YET VALID")) {
                ReportUtil.setStatus(new ValidationReport[] { basicPKIReport, report },
                        SubStatus.OUT_OF_BOUNDS_NO_POE);
                ReportUtil.setMessage(new ValidationReport[] { basicPKIReport,
                        report }, vresInvalid.getFailedReason());
                report.addReport(basicPKIReport);
                report.setAttachment(certificateChain.get(vresInvalid.getIndex() - 1)
                        .getNotBefore());
                // The same handling as expiry, but the attachment is the notBefore date.
                addCertificateReports(basicPKIReport, certificateChain, vresInvalid.getIndex() - 1, Status.INDETERMINATE,
                        SubStatus.OUT_OF_BOUNDS_NO_POE);
                return;
            } else if (vresInvalid.getFailedReason().equals("REVOCATION")) {
                // one knows something about revocation, find out at which
                // certificate the revocation check failed
                SubStatus subStatus = SubStatus.REVOKED_NO_POE;
                if (vresInvalid.getCertificateStatus() instanceof RevocationStatusUnknown) {
                    // service unavailable or certificate on hold: try later
                    RevocationStatusUnknown rsu = (RevocationStatusUnknown) vresInvalid.getCertificateStatus();
                    if (rsu.getUnknownReason().equals("ServiceUnavailable")) {
                        subStatus = SubStatus.TRY_LATER;
                    } else if (rsu.getUnknownReason().equals("CertificateOnHold")) {
                        subStatus = SubStatus.TRY_LATER;
                    }
                } else if (vresInvalid.getCertificateStatus() instanceof RevocationStatusRevoked) {
                    // certificate was revoked, store revocationDate in reports
                    RevocationStatusRevoked rsr = (RevocationStatusRevoked) vresInvalid.getCertificateStatus();
                    // The revocation date goes onto both reports.
                    basicPKIReport.setAttachment(rsr.getRevocationDate());
                    report.setAttachment(rsr.getRevocationDate());
                    // Index 1 is the end entity, so a revoked certificate at index 2 or higher
                    // gives REVOKED_CA_NO_POE.
                    if (vresInvalid.getIndex() != 1) {
                        subStatus = SubStatus.REVOKED_CA_NO_POE;
                    }
                }
                ReportUtil.setStatus(new ValidationReport[] { basicPKIReport, report }, subStatus);
                ReportUtil.setMessage(new ValidationReport[] { basicPKIReport,
                        report }, vresInvalid.getCertificateStatus().toString());
                report.addReport(basicPKIReport);
                addCertificateReports(basicPKIReport, certificateChain, vresInvalid.getIndex() - 1, Status.INDETERMINATE,
                        subStatus);
                return;
            }
            // Any other failure reason is thrown, after the validation result and chain were
            // already stored in the data.
            throw new ValidationException("Certificate validation failed: " + vresInvalid.getFailedReason());
        }
    }

    private void addCertificateReports(final ValidationReport report, final List<X509Certificate> certificateChain) {
        // Index -1 matches no certificate, so no certificate report gets its sub-status changed.
        addCertificateReports(report, certificateChain, -1, SVAConstants.Status.SUCCESS, SVAConstants.SubStatus.SUCCESS);
    }

    private void addCertificateReports(final ValidationReport report,
            final List<X509Certificate> certificateChain, int certIndexFailure, final Status status,
            final SubStatus subStatus) {
        ValidationReport parentReport = report;
        // Walks from the last chain element down to index 0, nesting each report under the
        // previous one. A chain of three gives Certificate2 > Certificate1 > Certificate0, so the
        // end entity is the deepest node.
        for (int i = certificateChain.size() - 1; i >= 0; i--) {
            X509Certificate cert = certificateChain.get(i);
            ValidationReport certRep = new ValidationReport("Certificate" + i);
            certRep.setMessage("Subject DN: " + cert.getSubjectDN());
            certRep.setLongText(cert.toString());
            // index 0 of the chain is the end entity certificate
            certRep.setAttachment(new FileContainer(cert.getSubjectDN().getName()+".der", cert.toByteArray(), 
                    i == 0 ? FileContainer.MIME_TYPE_X509_USER : FileContainer.MIME_TYPE_X509_CA));
            // Only the certificate at the failure index gets the given sub-status applied through
            // ReportUtil.
            if (i == certIndexFailure) {
                ReportUtil.setStatus(new ValidationReport[] { certRep }, subStatus);
            }
            parentReport.addReport(certRep);
            parentReport = certRep;
        }
    }
}
