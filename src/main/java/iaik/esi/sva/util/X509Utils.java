package iaik.esi.sva.util;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.policies.X509ValidationContext;
import iaik.esi.sva.validation.ValidationObject;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sets up the PKI module that validates X.509 certificate chains.
 */
public class X509Utils {

    private static final AtomicLong RUNS = new AtomicLong();

    /**
     * Creates the transaction id of one certificate validation run.
     *
     * @param name the name of the run
     * @return a new transaction id
     */
    public static TransactionId initPkiModule(String name) {
        return new TransactionId(name + " #" + RUNS.incrementAndGet());
    }

    /**
     * Creates a PKI module for a validation. Its profile is the given one, else one from the library
     * configuration: the trust store (the time-stamp trust store for a TST policy, where set), the
     * certificate store and the alternative CRL distribution point folder. Revocation checking and the
     * maximum revocation age come from the validation's policy.
     *
     * @param vo the validation object whose policy applies
     * @param profile the caller's PKI profile, or null
     * @return the PKI module
     * @throws PKIException if no library configuration or trust store is found
     */
    public static PKIModule createPkiModule(ValidationObject vo, PKIProfile profile) throws PKIException {
        Policy policy = vo.getPolicy();
        X509ValidationContext context = policy == null || policy.getX509ValidationContext() == null
                ? new X509ValidationContext() : policy.getX509ValidationContext();
        if (profile == null) {
            ConfigurationAdapter config = ConfigurationAdapter.instance();
            if (config.getLibraryConfig() == null) {
                throw new PKIException("No library configuration set");
            }
            String trustStore = null;
            if (policy != null && policy.getType() == Policy.Type.TST) {
                trustStore = config.getLibraryPath(LibraryConfiguration.TST_TRUST_ANCHOR_LOC);
            }
            if (trustStore == null) {
                trustStore = config.getLibraryPath(LibraryConfiguration.TRUST_ANCHOR_LOC);
            }
            if (trustStore == null || !new File(trustStore).isDirectory()) {
                throw new PKIException("Trust store not found: " + trustStore);
            }
            String certStore = config.getLibraryPath(LibraryConfiguration.CERT_ROOT);
            List<X509Certificate> certificates = new ArrayList<X509Certificate>();
            if (certStore != null) {
                readCertificates(new File(certStore), certificates);
            }
            List<X509Certificate> anchors = new ArrayList<X509Certificate>();
            readCertificates(new File(trustStore), anchors);
            profile = new PKIProfile(anchors, certificates,
                    config.getLibraryPath(LibraryConfiguration.ALTERNATIVE_DP));
        }
        return new PKIModule(profile, context.isCheckRevocation(), context.getMaxRevocationAge());
    }

    /**
     * Adds the certificates (DER or PEM) of the files in a folder and its sub-folders; other files are
     * skipped.
     */
    private static void readCertificates(File folder, List<X509Certificate> certificates) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                readCertificates(file, certificates);
                continue;
            }
            try (InputStream in = new FileInputStream(file)) {
                for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                    certificates.add(new X509Certificate(cert.getEncoded()));
                }
            } catch (Exception e) {
                // not a certificate file
            }
        }
    }
}
