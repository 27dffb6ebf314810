/*
 * Signs content with a shared test PKI, wraps the CMS bytes as a CAdES signature and runs the
 * BASIC validation on it. Each test checks the status or sub-status that a tampered or constrained
 * signature yields. setUp configures the PKI once for the class, and restorePolicy reloads the
 * default configuration after each test, so a policy change made by one test does not reach the
 * next. corrupt and withOcsp alter finished signatures at the byte and CMS level.
 */
package iaik.ades.cades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.constraints.signature.SigningTimePresentConstraint;
import iaik.testsupport.TestPKI;
import iaik.testsupport.TestPKI.CAdESOptions;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.OtherRevocationInfoFormat;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.util.CollectionStore;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** CAdES: signatures made with the test PKI, read and validated as a caller does. */
public class CAdESBasicValidationTest {

    /**
     * Signed content; corrupt also searches for these bytes inside an attached signature.
     */
    private static final byte[] CONTENT = "CAdES test content".getBytes(StandardCharsets.UTF_8);
    private static TestPKI pki;

    @BeforeClass
    public static void setUp() throws Exception {
        pki = TestPKI.shared();
        pki.configure();
    }

    @After
    public void restorePolicy() {
        ConfigurationAdapter.instance().reloadDefaultConfiguration();
    }

    /**
     * Every signature is made by the PKI's signer.
     */
    private static byte[] sign(boolean detached, CAdESOptions options) throws Exception {
        return pki.signCAdES(pki.signer, CONTENT, detached, options);
    }

    /**
     * A fresh report per call; content is passed to the wrapper for detached signatures and is
     * null otherwise.
     */
    private static ValidationReport validate(ValidationObject validation, byte[] cms, byte[] content)
            throws Exception {
        ValidationReport report = new ValidationReport("Validation");
        validation.validate(new ValidationData(TestPKI.wrapCAdES(cms, content)), report);
        return report;
    }

    private static ValidationReport validate(byte[] cms, byte[] content) throws Exception {
        return validate(ValidationFactory.getValidation(ValidationFactory.Validation.BASIC), cms, content);
    }

    private static void assertSubStatus(SubStatus expected, ValidationReport report) {
        // The report text serves as the failure message, so a wrong sub-status shows the whole
        // report.
        assertEquals(report.toString(), expected, report.getSubStatus());
    }

