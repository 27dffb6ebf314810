/*
 * Checks the signer key against one set of minimum lengths, and the keys of chain entries from
 * index 1 on against a second set for CAs. Each restriction applies from its inception date when
 * compared with the check time from the base class. Each failure records that date, so the
 * earliest one wins. checkKey reports per certificate whether it failed, which the time-stamp
 * subclass uses to drop entries.
 */
package iaik.esi.sva.validation.constraints.cryptographic;

import iaik.ades.AdESSignature;
import iaik.esi.sva.util.KeyLengthMetadata;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.constraints.ValidationConstraint;
import iaik.x509.X509Certificate;

import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fails for a signer key, or a CA key of the certificate chain, that is shorter than the minimum
 * key length in force at the check time.
 */
public class KeyLengthConstraint extends ValidationConstraint {

    /** Key algorithm names (e.g. "RSA") and their minimum lengths with the dates they apply from. */
    protected final Map<String, KeyLengthMetadata> keyLengths = new HashMap<String, KeyLengthMetadata>();
    /**
     * CA restrictions, applied only to chain entries after the first.
     */
    private final Map<String, KeyLengthMetadata> caKeyLengths = new HashMap<String, KeyLengthMetadata>();

    public KeyLengthConstraint(ValidationObject validationObject) {
        this(validationObject, "Key length constraint");
    }

    protected KeyLengthConstraint(ValidationObject validationObject, String name) {
        super(validationObject, name);
    }

    public void addKeyLengthRestrictions(Map<String, KeyLengthMetadata> restrictions) {
        keyLengths.putAll(restrictions);
    }

    public void addCAKeyLengthRestrictions(Map<String, KeyLengthMetadata> restrictions) {
        caKeyLengths.putAll(restrictions);
    }

    @Override
    public boolean validate(ValidationData data, ValidationReport report, AdESSignature signature) {
        reset("Key lengths accepted.");
        Date checkTime = getCheckTime(data, signature);
        // The signer certificate held by the validation data is preferred; the signature's own is
        // the fallback.
        X509Certificate signerCert = data.getSignerCert() != null ? data.getSignerCert()
                : signature.getSignerCertificate();
        checkKey(signerCert, keyLengths, checkTime);
        List<X509Certificate> chain = data.getChain();
        if (chain != null) {
            // Index 0 is skipped here; only later chain entries are checked against the CA
            // restrictions.
            for (int i = 1; i < chain.size(); i++) {
                checkKey(chain.get(i), caKeyLengths, checkTime);
            }
        }
        return getRestrictionTime() == null;
    }

    /**
     * Records a failure where the certificate's key is shorter than its restriction in force.
     *
     * @return <code>true</code> on such a failure
     */
    protected boolean checkKey(X509Certificate certificate, Map<String, KeyLengthMetadata> restrictions,
            Date checkTime) {
        boolean failed = false;
        // A missing certificate counts as no failure.
        if (certificate == null) {
            return failed;
        }
        PublicKey key = certificate.getPublicKey();
        for (Map.Entry<String, KeyLengthMetadata> restriction : restrictions.entrySet()) {
            KeyLengthMetadata metadata = restriction.getValue();
            // The restriction name matches the key algorithm ignoring case. For example, a
            // 2048-bit RSA key with {RSA,4096,2020-01-01} and a check time after that date fails
            // with restriction time 2020-01-01, while a check time in 2019 passes.
            if (restriction.getKey().equalsIgnoreCase(key.getAlgorithm())
                    && !checkTime.before(metadata.getInceptionDate())
                    && keyLength(key) < metadata.getMinKeylength()) {
                fail(metadata.getInceptionDate(), key.getAlgorithm() + " key of "
                        + certificate.getSubjectDN() + " is shorter than " + metadata.getMinKeylength()
                        + " bits");
                failed = true;
            }
        }
        return failed;
    }

    /**
     * Bit length of the RSA modulus, the EC field size or the DSA prime p.
     */
    private static int keyLength(PublicKey key) {
        if (key instanceof RSAPublicKey) {
            return ((RSAPublicKey) key).getModulus().bitLength();
        }
        if (key instanceof ECPublicKey) {
            return ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
        }
        if (key instanceof DSAPublicKey) {
            return ((DSAPublicKey) key).getParams().getP().bitLength();
        }
        // Other key types get the largest int, so no minimum ever fails them.
        return Integer.MAX_VALUE;
    }
}
