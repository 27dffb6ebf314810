package iaik.esi.sva;

import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.util.ConfigurationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * The class <code>Configuration</code> represents the policy for an
 * SVA server.
 */
public class Configuration
{
  /**
   * The map, that contains all the needed key-value-pairs for the SVA Policy.
   * Standard values are taken from the configuration file, but can be set manually. If no file is found, the
   * standard configuration resource "iaik/sva.config" is used.
   */
  protected Map<String, String> configurationParameters;

  /**
   * Default mapping from each sub indication to its main indication. The File constructor can
   * change entries when the configuration has an "indicationmapping" key. The double-brace form
   * makes this an anonymous HashMap subclass, built anew for every Configuration. SubStatus.ERROR
   * gets no entry here, so getMainIndication(ERROR) throws unless a configured mapping adds it.
   */
  private Map<SubStatus, Status> mainIndicationMapping = new HashMap<SubStatus, Status>()
  {
    {
      put(SubStatus.REVOKED, Status.INVALID);
      put(SubStatus.HASH_FAILURE, Status.INVALID);
      put(SubStatus.SIG_CRYPTO_FAILURE, Status.INVALID);
      put(SubStatus.SIG_CONSTRAINTS_FAILURE, Status.INVALID);
      put(SubStatus.CRYPTO_CONSTRAINTS_FAILURE, Status.INVALID);
      put(SubStatus.EXPIRED, Status.INVALID);
      put(SubStatus.NOT_YET_VALID, Status.INVALID);
      put(SubStatus.FORMAT_FAILURE, Status.INVALID);
      put(SubStatus.TIMESTAMP_ORDER_FAILURE, Status.INVALID);
      put(SubStatus.NO_SIGNING_CERTIFICATE_FOUND, Status.INDETERMINATE);
      put(SubStatus.NO_CERTIFICATE_CHAIN_FOUND, Status.INDETERMINATE);
      put(SubStatus.REVOKED_NO_POE, Status.INDETERMINATE);
      put(SubStatus.REVOKED_CA_NO_POE, Status.INDETERMINATE);
      put(SubStatus.OUT_OF_BOUNDS_NO_POE, Status.INDETERMINATE);
      put(SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE, Status.INDETERMINATE);
      put(SubStatus.TRY_LATER, Status.INDETERMINATE);
      put(SubStatus.SIGNED_DATA_NOT_FOUND, Status.INDETERMINATE);
      put(SubStatus.SUCCESS, Status.SUCCESS);
      // A result with no valid timestamps still counts as SUCCESS at the main level, not
      // INDETERMINATE.
      put(SubStatus.NO_VALID_TIMESTAMPS_FOUND, Status.SUCCESS);
      put(SubStatus.CONTROL_TIME_NOT_SLIDED, Status.INVALID);
      put(SubStatus.INVALID_SVA_CONFIGURATION, Status.INDETERMINATE);
      put(SubStatus.CERTIFICATE_CHAIN_GENERAL_FAILURE, Status.INDETERMINATE);
    }
  };

  /**
   * Stays true unless the File constructor reads "timestampreports" with the value "false" in any
   * case. The InputStream constructor never changes it.
   */
  private boolean timeStampReportRequired = true;

  /**
   * Standard constructor
   */
  public Configuration()
  {
    configurationParameters = new HashMap<String, String>();
  }

  /**
   * Lookup order: the explicit file, then the path in the system property, then CONFIG_FILE
   * relative to the working directory, then the classpath resource "iaik/sva.config" (also from
   * inside a jar). An explicit file that does not exist throws here and never falls back to the
   * defaults.
   */
  private InputStream openConfigStream(File configFile) throws IOException
  {
    if (configFile != null)
    {
      if (configFile.exists())
        return new FileInputStream(configFile);

      throw new FileNotFoundException("SVA configuration file " + configFile.getAbsolutePath() + " not found!");
    }

    // Apparently we have to find default config:
    String configFileLocation = System.getProperty(SVAConstants.SYSTEM_PROPERTY_LOCATION);
    // The system property wins over CONFIG_FILE, which overrideConfigFileLocation may have
    // changed.
    if (configFileLocation == null)
      configFileLocation = SVAConstants.CONFIG_FILE;

    File file = new File(configFileLocation);
    if (file.exists())
      return new FileInputStream(file);

    URL url = getClass().getClassLoader().getResource("iaik/sva.config");
    if (url == null)
      throw new FileNotFoundException("SVA configuration resource iaik/sva.config not found!");
    return url.openStream();
  }

