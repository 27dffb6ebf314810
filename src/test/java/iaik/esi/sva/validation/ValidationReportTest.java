/*
 * Validates the signer once in @BeforeClass with a CRL that revokes it a day earlier, and keeps
 * the report in a static field. Each test reads that one report: its text tree and attachments,
 * its failing trace and status filter, flat lookups by status, sub status and name, and the XML
 * file it writes.
 */
package iaik.esi.sva.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import iaik.esi.sva.FileContainer;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.testsupport.TestPKI;
import iaik.x509.X509CRL;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The report of a certificate validation whose end-entity certificate is revoked:
 * Validation > X509 Certificate Validation > Certificate2 (root) > Certificate1 > Certificate0.
 */
public class ValidationReportTest {

    private static TestPKI pki;
    private static ValidationReport report;
    /**
     * Fixed when the class is initialised, before the CRL is made, so the attachment check can
     * compare against it.
     */
    private static Date revocation = new Date(System.currentTimeMillis() - TestPKI.DAY);

    @BeforeClass
    public static void validateRevokedSigner() throws Exception {
        pki = TestPKI.shared();
        pki.configure();
        ValidationData data = new ValidationData(pki.signer.iaik());
        data.setSuppliedCRLs(new X509CRL[] { new X509CRL(pki.crl(pki.ca, pki.signer, revocation)) });
        report = new ValidationReport("Validation");
        ValidationFactory.getValidation(ValidationFactory.Validation.X509).validate(data, report);
    }

    @Test
    public void textTreeAndAttachments() {
        String text = report.toString();
        // Each line has the form "name: STATUS/SUBSTATUS, msg: ...".
        assertTrue(text, text.startsWith("Validation: INDETERMINATE/REVOKED_NO_POE, msg: "));
        assertTrue(text, text.contains("\n  X509 Certificate Validation: INDETERMINATE/REVOKED_NO_POE"));
        // Indent is two spaces per level: Validation 0, X509 1, Certificate2 2, Certificate1 3,
        // Certificate0 4, giving 8 spaces.
        assertTrue(text, text.contains("\n        Certificate0: INDETERMINATE/REVOKED_NO_POE, msg: Subject DN: CN=Test Signer"));
        // Compared in whole seconds because X.509 CRL revocation dates carry no milliseconds.
        assertEquals(revocation.getTime() / 1000, ((Date) report.getAttachment()).getTime() / 1000);
        // The end-entity node carries the certificate as a file container with a .der name.
        FileContainer der = (FileContainer) report.getSpecificResult("Certificate0").getAttachment();
        assertEquals(FileContainer.MIME_TYPE_X509_USER, der.getMimeType());
        assertTrue(der.getFileName().endsWith(".der"));
    }

    @Test
    public void failingTraceAndFilterStopAtSuccessfulNodes() {
        ValidationReport trace = report.getFailingTrace();
        // The trace keeps one child, the X509 Certificate Validation node.
        assertEquals(1, trace.getSubValidationReports().size());
        // Certificate2 (the trust anchor) succeeded, so the failing Certificate0 below it is cut off
        assertEquals(0, trace.getSubValidationReports().get(0).getSubValidationReports().size());
        ValidationReport filtered = report.filterByStatus(Status.INDETERMINATE);
        assertEquals("X509 Certificate Validation", filtered.getSubValidationReports().get(0).getValidationName());
        // The root is INDETERMINATE, so filtering by SUCCESS yields null.
        assertNull(report.filterByStatus(Status.SUCCESS));
    }

    @Test
    public void flatResults() {
        List<ValidationReport> revoked = report.getResultBySubStatus(SubStatus.REVOKED_NO_POE);
        // The three are Validation, X509 Certificate Validation and Certificate0, top-down, so
        // Certificate0 is at index 2.
        assertEquals(3, revoked.size());
        assertEquals("Certificate0", revoked.get(2).getValidationName());
        // Certificate2 and Certificate1 are the two successful nodes.
        assertEquals(2, report.getResultByStatus(Status.SUCCESS).size());
        assertEquals(3, report.getResultStartWith("Certificate").size());
        assertNotNull(report.getSpecificResult("Certificate1"));
        // Lookup needs the exact name; "Certificate" matches none, though it is a prefix of three.
        assertNull(report.getSpecificResult("Certificate"));
    }

    @Test
    public void xmlFile() throws Exception {
        File file = new File(pki.dir, "reports/revoked.xml");
        report.toXMLFile(file);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Element root = doc.getDocumentElement();
        // The root element is named after the overall status.
        assertEquals("INDETERMINATE", root.getTagName());
        assertEquals("REVOKED_NO_POE", root.getElementsByTagName("SUBINDICATION").item(0).getTextContent());
        Element trace = (Element) root.getElementsByTagName("FailingTrace").item(0);
        // Spaces are dropped from the node name, so "X509 Certificate Validation" becomes the tag
        // X509CertificateValidation.
        assertEquals(1, trace.getElementsByTagName("X509CertificateValidation").getLength());
        Element detailed = (Element) root.getElementsByTagName("DetailedReport").item(0);
        Element certificate0 = (Element) detailed.getElementsByTagName("Certificate0").item(0);
        // In the detailed report the indication attribute holds the sub status, REVOKED_NO_POE.
        assertEquals("REVOKED_NO_POE", certificate0.getAttribute("indication"));
    }
}
