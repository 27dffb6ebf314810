package iaik.ades;

/**
 * The format of an AdES signature.
 */
public enum AdESSignatureType {
  CAdES, XAdES
}
