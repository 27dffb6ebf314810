package iaik.esi.sva;

import java.io.File;
import java.io.InputStream;

/**
 * This class acts as a manager class for the configuration of the SVA Server.
 * Every time a parameter is needed this adapter has to be called for it and the
 * needed parameter is returned. This Object is a singleton.
 *
 */
public class ConfigurationAdapter
{
  /**
   * Runs once when the class is initialised, before the first instance() call, and prints the
   * notice to standard error.
   */
  static
  {
    String[] licenseText = new String[]{
      "*****************************************************************************",
      "***                                                                       ***",
      "***               Welcome to the IAIK SigVal Library                      ***",
      "***                                                                       ***",
      "*** This version of IAIK SigVal and all included IAIK basic crypto        ***",
      "*** libraries is licensed for use within the MOA SP/SS and MOA ID context ***",
      "*** only. Any other use  of these  libraries is prohibited.  For details  ***",
      "*** please see http://www.vendor.example/sales/licences/.                 ***",
      "***                                                                       ***",
      "*****************************************************************************",
      ""
    };

    for (int i = 0; i < licenseText.length; i++)
    {
      System.err.println(licenseText[i]);
    }
  }

  /**
   * policyConfig is read from the default file when the singleton is built. libraryConfig stays
   * null until setLibraryConfig is called.
   */
  private Configuration policyConfig = null;
  private LibraryConfiguration libraryConfig = null;
  private static ConfigurationAdapter adapter = null;

  /**
   * Private standard constructor for the singleton pattern.
   * Loads the default configuration file.
   */
  private ConfigurationAdapter()
  {
    //Reading the standard configuration
    policyConfig = new Configuration((File)null);
    
  }

  /**
   * Instance method for the singleton pattern. If no object of this class
   * has been loaded before, a new Adapter is created.
   *
   * @return the object
   */
  public static ConfigurationAdapter instance()
  {
    // The singleton is created lazily on the first call. That first call reads the default
    // configuration file.
    if (adapter == null)
      adapter = new ConfigurationAdapter();
    
    return adapter;
  }

  /**
   * Set a new library configuration for the current library instance.
   *
   * @param libraryConfiguration the new library configuration
   */
  public void setLibraryConfig(LibraryConfiguration libraryConfiguration)
  {
    this.libraryConfig = libraryConfiguration;
   
  }
  
  /**
   * Get the library configuration for the current library instance.
   *
   * @return the library configuration
   */
  public LibraryConfiguration getLibraryConfig()
  {
    return this.libraryConfig;
  }

  /**
   * In case of any non-standard policy configuration is needed (e.g. in a web service
   * context) the standard configuration can be overridden with a given {@link PolicyConfiguration}.
   *
   * @param policyConfiguration the specific configuration for the SVA server.
   */
  public void overrideFilePolicy(PolicyConfiguration policyConfiguration)
  {
    // Replaces the whole policy, so values from the default file are no longer visible.
    // reloadDefaultConfiguration brings them back.
    this.policyConfig = policyConfiguration;
   
  }

  /**
   * In case of any non-standard policy configuration is needed (e.g. in a web service
   * context) the standard configuration can be overridden with a configuration read from a stream.
   *
   * @param policyConfigStream the {@link java.io.InputStream} containing the configuration for the SVA Server.
   *                           Format: List of key=value pairs separated by newlines.
   */
  public void overrideFilePolicy(InputStream policyConfigStream)
  {
    // The stream is loaded through the InputStream constructor, which stores "indicationmapping"
    // as a plain parameter. That key does not change the indication mapping here.
    this.policyConfig = new Configuration(policyConfigStream);
   
  }

  
  /**
   * A method aggregating the configuration values for common objects like {@link String}s.
   *
   * @param key The key defining the parameter
   */
  public String getString(String key)
  {
    return policyConfig.getConfigurationParameter(key);
  }

  /**
   * setLibraryConfig must have been called first, since libraryConfig starts as null.
   */
  public String getLibraryString(String key)
  {
    return this.libraryConfig.getConfigurationParameter(key);
  }