  /**
   * This constructor initializes a new {@link Configuration} from a given {@link File}.
   *
   * @param configFile a file, containing the configuration or <code>null</code>, to load config file from default
   *                   location.
   */
  public Configuration(File configFile)
  {
    // Two keys are taken out into their own fields: "indicationmapping" and "timestampreports".
    // They are not stored in configurationParameters, so getConfigurationParameter returns null
    // for them.
    configurationParameters = new HashMap<String, String>();
    Properties prop = new Properties();
    try (InputStream is = openConfigStream(configFile))
    {
      prop.load(is);
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("SVA configuration cannot be loaded: " + e.getMessage(), e);
    }
    // Every loaded key and value is printed to standard output, including the two taken into
    // fields.
    System.out.println("Loading properties file: ");
    for (Iterator<Object> iterator = prop.keySet().iterator(); iterator.hasNext();)
    {
      String key = (String)iterator.next();
      if (key.equals("indicationmapping"))
      {
        ConfigurationUtil.parseSubMainIndicationMapping(mainIndicationMapping, prop.getProperty(key));
      }
      else if (key.equals(SVAConstants.TIMESTAMP_REPORT_KEY))
      {
        // Any value other than "false" keeps reports required. For example, "no" or "0" both leave
        // the flag true.
        timeStampReportRequired = !prop.getProperty(key).equalsIgnoreCase("false");
      }
      else
      {
        configurationParameters.put(key, prop.getProperty(key));
      }
      System.out.println(key + "=" + prop.getProperty(key));
    }
  }

  /**
   * This method gathers the according MainIndication for a given SubIndication. The mapping is read from a given
   * configuration file or as default initialized with the built-in values.
   *
   * @param subIndication the specified SubIndication
   * @return the mapped MainIndication
   */
  public Status getMainIndication(SubStatus subIndication)
  {
    // A missing key makes this throw IllegalArgumentException, so callers never get a null Status.
    if (!mainIndicationMapping.containsKey(subIndication))
    {
      throw new IllegalArgumentException("No such sub indication! " + subIndication);
    }

    return mainIndicationMapping.get(subIndication);
  }

  /**
   * This method returns if a timestamp report is required or optional. The value is read from a given
   * configuration file or as default set to 'true'.
   *
   * @return whether a timestamp report is required
   */
  public boolean isTimeStampReportRequired()
  {
    return timeStampReportRequired;
  }

  /**
   * This constructor initializes a configuration object with
   * values taken from the specified input stream.
   *
   * @param is containing the configuration
   */
  public Configuration(InputStream is)
  {
    // Unlike the File constructor, this stores every key as it is, "indicationmapping" and
    // "timestampreports" included. The mapping and the report flag therefore keep their defaults.
    // The stream stays open, and the caller still owns it.
    configurationParameters = new HashMap<String, String>();
    Properties prop = new Properties();

    try
    {
      prop.load(is);
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("SVA configuration cannot be loaded: " + e.getMessage(), e);
    }
    for (Iterator<Object> iterator = prop.keySet().iterator(); iterator.hasNext();)
    {
      String key = (String)iterator.next();
      configurationParameters.put(key, prop.getProperty(key));
    }
  }


  /**
   * Return the string value of a configuration parameter.
   *
   * @param key the key defining the parameter
   * @return the string value of the parameter, if a parameter is specified for <code>key</code>
   *         otherwise <code>null</code>.
   */
  public String getConfigurationParameter(String key)
  {
    // Returns null both for an absent key and for a key stored with a null value.
    // LibraryConfiguration can store null values.
    if (!configurationParameters.containsKey(key))
      return null;
    return configurationParameters.get(key);
  }

  /**
   * Override configuration values read from system default configuration.
   *
   * @param key   the key of the configuration value which shall be overridden
   * @param value the new value of the configuration parameter
   * @return the value of the parameter before changing it
   */
  public String overrideConfigurationParameter(String key, String value)
  {
    // Returns the previous value, or null if the key was absent.
    String backup = configurationParameters.get(key);
    configurationParameters.remove(key);
    configurationParameters.put(key, value);
    return backup;
  }

  /**
   * Method is used for determining if the configuration is already configured.
   * If there are some parameters set, true is returned else false.
   *
   * @return false, if no parameters are set yet -> no configuration values are set,
   *         true, if there are configuration parameters set
   */
  public boolean isConfigured()
  {
    // Counts keys, not non-null values. A LibraryConfiguration built from arguments always counts
    // as configured, since BASE_PATH is always set.
    return configurationParameters.size() > 0;
  }

  /**
   * Set a new configuration Map
   *
   * @param configurationParameters the new configuration Map
   */
  public void setConfigurationMap(Map<String, String> configurationParameters)
  {
    // The map is kept by reference, not copied. Later changes by the caller show up here. Passing
    // null makes every later lookup throw NullPointerException.
    this.configurationParameters = configurationParameters;
  }
  
  /**
   * Return the configuration Map.
   *
   * @return the configuration Map
   */
  public Map<String, String> getConfigurationMap()
  {
    // Returns the live map, so changes made through it alter this configuration.
    return this.configurationParameters;
  }
}
