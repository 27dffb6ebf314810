package iaik.ades;

/**
 * A form of an AdES signature (e.g. {@link iaik.ades.xades.XAdESForm}).
 */
public interface AdESForm {
}
