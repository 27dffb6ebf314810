package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.policies.X509ValidationContext;

import java.io.InputStream;
import java.util.Map;

/**
 * Builds validation objects by type and forwards configuration changes to the ConfigurationAdapter
 * singleton.
 */
public class ValidationFactory {

    public static enum InternalValidation {
        BASIC, TST, ADEST, LONG_TERM, X509, X509_NO_REV_CHECK;
    }

    public static enum Validation {
        BASIC, ADEST, LONG_TERM, X509;
    }

    // Map a public validation type to its internal counterpart
    private static InternalValidation toInternalValidation(Validation validation) {
        // Maps by constant name, so every Validation constant needs an InternalValidation constant
        // of the same name; otherwise valueOf throws IllegalArgumentException, and a null type
        // throws NullPointerException.
        return InternalValidation.valueOf(validation.toString());
    }

    /**
     * Override the location of the configuration policy.xml file. Use this when
     * you installed the Validation module into your Application.
     * 
     * Each time you override the location, the configuration refreshes and
     * reloads the new one file.
     * 
     * @param url
     *            full path where to store policy.xml
     */
    public static void setConfigFilePath(final String url) {
        // The location must be overridden before the reload below, so the reload reads the new
        // file.
        SVAConstants.overrideConfigFileLocation(url);
        ConfigurationAdapter.instance().reloadDefaultConfiguration();
    }

    /**
     * Set a new FilePolicy.
     * 
     * Each time you override the configuration file, the new one is loaded.
     * 
     * @param config
     *            the file to override the configuration with.
     */
    public static void setConfigFile(final InputStream config) {
        ConfigurationAdapter.instance().overrideFilePolicy(config);
    }

    /**
     * Set a new Configuration Map instance.
     * 
     * @param map
     */
    public static void setConfigurationMap(final Map<String, String> map) {
        ConfigurationAdapter.instance().getConfig().setConfigurationMap(map);
    }

    /**
     * Sets the library configuration object
     * 
     * @param configuration
     */
    public static void setLibraryConfiguration(LibraryConfiguration configuration) {
        ConfigurationAdapter.instance().setLibraryConfig(configuration);
    }

    /**
     * Returns the library configuration object
     * 
     * @return LibraryConfiguration
     */
    public static LibraryConfiguration getLibraryConfiguration() {
        return ConfigurationAdapter.instance().getLibraryConfig();
    }

    /**
     * Returns the configuration map
     * 
     * @return the configuration map
     */
    public static Map<String, String> getConfigurationMap() {
        return ConfigurationAdapter.instance().getConfig().getConfigurationMap();
    }

    /**
     * This method creates a new instance of a requested validation.
     * 
     * @param type
     *            The identifier for the validation
     * @return the instance or null
     */
    public static ValidationObject getValidation(final Validation type) {
        return getValidation(toInternalValidation(type));
    }

    /**
     * This overload also reaches TST and X509_NO_REV_CHECK, which the public Validation enum does
     * not offer.
     */
    public static ValidationObject getValidation(final InternalValidation type) {
        return getValidation(type, false);
    }

    /**
     * Every call builds a new Policy, so returned objects never share one. A null type throws
     * NullPointerException at the switch, and an InternalValidation constant without a case
     * returns null.
     */
    public static ValidationObject getValidation(final InternalValidation type, final boolean useObj) {
        Policy policy = null;
        ValidationObject validation = null;
        switch (type) {
        case BASIC:
            policy = new Policy(Policy.Type.SIG);
            validation = new BasicValidation(policy);
            break;
        case TST:
            policy = new Policy(Policy.Type.TST);
            validation = new TSTValidation(policy);
            break;
        case ADEST:
            policy = new Policy(Policy.Type.SIG);
            validation = new SignatureWithTimeValidation(policy);
            break;
        case LONG_TERM:
            policy = new Policy(Policy.Type.SIG);
            validation = new LongTermValidation(policy);
            break;
        case X509:
            policy = new Policy(Policy.Type.SIG);
            // X509CertValidation takes no policy in its constructor, so the context is set on the
            // policy first and the policy is then attached with setPolicy.
            validation = new X509CertValidation();
            policy.setX509ValidationContext(new X509ValidationContext());
            validation.setPolicy(policy);
            break;
        case X509_NO_REV_CHECK:
            policy = new Policy(Policy.Type.SIG);
            validation = new X509CertValidation();
            policy.setX509ValidationContext(new X509ValidationContext());
            // Revocation checking is switched off only for this type.
            policy.getX509ValidationContext().setCheckRevocation(false);
            validation.setPolicy(policy);
            break;
        default:
            break;
        }
        return validation;
    }

}
