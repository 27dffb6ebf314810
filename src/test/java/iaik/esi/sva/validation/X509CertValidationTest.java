/*
 * Runs certificate validation on the shared test PKI's certificates through ValidationFactory and
 * checks the report tree, sub-status and attachment that come back. Each test builds a
 * ValidationData from one certificate plus any supplied CRLs, OCSP responses or certificates,
 * validates it into a fresh report and inspects the result. Revocation data comes either from the
 * CRL files named by the certificates' distribution points or from supplied objects. Tests that
 * change those files depend on the after-each step writing them back fresh. The library
 * configuration is set once for the class, before any test runs.
 */
package iaik.esi.sva.validation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import iaik.esi.sva.FileContainer;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.validation.ValidationFactory.InternalValidation;
import iaik.testsupport.TestPKI;
import iaik.testsupport.TestPKI.Entity;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.File;
import java.util.Date;

import org.bouncycastle.util.io.Streams;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Certificate validation of the test PKI's certificates as a caller runs it. */
public class X509CertValidationTest {

    /**
     * NOW drops the milliseconds (12345 ms becomes 12000). This makes REVOKED, which is derived
     * from it, equal the whole-second revocation dates read back from CRLs and OCSP responses.
     */
    private static final long NOW = System.currentTimeMillis() / 1000 * 1000, YEAR = TestPKI.YEAR;
    /** A revocation date in the past, whole seconds as CRLs and OCSP responses hold them. */
    private static final Date REVOKED = new Date(NOW - TestPKI.DAY);
    /**
     * Shared with every other test class of the run, so the CRL files under its directory are
     * common state.
     */
    private static TestPKI pki;

    @BeforeClass
    public static void setUp() throws Exception {
        pki = TestPKI.shared();
        pki.configure();
    }

    /**
     * Some tests revoke the signer in the CA's CRL file or delete both CRL files. Rewriting fresh
     * CRLs with no revoked entries lets the distribution-point lookups of later tests succeed.
     */
    @After
    public void restoreCrlFiles() throws Exception {
        pki.writeCrl(pki.ca);
        pki.writeCrl(pki.root);
    }

    /**
     * Each supplied argument is routed by its runtime array type: CRL arrays and OCSP response
     * arrays go to their own setters, and anything else is cast to a certificate array. A caller
     * passing a single array casts it to Object; otherwise Java would take the array itself as the
     * varargs array and hand over its elements one by one.
     */
    private static ValidationReport validate(InternalValidation type, X509Certificate cert, Object... supplied)
            throws Exception {
        ValidationData data = new ValidationData(cert);
        for (Object s : supplied) {
            if (s instanceof X509CRL[]) {
                data.setSuppliedCRLs((X509CRL[]) s);
            } else if (s instanceof OCSPResponse[]) {
                data.setSuppliedOCSPResponses((OCSPResponse[]) s);
            } else {
                data.setSuppliedCertificates((X509Certificate[]) s);
            }
        }
        // The top-level report; the validation adds its own report beneath it.
        ValidationReport report = new ValidationReport("Validation");
        ValidationFactory.getValidation(type).validate(data, report);
        return report;
    }

    private static ValidationReport validate(X509Certificate cert, Object... supplied) throws Exception {
        return validate(InternalValidation.X509, cert, supplied);
    }

    private static X509CRL[] crls(byte[]... ders) throws Exception {
        X509CRL[] crls = new X509CRL[ders.length];
        for (int i = 0; i < ders.length; i++) {
            crls[i] = new X509CRL(ders[i]);
        }
        return crls;
    }

    /**
     * Always a revoked status dated REVOKED, signed with the issuer's key.
     */
    private static OCSPResponse[] ocsp(Entity issuer, Entity cert) throws Exception {
        return new OCSPResponse[] { new OCSPResponse(pki.ocsp(issuer, cert, REVOKED)) };
    }

    /**
     * The report text serves as the failure message, and a revoked result carries the revocation
     * date as its attachment.
     */
    private static void assertRevoked(SubStatus expected, ValidationReport report) {
        assertEquals(report.toString(), expected, report.getSubStatus());
        assertEquals(REVOKED, report.getAttachment());
    }

    @Test
    public void successFromDistributionPointCrlsWithOneNestedReportPerCertificate() throws Exception {
        // No data is supplied, so revocation comes from the distribution-point CRL files.
        ValidationReport report = validate(pki.signer.iaik());
        assertEquals(report.toString(), SubStatus.SUCCESS, report.getSubStatus());
        Entity[] chain = { pki.signer, pki.ca, pki.root };
        ValidationReport node = report.getSubValidationReports().get(0);
        assertEquals("X509 Certificate Validation", node.getValidationName());
        // Walks down from the root (Certificate2) to the signer (Certificate0). Each level holds
        // exactly one child and attaches the DER of the certificate at that chain position; the
        // signer's node has no children.
        for (int i = chain.length - 1; i >= 0; i--) {
            assertEquals(1, node.getSubValidationReports().size());
            node = node.getSubValidationReports().get(0);
            assertEquals("Certificate" + i, node.getValidationName());
            assertEquals(SubStatus.SUCCESS, node.getSubStatus());
            FileContainer der = (FileContainer) node.getAttachment();
            assertArrayEquals(chain[i].cert.getEncoded(), Streams.readAll(der.getInputStream()));
        }
        assertEquals(0, node.getSubValidationReports().size());
    }