  /**
   * A method aggregating the configuration values for common objects like
   * {@link java.io.File}s. If a 'pathprefix' is configured, it is prepended to the value,
   * which is used in a more complex environment to specify an absolute path to the location.
   *
   * @param key The key defining the parameter
   */
  public String getPath(String key)
  {
    // The prefix comes from the policy configuration here, while getLibraryPath reads it from the
    // library configuration. Example: pathprefix "/opt/sva" and a value of "certs" give
    // "/opt/sva/certs". The separator is always "/", so a prefix that ends in "/" produces "//".
    String pathPrefix = policyConfig.getConfigurationParameter(
      LibraryConfiguration.PATH_PREFIX);

    // If either the prefix or the value is missing, the raw value is returned without a prefix,
    // possibly null.
    if ((pathPrefix == null) || (policyConfig.getConfigurationParameter(key) == null))
    {
      return policyConfig.getConfigurationParameter(key);
    }
    return pathPrefix + "/" + policyConfig.getConfigurationParameter(key);
  }

  /**
   * A method aggregating the configuration values for common objects like
   * {@link java.io.File}s. If a 'pathprefix' is configured, it is prepended to the value,
   * which is used in a more complex environment to specify an absolute path to the location.
   *
   * @param key The key defining the parameter
   */
  public String getLibraryPath(String key)
  {
    String pathPrefix = libraryConfig.getConfigurationParameter(LibraryConfiguration.PATH_PREFIX);

    if ((pathPrefix == null) || (libraryConfig.getConfigurationParameter(key) == null))
      return libraryConfig.getConfigurationParameter(key);
    else
      return pathPrefix + "/" + libraryConfig.getConfigurationParameter(key);
  }

  /**
   * A method aggregating the configuration values for common objects like
   * {@link Integer}s.
   *
   * @param key The key defining the parameter
   */
  public int getInt(String key)
  {
    // An absent key gives 0. A value like "30" gives 30, and a non-numeric value throws
    // NumberFormatException.
    if (policyConfig.getConfigurationParameter(key) == null)
      return 0;

    return Integer.parseInt(policyConfig.getConfigurationParameter(key));
  }

  /**
   * A method aggregating the configuration values for common objects like
   * {@link Boolean}s.
   *
   * @param key The key defining the parameter
   */
  public boolean getBoolean(String key)
  {
    // An absent key gives false. Only "true" in any case gives true, so "yes" or "1" give false.
    if (policyConfig.getConfigurationParameter(key) == null)
      return false;

    return Boolean.parseBoolean(policyConfig.getConfigurationParameter(key));
  }

  /**
   * A method aggregating the configuration values for common objects like
   * {@link Boolean}s.
   *
   * @param key The key defining the parameter
   */
  public boolean getLibraryBoolean(String key)
  {
    // An absent key gives false, and only "true" in any case gives true. libraryConfig must be set
    // before this is called.
    if (libraryConfig.getConfigurationParameter(key) == null)
      return false;

    return Boolean.parseBoolean(libraryConfig.getConfigurationParameter(key));
  }

    /**
   * A method aggregating the configuration values for common objects like
   * {@link Integer}s.
   *
   * @param key The key defining the parameter
   */
  public int getLibraryInt(String key)
  {
    if (libraryConfig.getConfigurationParameter(key) == null)
      return 0;

    return Integer.parseInt(libraryConfig.getConfigurationParameter(key));
  }

  /**
   * This method loads the default configuration into the configuration
   * object for the SVA server {@link ConfigurationAdapter#policyConfig}.
   */
  public void reloadDefaultConfiguration()
  {
    // Discards any override and rereads the file in the lookup order of Configuration. The
    // indication mapping and report flag return to the values loaded from that file.
    policyConfig = new Configuration((File)null);
  }

    /**
   * With this method it is possible to look up, if the configuration adapter has set any values.
   * Returns <code>false</code> in case libraryConfig is <code>null</code>.
   *
   * @return <code>true</code>, if any configuration values are set, otherwise returns <code>false</code>
   */
  public boolean isConfigured()
  {
    // Only the library configuration is checked. The policy configuration has no effect on the
    // result.
    if (libraryConfig == null)
      return false;
    
    return this.libraryConfig.isConfigured();
  }

  /**
   * @return the current SVA configuration.
   */
  public Configuration getConfig()
  {
    return this.policyConfig;
  }
}
