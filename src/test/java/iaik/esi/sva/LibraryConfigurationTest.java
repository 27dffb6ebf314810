/*
 * Checks that a library configuration given as constructor arguments, as a properties file or as a
 * stream changes what the X509 and ADEST validations report once it is installed with
 * ValidationFactory.setLibraryConfiguration. The installed configuration is held statically by the
 * factory, so each test replaces it for every later validation, and the @After method reinstalls
 * the PKI's own configuration through pki.configure(). validateSigner runs the X509 validation
 * into a fresh report, and the tests read status and sub status from that report.
 */
package iaik.esi.sva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationReport;
import iaik.testsupport.TestPKI;
import iaik.x509.X509CRL;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The library configuration, from arguments, a file and a stream, reaches the validations. */
public class LibraryConfigurationTest {

    private static TestPKI pki;

    @BeforeClass
    public static void setUp() throws Exception {
        // One PKI is obtained for the whole class; its dir holds the trust material, the written
        // properties files and the path prefix used below.
        pki = TestPKI.shared();
    }

    @After
    public void restore() {
        // Runs after each test because every test leaves its own configuration installed in the
        // static factory state.
        pki.configure();
    }

    /**
     * The result goes into the report passed to validate and is then returned, while a
     * ValidationException thrown by validate reaches the caller, which the first test relies on.
     */
    private static ValidationReport validateSigner(ValidationData data) throws Exception {
        ValidationReport report = new ValidationReport("Validation");
        ValidationFactory.getValidation(ValidationFactory.Validation.X509).validate(data, report);
        return report;
    }

    @Test
    public void argumentsWithPathPrefixReachCertificateValidation() throws Exception {
        // With the absolute PKI directory as prefix, the relative names "certs" and "trust"
        // resolve under that directory instead of the working directory.
        String prefix = pki.dir.getAbsolutePath();
        ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(null, "certs", "trust", null, null,
                prefix, null));
        assertEquals(SubStatus.SUCCESS, validateSigner(new ValidationData(pki.signer.iaik())).getSubStatus());

        // without the prefix the relative trust store is not found from the working directory
        ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(null, "certs", "trust", null, null,
                null, null));
        // Passes only when validate throws ValidationException; returning a report of any status
        // fails the test.
        try {
            validateSigner(new ValidationData(pki.signer.iaik()));
            fail("no trust store: the certificate validation cannot start");
        } catch (ValidationException expected) {
        }
    }

    @Test
    public void fileWithIndicationMappingAndTimeStampReports() throws Exception {
        File file = new File(pki.dir, "library.properties");
        // The extra lines map REVOKED_NO_POE to INVALID and EXPIRED to INDETERMINATE, and turn
        // time-stamp reports off; without the mapping the same revoked signer reports
        // INDETERMINATE, as ValidationReportTest shows.
        TestPKI.write(file, pki.libraryProperties("indicationmapping={REVOKED_NO_POE,INVALID};{EXPIRED,INDETERMINATE}\n"
                + "timestampreports=false\n"));
        LibraryConfiguration configuration = new LibraryConfiguration(file);
        // The flag is already read from the file when the configuration is built, before it is
        // installed.
        assertFalse(configuration.isTimeStampReportRequired());
        ValidationFactory.setLibraryConfiguration(configuration);

        ValidationData data = new ValidationData(pki.signer.iaik());
        // The CRL is issued by the CA and revokes the signer at the current time, and it is
        // supplied with the data.
        data.setSuppliedCRLs(new X509CRL[] { new X509CRL(pki.crl(pki.ca, pki.signer, new Date())) });
        ValidationReport report = validateSigner(data);
        assertEquals(SubStatus.REVOKED_NO_POE, report.getSubStatus());
        // The sub status stays REVOKED_NO_POE while the status comes from the mapping.
        assertEquals(Status.INVALID, report.getStatus());
    }

    @Test
    public void streamReachesCertificateValidation() throws Exception {
        ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(new ByteArrayInputStream(
                pki.libraryProperties("timestampdelay=7\n"))));
        assertEquals(SubStatus.SUCCESS, validateSigner(new ValidationData(pki.signer.iaik())).getSubStatus());
        // the library's value, not the policy's (0)
        assertEquals(7, ConfigurationAdapter.instance().getLibraryInt(PolicyConfiguration.TIME_STAMP_DELAY));
    }

    @Test
    public void missingOrEmptyConfigurationIsInvalidSvaConfiguration() throws Exception {
        // Two unusable inputs: no configuration at all, and a stream with zero bytes, which can be
        // constructed without error.
        for (LibraryConfiguration missing : new LibraryConfiguration[] { null,
                new LibraryConfiguration(new ByteArrayInputStream(new byte[0])) }) {
            ValidationFactory.setLibraryConfiguration(missing);
            ValidationReport report = new ValidationReport("Validation");
            // The ADEST validation does not throw here; it writes the configuration error into the
            // report, on the root and in a sub-report named "Configuration".
            ValidationFactory.getValidation(ValidationFactory.Validation.ADEST)
                    .validate(new ValidationData(pki.signer.iaik()), report);
            assertEquals(Status.INDETERMINATE, report.getStatus());
            assertEquals(SubStatus.INVALID_SVA_CONFIGURATION, report.getSubStatus());
            ValidationReport configuration = report.getSpecificResult("Configuration");
            assertNotNull(configuration);
            assertEquals(SubStatus.INVALID_SVA_CONFIGURATION, configuration.getSubStatus());
        }
        // A file that does not exist is rejected when the configuration is built, with
        // IllegalArgumentException, while the empty stream above fails only when a validation
        // runs.
        try {
            new LibraryConfiguration(new File(pki.dir, "missing.properties"));
            fail("a missing configuration file is reported");
        } catch (IllegalArgumentException expected) {
        }
    }
}