    /** Flips one byte inside the first occurrence of part in der. */
    private static byte[] corrupt(byte[] der, byte[] part) {
        // The window may end at the last byte; e.g. the 18 content bytes found at offset i flip
        // the lowest bit of the byte at i + 9.
        for (int i = 0; i + part.length <= der.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(der, i, i + part.length), part)) {
                // Working on a clone leaves the input array unchanged.
                byte[] copy = der.clone();
                copy[i + part.length / 2] ^= 0x01;
                return copy;
            }
        }
        throw new IllegalArgumentException("part not found");
    }

    /** Adds an OCSP response (other revocation info format id-ri-ocsp-response) to SignedData.crls. */
    private static byte[] withOcsp(byte[] cms, byte[] ocsp) throws Exception {
        CMSSignedData sd = new CMSSignedData(cms);
        // A null selector returns all CRLs, so the existing CRLs are kept next to the added OCSP
        // response.
        List<Object> revocations = new ArrayList<Object>(sd.getCRLs().getMatches(null));
        revocations.add(new OtherRevocationInfoFormat(CMSObjectIdentifiers.id_ri_ocsp_response,
                ASN1Primitive.fromByteArray(ocsp)));
        // Certificates and attribute certificates are carried over unchanged.
        return CMSSignedData.replaceCertificatesAndCRLs(sd, sd.getCertificates(), sd.getAttributeCertificates(),
                new CollectionStore<Object>(revocations)).getEncoded();
    }

    /** The wrapper and ValidationData read what the CMS structure holds. */
    @Test
    public void wrapperReadsSignedData() throws Exception {
        CAdESOptions options = new CAdESOptions();
        // Milliseconds are dropped, e.g. 1700000000123 becomes 1700000000000, so the time can
        // equal the one read back from the signature.
        options.signingTime = new Date(System.currentTimeMillis() / 1000 * 1000);
        byte[] crl = pki.crl(pki.ca), ocsp = pki.ocsp(pki.ca, pki.signer, null);
        options.crls.add(crl);
        options.certificates.add(pki.ca.cert);
        byte[] cms = withOcsp(sign(false, options), ocsp);
        CAdESSignatureWrapper wrapper = TestPKI.wrapCAdES(cms, null);
        assertEquals(pki.signer.iaik(), wrapper.getSignerCertificate());
        assertEquals(options.signingTime, wrapper.getSigningTime());
        String encOid = new CMSSignedData(cms).getSignerInfos().getSigners().iterator().next().getEncryptionAlgOID();
        assertEquals(new iaik.asn1.structures.AlgorithmID(encOid).getName(), wrapper.getSignatureAlgorithm());
        ValidationData data = new ValidationData(wrapper);
        // Compared as sets, so the order of the supplied certificates does not matter.
        assertEquals(new java.util.HashSet<Object>(Arrays.asList(pki.signer.iaik(), pki.ca.iaik())),
                new java.util.HashSet<Object>(Arrays.asList(data.getSuppliedCertificates())));
        assertArrayEquals(new X509CRL[] { new X509CRL(crl) }, data.getSuppliedCRLs());
        assertArrayEquals(new OCSPResponse[] { new OCSPResponse(ocsp) }, data.getSuppliedOCSPResponses());
    }

    /** Attached (with CRLs in SignedData) and detached signatures pass, signing-time constraint included. */
    @Test
    public void validSignaturesPass() throws Exception {
        CAdESOptions options = new CAdESOptions();
        options.crls.add(pki.crl(pki.ca));
        options.crls.add(pki.crl(pki.root));
        // An attached and a detached signature are each validated with a fresh BASIC validation,
        // and only the detached one gets the content.
        for (boolean detached : new boolean[] { false, true }) {
            ValidationObject v = ValidationFactory.getValidation(ValidationFactory.Validation.BASIC);
            v.getPolicy().registerSignatureConstraint(new SigningTimePresentConstraint(v));
            ValidationReport report = validate(v, sign(detached, options), detached ? CONTENT : null);
            assertEquals(report.toString(), Status.TOTAL_PASSED, report.getStatus());
        }
    }

    @Test
    public void wrongCertificateDigest() throws Exception {
        CAdESOptions options = new CAdESOptions();
        options.wrongCertDigest = true;
        // The wrong certificate digest option is expected to leave the signer certificate
        // unidentified.
        assertSubStatus(SubStatus.NO_SIGNING_CERTIFICATE_FOUND, validate(sign(false, options), null));
    }

    @Test
    public void changedContent() throws Exception {
        // Flipping a bit of the embedded content makes its digest differ from the signed one.
        assertSubStatus(SubStatus.HASH_FAILURE, validate(corrupt(sign(false, new CAdESOptions()), CONTENT), null));
    }

    @Test
    public void changedSignatureValue() throws Exception {
        byte[] cms = sign(false, new CAdESOptions());
        // The flip lands inside the signature value itself.
        assertSubStatus(SubStatus.SIG_CRYPTO_FAILURE, validate(corrupt(cms, TestPKI.signatureValue(cms)), null));
    }

    @Test
    public void detachedWithoutContent() throws Exception {
        // Without the content, the detached signature has no signed data to check.
        assertSubStatus(SubStatus.SIGNED_DATA_NOT_FOUND, validate(sign(true, new CAdESOptions()), null));
    }

    /** hashconstraint and keylenconstraint: the earliest restriction date is attached. */
    @Test
    public void cryptographicConstraints() throws Exception {
        // Each case is a policy key, its value and the expected attachment. Since fail keeps the
        // earliest date, the expected 2021-06-01 in the hash case means only the sha256 entry
        // fails, not the sha512 one.
        String[][] cases = { { "hashconstraint", "{sha512,2019-01-01};{sha256,2021-06-01}", "2021-06-01" },
            { "keylenconstraint", "{RSA,4096,2020-01-01}", "2020-01-01" } };
        for (String[] c : cases) {
            TestPKI.policy(c[0], c[1]);
            ValidationReport report = validate(sign(false, new CAdESOptions()), null);
            assertSubStatus(SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE, report);
            assertEquals(c[0], new SimpleDateFormat("yyyy-MM-dd").parse(c[2]),
                    report.getSpecificResult("Cryptographic constraints").getAttachment());
            // Reloading inside the loop keeps the hash policy out of the key length case;
            // restorePolicy runs only after the whole test.
            ConfigurationAdapter.instance().reloadDefaultConfiguration();
        }
    }

    @Test
    public void signingTimeConstraint() throws Exception {
        CAdESOptions options = new CAdESOptions();
        // No signing time is set, so the signing-time presence constraint must fail.
        options.signingTime = null;
        ValidationObject v = ValidationFactory.getValidation(ValidationFactory.Validation.BASIC);
        v.getPolicy().registerSignatureConstraint(new SigningTimePresentConstraint(v));
        ValidationReport report = validate(v, sign(false, options), null);
        assertSubStatus(SubStatus.SIG_CONSTRAINTS_FAILURE, report);
        assertTrue(report.toString(), report.getSpecificResult("Signing time presence check") != null);
    }
}
