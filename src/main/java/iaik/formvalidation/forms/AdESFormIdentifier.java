/*
 * Names the extended and baseline signature forms; the XAdES validate entry point accepts one but
 * never reads it.
 */
package iaik.formvalidation.forms;

public enum AdESFormIdentifier
{

  EXTENDED_BES,
  EXTENDED_EPES,
  EXTENDED_T,
  EXTENDED_C,
  EXTENDED_X,
  EXTENDED_XL,
  EXTENDED_A,

  BASELINE_B,
  BASELINE_T,
  BASELINE_LT,
  BASELINE_TLA

}