    @Test
    public void noChainToAnUnknownTrustAnchor() throws Exception {
        Date from = new Date(NOW - YEAR), to = new Date(NOW + YEAR);
        // This root reuses key pair 1 and the signer reuses key pair 2, as the test CA and signer
        // do. This root is not in the trust store, though, so no chain can be built.
        Entity unknownRoot = pki.issue("Unknown Root", null, 1, from, to, true);
        Entity cert = pki.issue("Unknown Signer", unknownRoot, 2, from, to, false);
        assertEquals(SubStatus.NO_CERTIFICATE_CHAIN_FOUND, validate(cert.iaik()).getSubStatus());
    }

    @Test
    public void expiredNowIsOutOfBoundsWithItsNotAfter() throws Exception {
        // The certificate expired a day ago, so validating now falls after its notAfter. The
        // report attaches that notAfter, and the end-entity node Certificate0 carries the same
        // sub-status.
        Entity expired = pki.issue("Expired Signer", pki.ca, 2, new Date(NOW - 2 * YEAR), new Date(NOW - TestPKI.DAY), false);
        ValidationReport report = validate(expired.iaik());
        assertEquals(SubStatus.OUT_OF_BOUNDS_NO_POE, report.getSubStatus());
        assertEquals(expired.cert.getNotAfter(), report.getAttachment());
        assertEquals(SubStatus.OUT_OF_BOUNDS_NO_POE, report.getSpecificResult("Certificate0").getSubStatus());
    }

    @Test
    public void revokedEndEntityByOcspAndByDistributionPointCrl() throws Exception {
        // Revocation is found first from a supplied OCSP response, then from the CA's CRL file
        // rewritten with the signer revoked; the after-each step restores that file.
        assertRevoked(SubStatus.REVOKED_NO_POE, validate(pki.signer.iaik(), (Object) ocsp(pki.ca, pki.signer)));
        pki.writeCrl(pki.ca, pki.signer, REVOKED);
        assertRevoked(SubStatus.REVOKED_NO_POE, validate(pki.signer.iaik()));
    }

    @Test
    public void revokedCaByCrlAndByOcsp() throws Exception {
        // A supplied root CRL revokes the intermediate CA, which is reported as Certificate1, one
        // level above the signer.
        ValidationReport report = validate(pki.signer.iaik(), (Object) crls(pki.crl(pki.root, pki.ca, REVOKED)));
        assertRevoked(SubStatus.REVOKED_CA_NO_POE, report);
        assertEquals(SubStatus.REVOKED_CA_NO_POE, report.getSpecificResult("Certificate1").getSubStatus());
        assertRevoked(SubStatus.REVOKED_CA_NO_POE, validate(pki.signer.iaik(), (Object) ocsp(pki.root, pki.ca)));
    }

    @Test
    public void withoutDistributionPointCrls() throws Exception {
        // The file names are the CAs' common names with spaces replaced by underscores.
        new File(pki.dir, "Test_CA.crl").delete();
        new File(pki.dir, "Test_Root.crl").delete();
        // With both distribution-point CRLs gone, revocation can't be checked. Skipping the check,
        // or supplying fresh CRLs, turns the result into success.
        assertEquals(SubStatus.TRY_LATER, validate(pki.signer.iaik()).getSubStatus());
        assertEquals(SubStatus.SUCCESS,
                validate(InternalValidation.X509_NO_REV_CHECK, pki.signer.iaik()).getSubStatus());
        assertEquals(SubStatus.SUCCESS,
                validate(pki.signer.iaik(), (Object) crls(pki.crl(pki.ca), pki.crl(pki.root))).getSubStatus());
        // CRLs without a next update, and no grace configured, are not fresh
        Date thisUpdate = new Date(NOW - TestPKI.HOUR);
        assertEquals(SubStatus.TRY_LATER, validate(pki.signer.iaik(), (Object) crls(pki.crl(pki.ca, thisUpdate, null),
                pki.crl(pki.root, thisUpdate, null))).getSubStatus());
    }

    @Test
    public void suppliedIntermediateCompletesTheChain() throws Exception {
        Date from = new Date(NOW - YEAR), to = new Date(NOW + YEAR);
        // The second CA is not in the certificate store, so the chain only closes when it is
        // supplied. Its CRL is supplied too, because no CRL file is ever written for it.
        Entity ca2 = pki.issue("Second CA", pki.root, 1, from, to, true);
        Entity user = pki.issue("Second Signer", ca2, 2, from, to, false);
        ValidationReport report = validate(user.iaik(), new X509Certificate[] { ca2.iaik() },
                crls(pki.crl(ca2)));
        assertEquals(report.toString(), SubStatus.SUCCESS, report.getSubStatus());
        // Certificate1 is the supplied CA, identified in the message by its subject DN.
        assertEquals("Subject DN: " + ca2.iaik().getSubjectDN(), report.getSpecificResult("Certificate1").getMessage());
    }
}
