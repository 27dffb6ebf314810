/*
 * Checks how CAdES validation treats signature, content and archive time-stamps made by the test
 * TSA of a shared TestPKI. Each test builds a CMS signature with sign, then adds time-stamp
 * attributes on top of it with stamp or pki.addArchiveTimeStamp. It runs ADEST or LONG_TERM
 * validation through validate, which fixes the validation time an hour after NOW. Some tests
 * change the policy, the library configuration or the CA's CRL; restore runs after every test and
 * puts back the default configuration, the PKI settings and the CA's CRL, so a change does not
 * leak into the next test.
 */
package iaik.ades.cades;

import static iaik.testsupport.TestPKI.DAY;
import static iaik.testsupport.TestPKI.HOUR;
import static iaik.testsupport.TestPKI.YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.util.SpecificTimeStrategy;
import iaik.esi.sva.validation.IPOEExctractionStrategy;
import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.POEExtractionStrategyProvider;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationFactory.Validation;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.testsupport.TestPKI;
import iaik.testsupport.TestPKI.CAdESOptions;
import iaik.testsupport.TestPKI.Entity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** CAdES: signature, content and archive-v3 time-stamps of the test TSA. */
public class CAdESTimeStampValidationTest {

    private static final byte[] CONTENT = "CAdES time-stamp test content".getBytes(StandardCharsets.UTF_8);
    /**
     * SIGNATURE_TS is the attribute type that stamp adds as an unsigned attribute; CONTENT_TS goes
     * into the signed attributes in signWithContentTimeStamp.
     */
    private static final String SIGNATURE_TS = "1.2.840.113549.1.9.16.2.14", CONTENT_TS = "1.2.840.113549.1.9.16.2.20";
    /**
     * Integer division drops the milliseconds (for example 123456 ms becomes 123000 ms). Every
     * Date derived from NOW is therefore in whole seconds and can equal a token's genTime in
     * assertEquals.
     */
    private static final long NOW = System.currentTimeMillis() / 1000 * 1000;
    /** The time of the time-stamps (whole seconds, as the TSA gives them). */
    private static final Date T = new Date(NOW - 2 * DAY);
    /**
     * Set once in setUp and shared by every test; restore reconfigures it after each one.
     */
    private static TestPKI pki;
    /** A signer whose certificate expired yesterday. */
    private static Entity expired;

    @BeforeClass
    public static void setUp() throws Exception {
        pki = TestPKI.shared();
        pki.configure();
        // Valid from a year before NOW until a day before NOW. At the validation time, NOW + 1
        // hour, it has expired, while T (NOW - 2 days) still falls inside its validity.
        expired = pki.issue("Test Signer Expired", pki.ca, 2, new Date(NOW - YEAR), new Date(NOW - DAY), false);
    }

    @After
    public void restore() throws Exception {
        // Undoes the policy values and library configurations a test sets. The looping tests below
        // also reload between their cases for the same reason.
        ConfigurationAdapter.instance().reloadDefaultConfiguration();
        pki.configure();
        // Rewrites the CA's CRL at the distribution point without a revoked signer. This replaces
        // the revoking CRLs that revocationAtTheDistributionPoint writes there.
        pki.writeCrl(pki.ca);
    }

    /**
     * Offsets are counted from T: at(-60000) is one minute before T, and at(DAY) is a day after
     * it.
     */
    private static Date at(long offset) {
        return new Date(T.getTime() + offset);
    }

    /**
     * Each CRL passed is carried inside the CMS through options.crls, so a revocation can be
     * supplied with the signature rather than at the distribution point.
     */
    private static byte[] sign(Entity signer, Date signingTime, byte[]... crls) throws Exception {
        CAdESOptions options = new CAdESOptions();
        options.signingTime = signingTime;
        options.crls.addAll(Arrays.asList(crls));
        return pki.signCAdES(signer, CONTENT, false, options);
    }

