/*
 * Validates the signer certificate under CurrentTimeStrategy, SpecificTimeStrategy and
 * DevelopmentTimeStrategy, checking that the validity period and the revocation date are compared
 * with the strategy's time rather than the clock. The strategy is set on the validation object
 * before validate, and one object is reused with a replaced strategy in the revocation test.
 */
package iaik.esi.sva.validation;

import static org.junit.Assert.assertEquals;

import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.util.CurrentTimeStrategy;
import iaik.esi.sva.util.DevelopmentTimeStrategy;
import iaik.esi.sva.util.ITimeStrategy;
import iaik.esi.sva.util.SpecificTimeStrategy;
import iaik.testsupport.TestPKI;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** Certificate validity and revocation are judged at the time strategy's time. */
public class TimeStrategyTest {

    private static TestPKI pki;

    @BeforeClass
    public static void setUp() throws Exception {
        pki = TestPKI.shared();
        pki.configure();
    }

    private static ValidationReport validateSigner(ITimeStrategy strategy) throws Exception {
        // The internal variant skips revocation checking, so only the validity period decides the
        // result.
        ValidationObject validation = ValidationFactory.getValidation(ValidationFactory.InternalValidation.X509_NO_REV_CHECK);
        validation.setTimeStrategy(strategy);
        ValidationReport report = new ValidationReport("Validation");
        validation.validate(new ValidationData(pki.signer.iaik()), report);
        return report;
    }

    @Test
    public void validityAtTheStrategysTime() throws Exception {
        assertEquals(SubStatus.SUCCESS, validateSigner(new CurrentTimeStrategy()).getSubStatus());

        // One day past notAfter, so the certificate is expired at the strategy's time.
        Date afterExpiry = new Date(pki.signer.cert.getNotAfter().getTime() + TestPKI.DAY);
        ValidationReport expired = validateSigner(new SpecificTimeStrategy(afterExpiry));
        assertEquals(SubStatus.OUT_OF_BOUNDS_NO_POE, expired.getSubStatus());
        // The attachment is the bound that was crossed: notAfter on expiry, and notBefore at 318
        // when not yet valid.
        assertEquals(pki.signer.cert.getNotAfter(), expired.getAttachment());

        // 2013-05-12 lies before the test PKI's signer certificate
        ValidationReport notYetValid = validateSigner(new DevelopmentTimeStrategy());
        assertEquals(SubStatus.OUT_OF_BOUNDS_NO_POE, notYetValid.getSubStatus());
        assertEquals(pki.signer.cert.getNotBefore(), notYetValid.getAttachment());
    }

    @Test
    public void revocationAtTheStrategysTime() throws Exception {
        // Revocation ten days ago keeps both probe times, one day before and one day after, in the
        // past, so only their order relative to the revocation differs.
        Date revocation = new Date(System.currentTimeMillis() - 10 * TestPKI.DAY);
        ValidationData data = new ValidationData(pki.signer.iaik());
        data.setSuppliedCRLs(new iaik.x509.X509CRL[] { new iaik.x509.X509CRL(pki.crl(pki.ca, pki.signer, revocation)) });
        ValidationObject validation = ValidationFactory.getValidation(ValidationFactory.Validation.X509);
        // At one day before the revocation the CRL entry does not yet apply, which gives SUCCESS.
        validation.setTimeStrategy(new SpecificTimeStrategy(new Date(revocation.getTime() - TestPKI.DAY)));
        ValidationReport before = new ValidationReport("Validation");
        validation.validate(data, before);
        assertEquals(SubStatus.SUCCESS, before.getSubStatus());

        validation.setTimeStrategy(new SpecificTimeStrategy(new Date(revocation.getTime() + TestPKI.DAY)));
        ValidationReport after = new ValidationReport("Validation");
        ValidationData again = new ValidationData(pki.signer.iaik());
        // The same CRLs go into new data, so the second run differs from the first only in time.
        again.setSuppliedCRLs(data.getSuppliedCRLs());
        validation.validate(again, after);
        assertEquals(SubStatus.REVOKED_NO_POE, after.getSubStatus());
    }
}
