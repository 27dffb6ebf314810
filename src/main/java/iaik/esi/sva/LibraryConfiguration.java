package iaik.esi.sva;

import java.io.File;
import java.io.InputStream;

/**
 * Configuration class to handle the configuration parameters needed from a
 * library point of view.
 */
public class LibraryConfiguration extends Configuration
{
  /**
   * Key to define the path to the XML schemas.
   */
  public static String XML_SCHEMA_LOCATION = "xmlschemaloc";

  /**
   * Key to define path to certificate store.
   */
  public static String CERT_ROOT = "certroot";

  /**
   * Key to identify the default trust store to be used for validating certificate paths.
   */
  public static String TRUST_ANCHOR_LOC = "trustanchorloc";

  /**
   * Key to identify an alternative truststore to be used for validating time-stamp tokens (TSTs).
   */
  public static String TST_TRUST_ANCHOR_LOC = "tsttrustanchorloc";

  /**
   * Key to identify alternative DP extension at the certificate.
   */
  public static String ALTERNATIVE_DP = "altdp";

  /**
   * Key to identify a path extension that is necessary for example if a service is started inside a EAR package.
   */
  public static String PATH_PREFIX = "pathprefix";

  /**
   * Key to identify the default path for all other locations in workspace.
   */
  public static String BASE_PATH = "basepath";

  /**
   * Key to identify, if the CertVer module shall use the TSL working directory to store results and to search for trust anchors
   */
  public static String USE_TSL_TRUSTSTORE = "useTslTruststore";

  /**
   * Key to identify, if the CertVer TST module shall use the TSL working directory to search for trust anchors
   */
  public static String TST_USE_SIG_TRUSTSTORE = "tstUseSigTruststore";

  /**
   * Key to identify the uri of the TSL database.
   */
  public static String TSL_DB_URI = "tslDbUri";

  /**
   * This constructor creates the SVA library configuration from the given values.
   *
   * @param xmlSchemaLoc        folder where all XML schemes are stored.
   * @param certRoot            default certificate repository (usually a certstore).
   * @param libraryTrustAnchors default truststore to be used for validating
   *                            certificate paths.
   * @param tstTrustAnchors     alternative trust anchor policy document ,that
   *                            is used for validating time-stamp tokens (TSTs).
   * @param altdp               alternative policy document extension ,that is
   *                            used to adapt the DP extension of a certificate.
   * @param pathPrefix          extension that is necessary for example if a service
   *                            is started inside an EAR package.
   * @param basePath            location to the SVA working directory, "." if <code>null</code>.
   */
  public LibraryConfiguration(String xmlSchemaLoc,
                              String certRoot,
                              String libraryTrustAnchors,
                              String tstTrustAnchors,
                              String altdp,
                              String pathPrefix,
                              String basePath)
  {
    // Starts from an empty parameter map and the built-in indication mapping; no file is read.
    super();
    // These four keys are always stored, even with a null value. isConfigured is therefore true,
    // and getConfigurationParameter returns null for any of them passed as null.
    configurationParameters.put(XML_SCHEMA_LOCATION, xmlSchemaLoc);
    configurationParameters.put(CERT_ROOT, certRoot);
    configurationParameters.put(TRUST_ANCHOR_LOC, libraryTrustAnchors);
    configurationParameters.put(TST_TRUST_ANCHOR_LOC, tstTrustAnchors);

    // Optional keys are stored only when given. Without pathprefix, getLibraryPath returns values
    // with no prefix.
    if (altdp != null)
      configurationParameters.put(ALTERNATIVE_DP, altdp);

    if (pathPrefix != null)
      configurationParameters.put(PATH_PREFIX, pathPrefix);

    // BASE_PATH is always present, and a null basePath becomes ".", the working directory.
    if (basePath == null)
      configurationParameters.put(BASE_PATH, ".");
    else
      configurationParameters.put(BASE_PATH, basePath);
  }

  /**
   * This method initializes a new {@link LibraryConfiguration}
   * from a given properties file.
   *
   * @param configFile the according properties file containing the configuration
   *                   of the SVA Server
   */
  public LibraryConfiguration(File configFile)
  {
    // A null file uses the default lookup order of Configuration. "indicationmapping" and
    // "timestampreports" go into fields rather than into the parameter map.
    super(configFile);
  }

  /**
   * This method initializes a new {@link LibraryConfiguration} from the default
   * SVA configuration file.
   */
  public LibraryConfiguration()
  {
    // Same as passing null to the File constructor: the system property, then CONFIG_FILE, then
    // the classpath resource.
    super((File)null);
  }

  public LibraryConfiguration(InputStream is)
  {
    // Every key is stored as it is, with the mapping and report flag left at their defaults. The
    // stream is not closed here.
    super(is);
  }
}
