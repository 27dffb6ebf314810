/*
 * Checks how PAdES signatures in PDFs are read and validated. PdfTestKit signs a one-page PDF with
 * the shared TestPKI, optionally adding revocation data, a signature time-stamp, a DSS and
 * document time-stamps. wrap reads the first approval signature back through PdfSignatureReader,
 * and validate runs the chosen validation with no time strategy set. The tests check the read
 * values and the report's status and sub-status.
 */
package iaik.ades.pades;

import static iaik.esi.sva.SVAConstants.Status.TOTAL_PASSED;
import static org.junit.Assert.*;

import iaik.ades.CertificateValidationData;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationFactory.Validation;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.PdfSignatureReader;
import iaik.testsupport.PdfTestKit;
import iaik.testsupport.TestPKI;
import iaik.testsupport.TestPKI.Entity;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

/** PAdES: PDFs signed with PDFBox and BouncyCastle, read and validated as a caller does. */
public class PAdESSignatureTest {

    /**
     * Milliseconds are cut off so that Dates built from NOW compare equal to the signing and
     * time-stamp times read back from the PDF.
     */
    private static final long NOW = System.currentTimeMillis() / 1000 * 1000, HOUR = TestPKI.HOUR, DAY = TestPKI.DAY;
    private static TestPKI pki;
    private static PdfTestKit kit;

    @BeforeClass
    public static void setUp() throws Exception {
        pki = TestPKI.shared();
        pki.configure();
        kit = new PdfTestKit(pki);
    }

    /**
     * Turns an epoch millisecond time into a Calendar in the default time zone, the form the kit
     * takes for the signing time.
     */
    private static Calendar at(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * The signing time is always NOW - 3 days. The ria entries (CRL or OCSP encodings) travel
     * inside the signature, and a non-null sigTst adds a signature time-stamp at that time, as the
     * tests below read back.
     */
    private static byte[] signed(Entity signer, byte[][] ria, Date sigTst) throws Exception {
        return kit.sign(PdfTestKit.onePage(), signer, at(NOW - 3 * DAY), ria, sigTst);
    }

    /**
     * Only the first approval signature is wrapped, together with the document time-stamps that
     * the reader finds in the PDF.
     */
    private static PAdESSignatureWrapper wrap(byte[] pdf) throws Exception {
        PdfSignatureReader r = new PdfSignatureReader(pdf);
        ApprovalSignature s = r.getApprovalSignatures().get(0);
        return new PAdESSignatureWrapper(s, s.getSignedData(), s.getSignerInfo(), s.getSignerCertificate(),
                r.getDocumentTimestamps());
    }

    private static ValidationReport validate(Validation type, byte[] pdf) throws Exception {
        ValidationReport report = new ValidationReport("Validation");
        ValidationFactory.getValidation(type).validate(new ValidationData(wrap(pdf)), report);
        return report;
    }

    private static void assertPassed(ValidationReport report) {
        assertEquals(report.toString(), TOTAL_PASSED, report.getStatus());
    }

    /**
     * The status must be anything but TOTAL_PASSED, and the sub-status must be exactly the
     * expected one.
     */
    private static void assertFails(SubStatus expected, ValidationReport report) {
        assertNotEquals(report.toString(), TOTAL_PASSED, report.getStatus());
        assertEquals(report.toString(), expected, report.getSubStatus());
    }

    @Test
    public void signatureAloneIsReadAndPassesBasicValidation() throws Exception {
        byte[] pdf = signed(pki.signer, null, null);
        PAdESSignatureWrapper wrapper = wrap(pdf);
        assertEquals(pki.signer.iaik(), wrapper.getSignerCertificate());
        assertEquals(new Date(NOW - 3 * DAY), wrapper.getSigningTime());
        assertTrue(((PAdESTimeStamps) wrapper.getTimeStamps()).getDocumentTimeStamps().isEmpty());
        assertPassed(validate(Validation.BASIC, pdf));
    }

    @Test
    public void changedSignedBytesOrSignatureValueFailBasicValidation() throws Exception {
        byte[] pdf = signed(pki.signer, null, null), changed = pdf.clone();
        changed[10] ^= 1; // in the binary comment after the header, inside the signed byte range
        assertFails(SubStatus.HASH_FAILURE, validate(Validation.BASIC, changed));

        // ISO-8859-1 maps each byte to one char, so indexes in text equal byte offsets in pdf.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        String value = Hex.toHexString(
                new PdfSignatureReader(pdf).getApprovalSignatures().get(0).getSignerInfo().getSignatureValue()).toUpperCase();
        assertTrue(text.contains(value)); // the /Contents hex string
        // Points at a digit in the middle of the hex value.
        int at = text.indexOf(value) + value.length() / 2;
        changed = pdf.clone();
        // Swaps in '0' or '1', both valid hex digits, so the PDF still parses but the signature
        // value differs. The /Contents string lies outside the signed byte range, so the result is
        // SIG_CRYPTO_FAILURE rather than HASH_FAILURE.
        changed[at] = (byte) (changed[at] == '0' ? '1' : '0');
        assertFails(SubStatus.SIG_CRYPTO_FAILURE, validate(Validation.BASIC, changed));
    }

    @Test
    public void revocationInfoArchivalIsSuppliedRevocationData() throws Exception {
        // A CRL of the CA and an OCSP response for the signer are passed as revocation info
        // archival and must come back as the wrapper's revocation data.
        byte[] crl = pki.crl(pki.ca), ocsp = pki.ocsp(pki.ca, pki.signer, null);
        CertificateValidationData data = wrap(signed(pki.signer, new byte[][] { crl, ocsp }, null))
                .getCertificateValidationData();
        assertTrue(data.getRevocationData().getCrlData().contains(new X509CRL(crl)));
        assertTrue(data.getRevocationData().getOcspData().contains(new OCSPResponse(ocsp)));
    }

