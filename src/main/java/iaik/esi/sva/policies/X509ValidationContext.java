package iaik.esi.sva.policies;

/**
 * This is a holding class for properties influencing the validation process of signatures using X.509 certificates.
 *
 */
public class X509ValidationContext {

    /**
     * Defaults: no archiving, no revocation age limit, and revocation checking on.
     */
    private boolean archiveSignature = false;
    /**
     * In seconds; zero disables the age check. Negative values are stored as given.
     */
    private int maxRevocationAge = 0;
    private boolean checkRevocation = true;

    /**
     * Set the flag indicating whether the signature will be archived. This will amongst others result in trusting
     * CRLs and OCSPResponses even when they are no longer valid, provided all other conditions are met.<br/>
     * Default <code>false</code>.
     *
     * @param archiveSignature the flag indicating whether the signature will be archived.
     */
    public void setArchiveSignature(boolean archiveSignature) {
        // Only a flag; it takes effect where the validation reads it, together with the other
        // conditions.
        this.archiveSignature = archiveSignature;
    }

    /**
     * Returns the flag whether the validated signature will be archived.
     *
     * @return the flag whether the validated signature will be archived.
     * @see X509ValidationContext#setArchiveSignature(boolean)
     */
    public boolean isArchiveSignature() {
        return archiveSignature;
    }

    /**
     * Returns the maximal validity period of revocation objects in seconds.
     *
     * @return the maximal validity period of revocation objects.
     */
    public int getMaxRevocationAge() {
        return this.maxRevocationAge;
    }

    /**
     * Set the maximal validity period of revocation objects in seconds.
     * The default value is <tt>0</tt> seconds, which means no validity period will be checked.
     *
     * @param seconds the number of seconds
     */
    public void setMaxRevocationAge(int seconds) {
        // There is no range check. For example, 86400 limits revocation objects to one day.
        this.maxRevocationAge = seconds;
    }

    /**
     * Returns the flag indicating whether this validation <tt>X.509</tt> certificate and revocation will be done
     * or just advanced signature validation.
     *
     * @return whether revocation checking was requested
     * @see X509ValidationContext#setCheckRevocation(boolean)
     */
    public boolean isCheckRevocation() {
        return this.checkRevocation;
    }

    /**
     * Sets the flag, indicating whether this validation will use with <tt>X.509</tt> certificate and revocation or just
     * advanced signature validation.
     *
     * @param checkRevocation flag, indicating whether to check revocation
     */
    public void setCheckRevocation(boolean checkRevocation) {
        // False leaves only the advanced signature validation, without certificate and revocation
        // checks.
        this.checkRevocation = checkRevocation;
    }
}
