/*
 * Checks that each way of supplying the validation policy reaches the X509 validation of the
 * signer certificate: a default file named by a system property, a file path, a stream, a key map,
 * and a PolicyConfiguration object passed to overrideFilePolicy. The effect is read through sub
 * statuses: a grace of 1 gives TRY_LATER, and a grace of 2 or the default policy gives SUCCESS.
 * The PKI is configured once for the class. After each test the system property is cleared, the
 * config file location is reset to ".svaconfig" and the default configuration is reloaded, in that
 * order, so the reload does not read a test file.
 */
package iaik.esi.sva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationReport;
import iaik.testsupport.TestPKI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each way of giving the validation policy reaches the validation. The key used is
 * endusercertgrace: with a grace of one hour, the end-entity CRL made an hour ago is not fresh,
 * so the certificate validation asks to try later.
 */
public class PolicyConfigurationTest {

    private static TestPKI pki;

    @BeforeClass
    public static void setUp() throws Exception {
        pki = TestPKI.shared();
        // Done once here, because restore resets only the policy and leaves the library
        // configuration installed.
        pki.configure();
    }

    @After
    public void restore() {
        System.clearProperty(SVAConstants.SYSTEM_PROPERTY_LOCATION);
        SVAConstants.overrideConfigFileLocation(".svaconfig");
        ConfigurationAdapter.instance().reloadDefaultConfiguration();
    }

    private static SubStatus validateSigner() throws Exception {
        ValidationReport report = new ValidationReport("Validation");
        ValidationFactory.getValidation(ValidationFactory.Validation.X509)
                .validate(new ValidationData(pki.signer.iaik()), report);
        return report.getSubStatus();
    }

    private static File policyFile(String content) throws Exception {
        // The name comes from the content's hash, so each distinct content gets its own file and
        // the same content rewrites the same file; "endusercertgrace=1\n" at 173 and 180 uses one
        // file.
        File file = new File(pki.dir, "policy-" + content.hashCode() + ".config");
        TestPKI.write(file, content.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void defaultFileFromSystemPropertyOrConfigFilePath() throws Exception {
        // With no property set, the reload reads the default policy, under which the one-hour-old
        // CRL is still accepted.
        ConfigurationAdapter.instance().reloadDefaultConfiguration();
        assertEquals(SubStatus.SUCCESS, validateSigner());

        System.setProperty(SVAConstants.SYSTEM_PROPERTY_LOCATION, policyFile("endusercertgrace=1\n").getPath());
        // The reload is what reads the file that the property now names.
        ConfigurationAdapter.instance().reloadDefaultConfiguration();
        assertEquals(SubStatus.TRY_LATER, validateSigner());

        System.clearProperty(SVAConstants.SYSTEM_PROPERTY_LOCATION);
        // The path takes effect without a reload: with a grace of 2 hours the CRL made an hour ago
        // is fresh, so the result is SUCCESS.
        ValidationFactory.setConfigFilePath(policyFile("endusercertgrace=2\n").getPath());
        assertEquals(SubStatus.SUCCESS, validateSigner());
        ValidationFactory.setConfigFilePath(policyFile("endusercertgrace=1\n").getPath());
        assertEquals(SubStatus.TRY_LATER, validateSigner());
    }

    @Test
    public void configFileStream() throws Exception {
        ValidationFactory.setConfigFile(new ByteArrayInputStream("endusercertgrace=1\n".getBytes("UTF-8")));
        assertEquals(SubStatus.TRY_LATER, validateSigner());
    }

    @Test
    public void configurationMap() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PolicyConfiguration.END_USER_CERT_GRACE, "1");
        ValidationFactory.setConfigurationMap(map);
        assertEquals(SubStatus.TRY_LATER, validateSigner());
    }

    @Test
    public void caKeyLengthCaGraceAndKeyUsageKeys() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // A CA grace of one hour also makes the signer's validation ask to try later.
        map.put(PolicyConfiguration.CA_CERT_GRACE, "1");
        ValidationFactory.setConfigurationMap(map);
        assertEquals(SubStatus.TRY_LATER, validateSigner());

        // the CA certificate has no digitalSignature key usage
        map.clear();
        // The CA certificate is validated as if it were the signer, so the key-usage check applies
        // to it.
        ValidationData caData = new ValidationData(pki.ca.iaik());
        // An unacceptable key usage surfaces as a thrown ValidationException, not as a report
        // status.
        try {
            ValidationFactory.getValidation(ValidationFactory.Validation.X509).validate(caData, new ValidationReport("V"));
            fail("key usage without digitalSignature");
        } catch (ValidationException expected) {
        }
        // The map is changed after setConfigurationMap without a new call, and the next validation
        // sees the change.
        map.put(PolicyConfiguration.ALLOW_ANY_KEY_USAGE, "true");
        ValidationReport report = new ValidationReport("V");
        ValidationFactory.getValidation(ValidationFactory.Validation.X509).validate(caData, report);
        assertEquals(SubStatus.SUCCESS, report.getSubStatus());

        map.clear();
        // Demands 4096-bit RSA CA keys; the test CA's key is shorter, so the BASIC validation of
        // the signer's CAdES signature reports a crypto-constraint failure.
        map.put(PolicyConfiguration.CA_KEY_LENGTH_CONSTRAINTS, "{RSA,4096,2000-01-01}");
        ValidationReport basic = new ValidationReport("V");
        ValidationFactory.getValidation(ValidationFactory.Validation.BASIC).validate(new ValidationData(
                TestPKI.wrapCAdES(pki.signCAdES(pki.signer, "content".getBytes("UTF-8"), false,
                        new TestPKI.CAdESOptions()), null)), basic);
        assertEquals(SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE, basic.getSubStatus());
        // The message names the CA by its subject, O=Test.
        assertTrue(basic.getSpecificResult("Key length constraint").getMessage().contains("O=Test is shorter than 4096"));
    }

    @Test
    public void overrideFilePolicy() throws Exception {
        // Passing "1" as the first constructor argument gives the same TRY_LATER as
        // endusercertgrace=1.
        ConfigurationAdapter.instance().overrideFilePolicy(
                new PolicyConfiguration("1", null, null, null, null, null, null, null));
        assertEquals(SubStatus.TRY_LATER, validateSigner());
    }
}
