package iaik.esi.sva;

/**
 * This class holds the SVA policy configuration parameters.
 *
 */
public class PolicyConfiguration extends Configuration
{
  /**
   * Defines the grace period for which end user certificates are accepted
   * although they have expired.
   */
  public static String END_USER_CERT_GRACE = "endusercertgrace";

  /**
   * Defines the grace period for which CA certificates are accepted
   * although they have expired.
   */
  public static String CA_CERT_GRACE = "cacertgrace";

  /**
   * Defines the delay between the signature verification time and the time,
   * when the timestamp is assigned.
   */
  public static String TIME_STAMP_DELAY = "timestampdelay";

  /**
   * Defines the hash algorithm constraints of the server.
   */
  public static String FORBIDDEN_HASH_ALGS = "hashconstraint";

  /**
   * Defines the minimum required key length for signatures.
   */
  public static String KEY_LENGTH_CONSTRAINTS = "keylenconstraint";

  /**
   * Defines the minimum required key length for CAs, e.g. in the certificate path.
   */
  public static String CA_KEY_LENGTH_CONSTRAINTS = "cakeylenconstraint";

  /**
   * Defines the minimum required key length for TSA signatures, e.g. in the certificate path.
   */
  public static String TST_KEY_LENGTH_CONSTRAINTS = "tstkeylenconstraint";

  /**
   * Defines the maximum accepted age of revocation values.
   */
  public static String MAX_REVOCATION_AGE = "maxrevocationage";

  /**
   * defines if the VA for an incoming verification request shall be performed
   * regardless whether the user or CA certificate allow for it.
   */
  public static String ALLOW_ANY_KEY_USAGE = "allowanykeyusage";

  /**
   * defines the accepted time tolerance for the gap between timestamp
   * coherence and signature time [milliseconds].
   */
  public static String TST_COHERENCE_TOLERANCE = "tstcoherencetolerance";

  /**
   * Key to define the X509 chaining model.
   */
  public static final String X509_CHAINING_MODEL = "chainingmodel";

  /**
   * Key to define the mapping between SubIndications and MainIndications.
   */
  public static final String INDICATION_MAPPING_PROPERTY = "indicationmapping";

  /**
   * Standard constructor for the server mode. Only parameters that are not <code>null</code> are set.
   *
   * @param userCertGrace          grace period for user certificates
   * @param caCertGrace            grace period for CA certificates
   * @param timeStampDelay         allowed delay between the signature verification
   *                               time and the timestamp assignment
   * @param forbiddenHashAlgs      hash algorithm constraints
   * @param keyLengthConstraints   minimum required key length for signatures
   * @param tstKeyLengthConstraints minimum required key length for TST signatures
   * @param allowAnyKeyUsage       whether any key usage is allowed
   * @param tstCoherenceTolerance  accepted time tolerance for the gap between
   *                               timestamp coherence and signature time [milliseconds]
   */
  public PolicyConfiguration(String userCertGrace, String caCertGrace,
                             String timeStampDelay, String forbiddenHashAlgs, String keyLengthConstraints,
                             String tstKeyLengthConstraints, String allowAnyKeyUsage, String tstCoherenceTolerance)
  {
    // Starts from an empty parameter map and the built-in indication mapping. No file is read.
    // CA_KEY_LENGTH_CONSTRAINTS, MAX_REVOCATION_AGE and X509_CHAINING_MODEL are never set by this
    // constructor. They can only be added with overrideConfigurationParameter. An
    // "indicationmapping" value added that way is a plain parameter and does not change the
    // mapping.
    super();
    // A null argument leaves its key absent, so ConfigurationAdapter.getInt returns 0 and
    // getBoolean returns false for it. Values are stored as strings without parsing. A malformed
    // number only fails later, when getInt parses it.
    if (userCertGrace != null)
      configurationParameters.put(END_USER_CERT_GRACE, userCertGrace);

    if (caCertGrace != null)
      configurationParameters.put(CA_CERT_GRACE, caCertGrace);

    if (timeStampDelay != null)
      configurationParameters.put(TIME_STAMP_DELAY, timeStampDelay);

    if (forbiddenHashAlgs != null)
      configurationParameters.put(FORBIDDEN_HASH_ALGS, forbiddenHashAlgs);

    if (keyLengthConstraints != null)
      configurationParameters.put(KEY_LENGTH_CONSTRAINTS, keyLengthConstraints);

    if (tstKeyLengthConstraints != null)
      configurationParameters.put(TST_KEY_LENGTH_CONSTRAINTS, tstKeyLengthConstraints);

    if (allowAnyKeyUsage != null)
      configurationParameters.put(ALLOW_ANY_KEY_USAGE, allowAnyKeyUsage);

    if (tstCoherenceTolerance != null)
      configurationParameters.put(TST_COHERENCE_TOLERANCE, tstCoherenceTolerance);
  }
}
