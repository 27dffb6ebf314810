package iaik.esi.sva.util;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.constraints.cryptographic.HashingAlgorithmConstraint;
import iaik.esi.sva.validation.constraints.cryptographic.KeyLengthConstraint;
import iaik.esi.sva.validation.constraints.cryptographic.TSTHashingAlgorithmConstraint;
import iaik.esi.sva.validation.constraints.cryptographic.TSTKeyLengthConstraint;

/**
 * This is a utility class for some {@link iaik.esi.sva.validation.constraints.ValidationConstraint} related
 * functions.
 *
 */
public class ConstraintUtil {

    /**
     * Loads the defined forbidden hash algorithms from the configuration and creates a
     * {@link HashingAlgorithmConstraint} containing these restrictions.
     *
     * @param vo the {@link iaik.esi.sva.validation.SignatureValidationObject} this constraint will be used for
     * @return a {@link HashingAlgorithmConstraint} using the forbidden hash algorithms from the configuration
     */
    public static HashingAlgorithmConstraint loadHashAlgConstraints(ValidationObject vo) {
        // The configuration is read on every call, so a changed setting applies to the next
        // constraint built.
        HashingAlgorithmConstraint hc = new HashingAlgorithmConstraint(vo);
        hc.addOutdatedAlgorithms(ConfigurationUtil.parseForbiddenHashAlgs(
                ConfigurationAdapter.instance().getString(PolicyConfiguration.FORBIDDEN_HASH_ALGS)));
        return hc;
    }

    /**
     * Loads the defined forbidden hash algorithms for <tt>TimestampTokens</tt> from the configuration and creates
     * a {@link TSTHashingAlgorithmConstraint} containing these restrictions.
     *
     * @param vo the {@link iaik.esi.sva.validation.TSTValidationObject} this constraint will be used for
     * @return a {@link TSTHashingAlgorithmConstraint} using the forbidden hash algorithms from the configuration
     */
    public static TSTHashingAlgorithmConstraint loadTSTHashAlgConstraints(ValidationObject vo) {
        // Shares the forbidden-hash key with signature validation, so the two lists cannot differ.
        TSTHashingAlgorithmConstraint hc = new TSTHashingAlgorithmConstraint(vo);
        hc.addOutdatedAlgorithms(ConfigurationUtil.parseForbiddenHashAlgs(
                ConfigurationAdapter.instance().getString(PolicyConfiguration.FORBIDDEN_HASH_ALGS)));
        return hc;
    }

    /**
     * A null configuration string parses to an empty map, and the constraint then carries no
     * restrictions.
     */
    private static KeyLengthConstraint createKeyLengthConstraint(String configKey, ValidationObject vo) {
        KeyLengthConstraint constraint = new KeyLengthConstraint(vo);
        constraint.addKeyLengthRestrictions(ConfigurationUtil.parseMinKeyLength(
                ConfigurationAdapter.instance().getString(configKey)));
        return constraint;
    }

    /**
     * Loads the defined minimal key length for all algorithms and creates a {@link KeyLengthConstraint} from these
     * restrictions.
     *
     * @param vo the {@link iaik.esi.sva.validation.SignatureValidationObject} this constraint will be used for
     * @return the created constraint
     */
    public static KeyLengthConstraint loadKeyLengthConstraints(ValidationObject vo) {
        // Signer and CA key lengths come from two separate keys but are added to the same
        // constraint.
        KeyLengthConstraint constraint = createKeyLengthConstraint(PolicyConfiguration.KEY_LENGTH_CONSTRAINTS, vo);
        constraint.addCAKeyLengthRestrictions(ConfigurationUtil.parseMinKeyLength(
                ConfigurationAdapter.instance().getString(PolicyConfiguration.CA_KEY_LENGTH_CONSTRAINTS)));
        return constraint;
    }

    /**
     * Loads the defined minimal key length  for the algorithms and algorithm lengths used by <tt>TimestampTokens</tt>
     * and creates a {@link TSTKeyLengthConstraint} from these restrictions.
     *
     * @param tstVO the {@link iaik.esi.sva.validation.TSTValidationObject} this constraint will be used for
     * @return the created constraint
     */
    public static TSTKeyLengthConstraint loadTSTKeyLengthConstraints(ValidationObject tstVO) {
        // Uses its own key-length setting, independent of the signature and CA settings.
        TSTKeyLengthConstraint kc = new TSTKeyLengthConstraint(tstVO);
        kc.addKeyLengthRestrictions(
                ConfigurationUtil.parseMinKeyLength(
                        ConfigurationAdapter.instance().getString(
                                PolicyConfiguration.TST_KEY_LENGTH_CONSTRAINTS)));
        return kc;
    }
}