    /** Adds a time-stamp attribute of the TSA at genTime over data (null: the signature value). */
    private static byte[] stamp(byte[] cms, String type, Date genTime, byte[] data) throws Exception {
        // The token covers either the given data or the signature value read from cms, so stamping
        // must follow signing. The token is added as an unsigned attribute, which the signature
        // value does not cover and which therefore leaves it valid.
        byte[] token = pki.timeStamp(pki.tsa, data == null ? TestPKI.signatureValue(cms) : data, genTime);
        return TestPKI.addUnsignedAttributes(cms, TestPKI.attribute(type, token));
    }

    /** A signature of the signer at T - 1 minute with a signature time-stamp at T. */
    private static byte[] stamped(Entity signer, byte[]... crls) throws Exception {
        // A signing time one minute before the time-stamp at T keeps the two in order, so the
        // order checks pass unless a test moves one of them.
        return stamp(sign(signer, at(-60000), crls), SIGNATURE_TS, T, null);
    }

    private static ValidationReport validate(Validation type, CAdESSignatureWrapper signature) throws Exception {
        ValidationObject validation = ValidationFactory.getValidation(type);
        // The validation time is fixed at NOW + 1 hour rather than the clock of the run, so every
        // time built from NOW and T lies at a known distance before it.
        validation.setTimeStrategy(new SpecificTimeStrategy(new Date(NOW + HOUR)));
        ValidationReport report = new ValidationReport("Validation");
        validation.validate(new ValidationData(signature), report);
        return report;
    }

    private static ValidationReport validate(Validation type, byte[] cms) throws Exception {
        return validate(type, TestPKI.wrapCAdES(cms, null));
    }

    private static void assertResult(Status status, SubStatus subStatus, ValidationReport report) {
        // Both assertions carry the whole report text as their message, and the sub-status is
        // compared first, so a failure shows the full report.
        assertEquals(report.toString(), subStatus, report.getSubStatus());
        assertEquals(report.toString(), status, report.getStatus());
    }

    private static void assertPassed(ValidationReport report) {
        assertResult(Status.TOTAL_PASSED, SubStatus.SUCCESS, report);
    }

    @Test
    public void trustedTimeStampGivesBestSignatureTime() throws Exception {
        ValidationReport report = validate(Validation.ADEST, stamped(pki.signer));
        assertPassed(report);
        // The attachment holds the best signature time: the token's genTime T, not the signing
        // time T - 1 minute.
        assertEquals(T, report.getAttachment());
        // The TST Validation sub-report is present by default; timeStampReportLeftOut checks the
        // opposite case.
        assertNotNull(report.getSpecificResult("TST Validation"));
    }

