package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Checks freshness of revocation sources.
 *
 */
public final class RevocationFreshnessChecker {

    private RevocationFreshnessChecker() {
    }

    /**
     * Checks freshness of the revocation source.
     *
     * @param revocationSource Revocation source to check
     * @param signerCert signer certificate
     * @param signerControlTime time on which basis we check
     * @param isCACert whether the grace period for CA certificates or for end user certificates is used
     * @return <code>true</code> if freshness is given otherwise <code>false</code>
     */
    public static boolean checkFreshness(RevocationSource revocationSource,
            X509Certificate signerCert, Date signerControlTime,
            boolean isCACert) {
        final String valueKey = isCACert
                ? PolicyConfiguration.CA_CERT_GRACE
                : PolicyConfiguration.END_USER_CERT_GRACE;
        long grace;
        // A null next update means no expiry bound for the source.
        Date nextUpdate = revocationSource.getNextUpdate();
        // Without a configured grace, the grace is the span from the source's time to its next
        // update. For example, 10:00 to 22:00 gives 12 hours.
        if (ConfigurationAdapter.instance().getString(valueKey) == null) {
            if (nextUpdate == null) {
                return false;
            }
            grace = Math.abs(revocationSource.getTime().getTime()
                    - nextUpdate.getTime());
        } else {
            // The configured value is in hours; 24 becomes 86,400,000 ms.
            grace = TimeUnit.HOURS.toMillis(
                    ConfigurationAdapter.instance().getInt(valueKey));
        }
        if (nextUpdate != null && signerControlTime.after(nextUpdate)) {
            return false;
        }
        // The source must be newer than the control time minus the grace. For example, control
        // time 18:00 with 12 hours grace needs a source time after 06:00.
        return revocationSource.getTime().getTime() > Math.abs(
                signerControlTime.getTime() - grace);
    }
}
