package iaik.esi.sva.policies;

import iaik.esi.sva.validation.constraints.ValidationConstraint;

import java.util.ArrayList;

/**
 * A policy object holds validation constraints used by {@link iaik.esi.sva.validation.ValidationModel}s.
 *
 */
public class Policy {

    /**
     * Set only at construction; there is no setter, so a policy cannot move between model kinds.
     */
    private Type type;
    /**
     * Each policy starts with its own default context, so changing one policy's settings never
     * affects another.
     */
    private X509ValidationContext x509ValidationContext = new X509ValidationContext();

    /** The signature constraints */
    protected ArrayList<ValidationConstraint> signatureConstraints = new ArrayList<ValidationConstraint>();
    /** The cryptographic constraints */
    protected ArrayList<ValidationConstraint> cryptographicConstraints = new ArrayList<ValidationConstraint>();

    /**
     * Returns an X509ValidationContext describing the validation process.
     *
     * @return the X509ValidationContext
     */
    public X509ValidationContext getX509ValidationContext() {
        return x509ValidationContext;
    }

    /**
     * Set the X509ValidationContext to be used.
     *
     * @param x509ValidationContext the X509ValidationContext
     */
    public void setX509ValidationContext(X509ValidationContext x509ValidationContext) {
        // Null is not rejected; the getter then returns null.
        this.x509ValidationContext = x509ValidationContext;
    }

    /**
     * Creates a new Policy object of the given type.
     *
     * @param type the type of this Policy.
     */
    public Policy(Type type) {
        this.type = type;
    }

    /**
     * Returns the type of this Policy
     */
    public Type getType() {
        return type;
    }

    /**
     * A type describing for which {@link iaik.esi.sva.validation.ValidationModel} this Policy object may be used.
     */
    public enum Type {
        /**
         * This Policy can be used for {@link iaik.esi.sva.validation.SignatureValidationModel}s
         * and {@link iaik.esi.sva.validation.CertificateValidationModel}s
         */
        SIG,
        /**
         * This Policy can be used for {@link iaik.esi.sva.validation.TSTValidationModel}s
         */
        TST
    }

    /**
     * Register a {@link ValidationConstraint} as a signature constraint for use with this Policy.
     *
     * @param constraint the signature constraint
     */
    public void registerSignatureConstraint(ValidationConstraint constraint) {
        // Registration order is kept and duplicates are allowed; a constraint added twice is held
        // twice.
        this.signatureConstraints.add(constraint);
    }

    /**
     * Appends to the cryptographic list under the same rules: order kept, duplicates allowed.
     */
    public void registerCryptographicConstraint(ValidationConstraint cryptoConstraint) {
        this.cryptographicConstraints.add(cryptoConstraint);
    }

    /**
     * Returns an {@link ArrayList} of all signature {@link ValidationConstraint}s.
     *
     * @return the signature {@link ValidationConstraint}s.
     */
    public ArrayList<ValidationConstraint> getSignatureConstraints() {
        // Returns the live list, not a copy; changes made through it alter this policy.
        return this.signatureConstraints;
    }

    /**
     * Returns an {@link ArrayList} of all cryptographic {@link ValidationConstraint}s.
     *
     * @return the cryptographic {@link ValidationConstraint}s.
     */
    public ArrayList<ValidationConstraint> getCryptographicConstraints() {
        return this.cryptographicConstraints;
    }
}
