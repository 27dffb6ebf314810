package iaik.ades;

/**
 * A baseline profile level of an AdES signature.
 */
public interface BaseLineProfile {
}
