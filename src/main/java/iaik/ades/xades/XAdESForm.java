package iaik.ades.xades;

import iaik.ades.AdESForm;

/**
 * Enumeration for XAdES signature forms
 */
public enum XAdESForm implements AdESForm {

  /**
   * Declaration order fixes ordinal() and compareTo(), so reordering changes both.
   */
  BES, EPES, T, C, X1, X2, XL, A
}