    /** A token over other data than the signature value; a TSA outside the time-stamp trust store. */
    @Test
    public void untrustedTimeStamps() throws Exception {
        byte[] cms = sign(pki.signer, at(-60000));
        // The token covers CONTENT instead of the signature value, so its imprint does not match.
        // That time-stamp gets HASH_FAILURE, and with no other time-stamp the overall sub-status
        // is NO_VALID_TIMESTAMPS_FOUND.
        ValidationReport report = validate(Validation.ADEST, stamp(cms, SIGNATURE_TS, T, CONTENT));
        assertEquals(report.toString(), SubStatus.NO_VALID_TIMESTAMPS_FOUND, report.getSubStatus());
        assertEquals(SubStatus.HASH_FAILURE, report.getSpecificResult("TimeStamp 1").getSubStatus());

        // A directory holding only the CA certificate becomes the time-stamp trust store (the
        // fourth constructor argument), while the certificate and trust stores stay those of the
        // PKI. With it, the TSA's token gets NO_CERTIFICATE_CHAIN_FOUND.
        File tstTrust = new File(pki.dir, "tst-trust-ca");
        TestPKI.write(new File(tstTrust, "ca.der"), pki.ca.cert.getEncoded());
        ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(null, pki.certStore.getPath(),
                pki.trustStore.getPath(), tstTrust.getPath(), null, null, pki.dir.getPath()));
        report = validate(Validation.ADEST, stamped(pki.signer));
        assertEquals(report.toString(), SubStatus.NO_VALID_TIMESTAMPS_FOUND, report.getSubStatus());
        assertEquals(SubStatus.NO_CERTIFICATE_CHAIN_FOUND, report.getSpecificResult("TimeStamp 1").getSubStatus());
    }

    /** Where no time-stamp is trusted, a revoked or expired signer keeps its basic result. */
    @Test
    public void untrustedTimeStampLeavesFailedBasicResult() throws Exception {
        // The embedded CRL revokes the signer at T - 1 day, before the signing time T - 1 minute.
        // The token covers CONTENT, so it gives no proof that the signature existed before the
        // revocation.
        byte[] revoked = stamp(sign(pki.signer, at(-60000), pki.crl(pki.ca, pki.signer, at(-DAY))), SIGNATURE_TS, T,
                CONTENT);
        // The expired signer signs at T - 1 day, inside its validity. With the only time-stamp
        // invalid, nothing shows that the signature existed before the expiry at NOW - 1 day.
        byte[] expiredSigner = stamp(sign(expired, at(-DAY)), SIGNATURE_TS, T, CONTENT);
        // Both ADEST and LONG_TERM validation must keep the same failed result.
        for (Validation type : new Validation[] { Validation.ADEST, Validation.LONG_TERM }) {
            assertResult(Status.INDETERMINATE, SubStatus.REVOKED_NO_POE, validate(type, revoked));
            assertResult(Status.INDETERMINATE, SubStatus.OUT_OF_BOUNDS_NO_POE, validate(type, expiredSigner));
        }
    }

    /** hashconstraint and keylenconstraint apply in validation with time; only a time-stamp before the date cures them. */
    @Test
    public void cryptographicConstraintsInValidationWithTime() throws Exception {
        // The restriction date is T + 1 hour, in minute precision. Without a time-stamp the
        // signature is judged at NOW + 1 hour, after that date, and fails. A signature time-stamp
        // at T places it an hour before the date, and it passes.
        String restriction = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(at(HOUR));
        // Each case holds a policy key, its value, and the signature algorithm that falls under
        // that constraint.
        String[][] cases = { { "hashconstraint", "{sha1," + restriction + "}", "SHA1withRSA" },
            { "keylenconstraint", "{RSA,4096," + restriction + "}", "SHA256withRSA" } };
        for (String[] c : cases) {
            TestPKI.policy(c[0], c[1]);
            CAdESOptions options = new CAdESOptions();
            options.signingTime = at(-60000);
            options.signatureAlgorithm = c[2];
            byte[] cms = pki.signCAdES(pki.signer, CONTENT, false, options);
            assertResult(Status.INDETERMINATE, SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE,
                    validate(Validation.ADEST, cms));
            assertPassed(validate(Validation.ADEST, stamp(cms, SIGNATURE_TS, T, null)));
            // Reloaded inside the loop so that the first case's constraint is gone when the second
            // case runs.
            ConfigurationAdapter.instance().reloadDefaultConfiguration();
        }
        // restricted before the time-stamp, and the signer revoked after it: the restriction stands
        TestPKI.policy("hashconstraint", "{sha1," + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(at(-HOUR)) + "}");
        CAdESOptions options = new CAdESOptions();
        options.signingTime = at(-2 * HOUR);
        options.signatureAlgorithm = "SHA1withRSA";
        options.crls.add(pki.crl(pki.ca, pki.signer, at(DAY)));
        byte[] cms = stamp(pki.signCAdES(pki.signer, CONTENT, false, options), SIGNATURE_TS, T, null);
        assertResult(Status.INDETERMINATE, SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE, validate(Validation.ADEST, cms));
    }

    @Test
    public void revocationAfterTimeStamp() throws Exception {
        // The revocation falls a day after the time-stamp at T, which proves the signature existed
        // before it, so the signature passes.
        assertPassed(validate(Validation.ADEST, stamped(pki.signer, pki.crl(pki.ca, pki.signer, at(DAY)))));
        // A revocation a day before T is not covered by any proof of existence.
        ValidationReport report = validate(Validation.ADEST, stamped(pki.signer, pki.crl(pki.ca, pki.signer, at(-DAY))));
        assertResult(Status.INDETERMINATE, SubStatus.REVOKED_NO_POE, report);        // a CRL without a next update is not fresh where no grace is configured
        // The CA's CRL here is built with NOW - 1 hour and null as its two dates and revokes
        // nobody, and the validation answers TRY_LATER.
        report = validate(Validation.ADEST, stamped(pki.signer, pki.crl(pki.ca, new Date(NOW - HOUR), null)));
        assertEquals(report.toString(), SubStatus.TRY_LATER, report.getSubStatus());
    }

    /**
     * tstcoherencetolerance one hour: signing time 2 hours after the time-stamp fails, 30 minutes passes;
     * the failure stands where the library configuration maps it to INDETERMINATE.
     */
    @Test
    public void signingTimeAfterTimeStamp() throws Exception {
        // With the tolerance at 3600, a signing time 2 hours after the time-stamp at T fails, and
        // one 30 minutes after it passes.
        TestPKI.policy("tstcoherencetolerance", "3600");
        byte[] late = stamp(sign(pki.signer, at(2 * HOUR)), SIGNATURE_TS, T, null);
        assertResult(Status.TOTAL_FAILED, SubStatus.TIMESTAMP_ORDER_FAILURE, validate(Validation.ADEST, late));
        assertPassed(validate(Validation.ADEST, stamp(sign(pki.signer, at(HOUR / 2)), SIGNATURE_TS, T, null)));

        File file = new File(pki.dir, "order-mapping.properties");
        // The mapping line is written into a library properties file and loaded. For the same late
        // signature it turns the indication into INDETERMINATE while the sub-status stays
        // TIMESTAMP_ORDER_FAILURE.
        TestPKI.write(file, pki.libraryProperties("indicationmapping={TIMESTAMP_ORDER_FAILURE,INDETERMINATE}\n"));
        ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(file));
        assertResult(Status.INDETERMINATE, SubStatus.TIMESTAMP_ORDER_FAILURE, validate(Validation.ADEST, late));
    }

    @Test
    public void timeStampDelay() throws Exception {
        // The signing time lies 3 hours before the time-stamp at T. With timestampdelay set to 1,
        // that gap is expected to give SIG_CONSTRAINTS_FAILURE.
        TestPKI.policy("timestampdelay", "1");
        byte[] cms = stamp(sign(pki.signer, at(-3 * HOUR)), SIGNATURE_TS, T, null);
        assertResult(Status.TOTAL_FAILED, SubStatus.SIG_CONSTRAINTS_FAILURE, validate(Validation.ADEST, cms));
    }

    /** A signed content time-stamp before the signature time-stamp passes; one after it breaks the order. */
    @Test
    public void contentTimeStamp() throws Exception {
        // The content time-stamp at T - 1 hour precedes the signature time-stamp at T.
        byte[] before = stamp(signWithContentTimeStamp(at(-HOUR)), SIGNATURE_TS, T, null);
        assertPassed(validate(Validation.ADEST, before));
        // A content time-stamp at T + 1 hour follows the signature time-stamp at T, which breaks
        // the required order.
        byte[] after = stamp(signWithContentTimeStamp(at(HOUR)), SIGNATURE_TS, T, null);
        assertResult(Status.TOTAL_FAILED, SubStatus.TIMESTAMP_ORDER_FAILURE, validate(Validation.ADEST, after));
    }

    /**
     * The content token is made over CONTENT and placed among the signed attributes, so the
     * signature covers it. The signing time T - 2 hours precedes both genTimes used.
     */
    private static byte[] signWithContentTimeStamp(Date genTime) throws Exception {
        CAdESOptions options = new CAdESOptions();
        options.signingTime = at(-2 * HOUR);
        options.signedAttributes.add(TestPKI.attribute(CONTENT_TS, pki.timeStamp(pki.tsa, CONTENT, genTime)));
        return pki.signCAdES(pki.signer, CONTENT, false, options);
    }

    /** timestampreports=false in a library configuration file. */
    @Test
    public void timeStampReportLeftOut() throws Exception {
        // The validation result is unchanged; only the TST Validation sub-report is left out of
        // the report.
        File file = new File(pki.dir, "no-tst-reports.properties");
        TestPKI.write(file, pki.libraryProperties("timestampreports=false\n"));
        ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(file));
        ValidationReport report = validate(Validation.ADEST, stamped(pki.signer));
        assertPassed(report);
        assertNull(report.toString(), report.getSpecificResult("TST Validation"));
    }

    /** An archive time-stamp before the expiry (or revocation) of the signer certificate. */
    @Test
    public void archiveTimeStampGivesProofOfExistence() throws Exception {
        // The expired signer's certificate ended at NOW - 1 day. The SHA-256 archive time-stamp at
        // T = NOW - 2 days comes before that, so LONG_TERM validation passes.
        byte[] cms = pki.addArchiveTimeStamp(sign(expired, at(-DAY)), NISTObjectIdentifiers.id_sha256, T);
        assertPassed(validate(Validation.LONG_TERM, cms));

        // This CRL revokes the signer at T + 1 day, after the archive time-stamp at T.
        byte[] crl = pki.crl(pki.ca, pki.signer, at(DAY));
        cms = pki.addArchiveTimeStamp(sign(pki.signer, at(-DAY), crl), NISTObjectIdentifiers.id_sha256, T);
        assertPassed(validate(Validation.LONG_TERM, cms));
    }

    /** A revocation in the CRL at the distribution point alone: the archive time-stamp must precede it. */
    @Test
    public void revocationAtTheDistributionPoint() throws Exception {
        // The same signature is validated both with and without an archive time-stamp at T,
        // against the CRL at the distribution point, which contains no revocation data of its own.
        byte[] cms = sign(pki.signer, at(-DAY));
        byte[] archived = pki.addArchiveTimeStamp(cms, NISTObjectIdentifiers.id_sha256, T);
        // A revocation at T - 1 hour precedes the archive time-stamp, so both variants fail with
        // REVOKED_NO_POE.
        pki.writeCrl(pki.ca, pki.signer, at(-HOUR));
        assertResult(Status.INDETERMINATE, SubStatus.REVOKED_NO_POE, validate(Validation.LONG_TERM, cms));
        assertResult(Status.INDETERMINATE, SubStatus.REVOKED_NO_POE, validate(Validation.LONG_TERM, archived));
        // Once the revocation moves to T + 1 hour, after the archive time-stamp, the archived
        // signature passes; restore resets this CRL afterwards.
        pki.writeCrl(pki.ca, pki.signer, at(HOUR));
        assertPassed(validate(Validation.LONG_TERM, archived));
    }

    /** Without an archive time-stamp, with one from after the expiry, or with one over another signature. */
    @Test
    public void noProofOfExistenceBeforeExpiry() throws Exception {
        // Without any time-stamp there is no proof of existence before the expiry at NOW - 1 day.
        byte[] cms = sign(expired, at(-DAY));
        assertResult(Status.INDETERMINATE, SubStatus.OUT_OF_BOUNDS_NO_POE, validate(Validation.LONG_TERM, cms));
        // An archive time-stamp at NOW - 1 hour comes after the expiry and proves nothing about
        // it.
        byte[] late = pki.addArchiveTimeStamp(cms, NISTObjectIdentifiers.id_sha256, new Date(NOW - HOUR));
        assertResult(Status.INDETERMINATE, SubStatus.OUT_OF_BOUNDS_NO_POE, validate(Validation.LONG_TERM, late));
        // An archive time-stamp made for another signature (signed at T - 2 days) is copied by its
        // attribute OID onto cms. Its imprint does not match, so TimeStamp 1 gets HASH_FAILURE and
        // the overall result stays OUT_OF_BOUNDS_NO_POE.
        byte[] other = pki.addArchiveTimeStamp(sign(expired, at(-2 * DAY)), NISTObjectIdentifiers.id_sha256, T);
        byte[] moved = TestPKI.addUnsignedAttributes(cms, new CMSSignedData(other).getSignerInfos().getSigners()
                .iterator().next().getUnsignedAttributes().get(new ASN1ObjectIdentifier("0.4.0.1733.2.4")));
        ValidationReport report = validate(Validation.LONG_TERM, moved);
        assertResult(Status.INDETERMINATE, SubStatus.OUT_OF_BOUNDS_NO_POE, report);
        assertEquals(SubStatus.HASH_FAILURE, report.getSpecificResult("TimeStamp 1").getSubStatus());
    }

    /** tstkeylenconstraint and hashconstraint drop the archive time-stamp that fails them. */
    @Test
    public void timeStampConstraintsDropArchiveTimeStamp() throws Exception {
        // Each case holds a policy key, its value, the hash algorithm of the archive time-stamp,
        // and the name of the sub-result that reports the failure. Both constraints apply from
        // 2000-01-01, well before T.
        Object[][] cases = { { "tstkeylenconstraint", "{RSA,4096,2000-01-01}", NISTObjectIdentifiers.id_sha256,
            "Time-stamp key length constraint" }, { "hashconstraint", "{sha1,2000-01-01}",
            OIWObjectIdentifiers.idSHA1, "Time-stamp hashing algorithm constraint" } };
        for (Object[] c : cases) {
            TestPKI.policy((String) c[0], (String) c[1]);
            byte[] cms = pki.addArchiveTimeStamp(sign(expired, at(-DAY)), (ASN1ObjectIdentifier) c[2], T);
            ValidationReport report = validate(Validation.LONG_TERM, cms);
            // With the archive time-stamp dropped, the expired signer has no proof of existence,
            // so the overall result is OUT_OF_BOUNDS_NO_POE. The named sub-result shows
            // CRYPTO_CONSTRAINTS_FAILURE_NO_POE.
            assertResult(Status.INDETERMINATE, SubStatus.OUT_OF_BOUNDS_NO_POE, report);
            assertEquals(report.toString(), SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE,
                    report.getSpecificResult((String) c[3]).getSubStatus());
            // Reloaded so that the first constraint does not apply to the second case.
            ConfigurationAdapter.instance().reloadDefaultConfiguration();
        }
    }

    /** A registered strategy gives the proof of existence (only for the signature it was made for). */
    @Test
    public void registeredStrategyGivesProofOfExistence() throws Exception {
        // Declared final so that the anonymous strategy can compare against this very instance.
        final CAdESSignatureWrapper signature = TestPKI.wrapCAdES(sign(expired, at(-DAY)), null);
        POEExtractionStrategyProvider.instance().registerStrategy(new IPOEExctractionStrategy() {
            public POEContainer extractPOEs(ValidationData data, ValidationObject vo, ValidationReport report) {
                POEContainer container = new POEContainer();
                // Compared by identity, so only this wrapper gets the proof of existence; any
                // other signature gets an empty container.
                if (data.getAdESSignature() == signature) {
                    // T lies before the signer's expiry at NOW - 1 day, which is the proof that
                    // LONG_TERM validation needs here.
                    container.addPOE(signature, T);
                }
                return container;
            }
        });
        assertPassed(validate(Validation.LONG_TERM, signature));
    }
}