    @Test
    public void dssAndDocumentTimeStampAreRead() throws Exception {
        byte[] crl = pki.crl(pki.ca), ocsp = pki.ocsp(pki.ca, pki.signer, null);
        // Adds a DSS holding the CA certificate, the CRL and the OCSP response, then a document
        // time-stamp at NOW - 1 hour. The wrapper must report all three, along with the
        // time-stamp's time and TSA certificate.
        byte[] pdf = PdfTestKit.addDss(signed(pki.signer, null, null), new byte[][] { pki.ca.cert.getEncoded() },
                new byte[][] { crl }, new byte[][] { ocsp });
        PAdESSignatureWrapper wrapper = wrap(kit.addDocTimeStamp(pdf, new Date(NOW - HOUR)));
        CertificateValidationData data = wrapper.getCertificateValidationData();
        assertTrue(data.getCertificateData().contains(pki.ca.iaik()));
        assertTrue(data.getRevocationData().getCrlData().contains(new X509CRL(crl)));
        assertTrue(data.getRevocationData().getOcspData().contains(new OCSPResponse(ocsp)));
        iaik.ades.TimeStamp docTs = ((PAdESTimeStamps) wrapper.getTimeStamps()).getDocumentTimeStamps().iterator().next();
        assertEquals(new Date(NOW - HOUR), docTs.getSigningTime());
        assertTrue(docTs.isTimeStampValid());
        assertEquals(pki.tsa.iaik(), docTs.getSignatureCertificate());
    }

    @Test
    public void signatureTimeStampPassesValidationWithTime() throws Exception {
        byte[] pdf = signed(pki.signer, null, new Date(NOW - 2 * DAY));
        assertEquals(1, wrap(pdf).getTimeStamps().getSignatureTimeStamps().size());
        ValidationReport report = validate(Validation.ADEST, pdf);
        assertPassed(report);
        assertEquals(report.toString(), new Date(NOW - 2 * DAY), report.getAttachment()); // best signature time
    }

    /** A DSS CRL past its next update does not hide the current CRL at the distribution point. */
    @Test
    public void staleDssCrlWithCurrentDistributionPointCrl() throws Exception {
        // Both dates of the stale CRL, NOW - 9 days and NOW - 2 days, lie in the past; BASIC and
        // LONG_TERM validation must still pass.
        byte[] stale = pki.crl(pki.ca, new Date(NOW - 9 * DAY), new Date(NOW - 2 * DAY));
        byte[] pdf = kit.addDocTimeStamp(PdfTestKit.addDss(signed(pki.signer, null, null),
                new byte[][] { pki.ca.cert.getEncoded() }, new byte[][] { stale }, new byte[0][]), new Date(NOW - HOUR));
        assertPassed(validate(Validation.BASIC, pdf));
        assertPassed(validate(Validation.LONG_TERM, pdf));
    }

    /** Document time-stamps before and after the revocation: the earlier one proves the signature, every run. */
    @Test
    public void revokedSignerWithDocumentTimeStampsOnEitherSideOfTheRevocation() throws Exception {
        // Valid from NOW - 300 days until NOW + 1 day. The DSS CRL revokes it at NOW - 5 days,
        // after the signing time of NOW - 10 days.
        Entity signer = pki.issue("Revoked PAdES Signer", pki.ca, 2, new Date(NOW - 300 * DAY), new Date(NOW + DAY), false);
        byte[] pdf = PdfTestKit.addDss(kit.sign(PdfTestKit.onePage(), signer, at(NOW - 10 * DAY), null, null),
                new byte[][] { pki.ca.cert.getEncoded() },
                new byte[][] { pki.crl(pki.ca, signer, new Date(NOW - 5 * DAY)) }, new byte[0][]);
        // Document time-stamps at NOW - 9 days (before the revocation) and NOW - 1 day (after it).
        // BASIC validation fails with REVOKED_NO_POE, while LONG_TERM must pass in each of ten
        // runs.
        pdf = kit.addDocTimeStamp(kit.addDocTimeStamp(pdf, new Date(NOW - 9 * DAY)), new Date(NOW - DAY));
        assertFails(SubStatus.REVOKED_NO_POE, validate(Validation.BASIC, pdf));
        for (int run = 0; run < 10; run++) {
            assertPassed(validate(Validation.LONG_TERM, pdf));
        }
    }

    @Test
    public void expiredSignerPassesLongTermValidationOnlyWithEarlierDocumentTimeStamp() throws Exception {
        // Expires at NOW - 1 day. Each document time-stamp is added to the same unstamped pdf: one
        // at NOW - 1 hour comes after the expiry and fails, while one at NOW - 2 days comes before
        // it and passes.
        Entity expired = pki.issue("Expired Signer", pki.ca, 2, new Date(NOW - 300 * DAY), new Date(NOW - DAY), false);
        byte[] pdf = signed(expired, null, null);
        assertFails(SubStatus.OUT_OF_BOUNDS_NO_POE, validate(Validation.LONG_TERM, pdf));
        assertFails(SubStatus.OUT_OF_BOUNDS_NO_POE, validate(Validation.LONG_TERM, kit.addDocTimeStamp(pdf, new Date(NOW - HOUR))));
        assertPassed(validate(Validation.LONG_TERM, kit.addDocTimeStamp(pdf, new Date(NOW - 2 * DAY))));
    }
}
