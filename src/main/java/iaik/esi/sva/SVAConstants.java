package iaik.esi.sva;

/**
 * Holds configuration key names and the two result enums. CONFIG_FILE and STOP_ON_ERROR are
 * mutable statics shared across the whole JVM. The default ".svaconfig" is a relative path,
 * resolved against the working directory. Each SubStatus except ERROR has a default entry in
 * Configuration's mapping. A new constant needs an entry there, or getMainIndication throws for
 * it. TOTAL_PASSED, TOTAL_FAILED and ERROR in Status are never targets of the default mapping.
 */
public final class SVAConstants
{

  /**
   * Defines the file name of the configuration file.
   */
  public static String CONFIG_FILE = ".svaconfig";

  /**
   * Constant for SHELL mode. This switch is used to define, that the SVA Server is running in a shell mode, used for
   * testing or demo setups.
   */
  public static final String SHELL_MODE = "SHELL";

  /**
   * Constant for CHAIN mode. This switch is used to define, that the SVA Server is running in the operational mode and should
   * only build/validate certificate paths.
   */
  public static final String CHAIN_MODE = "CHAIN";

  /**
   * Name for a certstore subdirectory.
   */
  public static final String CERTSTORE_NAME = "certstore";

  /**
   * Name for the SVA truststore
   */
  public static final String TRUSTSTORE_NAME = "truststore";

  /**
   * If set to <code>true</code>, a parse exception will be returned immediately, instead of running until complete.
   */
  public static boolean STOP_ON_ERROR = true;

  /**
   * The location of the SVAConfiguration can be set by a system property
   */
  public static final String SYSTEM_PROPERTY_LOCATION = "iaik.esi.sva.configuration.location";

  /**
   * This constant defines, if there is an additional 'TimeStampReport' required, besides the standard detail report, if
   * the verification value was Indeterminate and a TimeStampToken is given in the request.
   */
  public static final String TIMESTAMP_REPORT_KEY = "timestampreports";


  /**
   * This is a possibility to provide a non-standard location for the sva configuration file.
   * This method overrides a previous setting.
   *
   * @param configLocation the new location of the configuration file
   */
  public static void overrideConfigFileLocation(String configLocation)
  {
    // Affects only default loads made after this call. A singleton ConfigurationAdapter that
    // already exists keeps its policy until reloadDefaultConfiguration is called. The system
    // property named by SYSTEM_PROPERTY_LOCATION still takes precedence over this value.
    CONFIG_FILE = configLocation;
  }

  /**
   * The sub status values of a verification, each mapped to a {@link iaik.esi.sva.SVAConstants.Status}.
   */
  public enum SubStatus
  {
    /**
     * Constant defining the SUCCESS case of this enumeration. This case is returned, when no error occurred during
     * signature validation process. A signature chain in this case was successfully verified.
     */
    SUCCESS,
    /**
     * Constant defining the case when enough signer information is not found in request / verification value is
     * conclusively missing.
     */
    NO_SIGNING_CERTIFICATE_FOUND,
    /**
     * Constant defining the case when the signature is not found to be in correct syntax.
     */
    FORMAT_FAILURE,
    /**
     * Constant defining the case when checks on the RequestBase fail. Subsequently, without a proof of existence, the
     * failure matters for validation time tAV can be established.
     */
    OUT_OF_BOUNDS_NO_POE,
    /**
     * Constant defining the case when the trust chain can not be correctly constructed as wanted. (and the client then
     * wants a POE).
     */
    NO_CERTIFICATE_CHAIN_FOUND,
    /**
     * Constant defining the case when the request does not contain non-business (signed) data, although the request is
     * a time-mark request (RFC-3161) like structure and WantTimeStampedData is false (according to the signature policy
     * of the signing certificate).
     */
    SIGNED_DATA_NOT_FOUND,
    /**
     * Constant defining the case when there is a hash failure found for the signature.
     */
    HASH_FAILURE,
    /**
     * Constant defining the case when there is a signature cryptography failure.
     */
    SIG_CRYPTO_FAILURE,
    /**
     * Constant defining the case when a cryptography failure is found, and a PoE is requested by the Client.
     */
    CRYPTO_CONSTRAINTS_FAILURE_NO_POE,
    /**
     * Constant defining the case when a cryptography or signature constraints failure is found, and a PoE is not
     * requested by the Client. See also Table A.1.
     */
    CRYPTO_CONSTRAINTS_FAILURE,
    /**
     * Constant defining the case when a signature constraints failure is found: checks if the signature matched the
     * signature profile of the signer. However, we do not allow receivedTime in the signer's signature profile.
     */
    SIG_CONSTRAINTS_FAILURE,
    /**
     * Constant defining the case when the signing certificate is revoked, but a PoE is not requested by the Client.
     * Subsequently, the failure matters for validation time tAV can be established.
     */
    REVOKED_NO_POE,
    /**
     * Constant defining the case when the signing certificate is revoked, and the client wants/needs a PoE.
     */
    REVOKED_CA_NO_POE,
    /**
     * Constant defining the case when the system is not able to determine whether the certificate is invalid /
     * revoked, but the client requested a response time in short term.
     */
    TRY_LATER,
    /**
     * Constant defining the case when the signature has not yet become valid.
     */
    NOT_YET_VALID,
    /**
     * Constant defining the case when there is a problem with the coherence of the timestamps; the degrees of
     * freedom of the system deployers allow this to depend on the system clock times at which the timestamp were
     * applied.
     */
    TIMESTAMP_ORDER_FAILURE,
    /**
     * Constant defining the case when the end user certificate is revoked, but the POE proofs the time when the
     * revoked certificate was used the first time.
     */
    REVOKED,
    /**
     * Constant defining the case when there is no valid timestamp, which covers the signature found in the signature
     * object "SignatureTimeStamp" object, or it is needed but missing.
     */
    EXPIRED,
    /**
     * Constant defining the case, where SVA Server's configuration cannot be resolved properly.
     */
    INVALID_SVA_CONFIGURATION,
    /**
     * While introduction the concept of smart revocation this value came necessary!
     */
    CONTROL_TIME_NOT_SLIDED,
    /**
     * If no correct timestamps were found and as consequence no evidence record was build / arrived.
     */
    NO_VALID_TIMESTAMPS_FOUND,
    /**
     * There are special failures possible, that do not fit into the other fault messages.
     */
    CERTIFICATE_CHAIN_GENERAL_FAILURE,
    /**
     * Constant defining the case when an error or any other subsequent error occurred.
     */
    ERROR
  }

  /**
   * Enum containing constants to define whether a verification was successful or unsuccessful. The constants of this
   * enumeration are also used within the TotalSuccess/TotalFailed counters of database statistics.
   */
  public enum Status
  {
    /**
     * defines that a signature was valid in its full cryptographic respect, which includes the constraints given by
     * the signer's signature profile (e.g. SPDocSpecification or SupportedCryptoSuites)
     */
    SUCCESS,
    /**
     * defines that some procedure decided that enough information is not found in request / conclusive missing
     * verification value.
     */
    INDETERMINATE,
    /**
     * defines that the signature has been processed, and an error or any kind of failure has been found.
     */
    INVALID,
    /**
     * A special constant ,which is not derived from in one of the tested requests. It defines the number of all requests,
     * which were successful
     */
    TOTAL_PASSED,
    /**
     * A special constant ,which is not derived from in one of the tested requests. It defines the number of all requests,
     * which finished faulty
     */
    TOTAL_FAILED,
    /**
     * Special enum constant needed for parsing purposes only
     */
    ERROR,
  }
  
}
