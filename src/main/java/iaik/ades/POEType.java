package iaik.ades;

/**
 * Where a proof of existence comes from: a PDF document time-stamp or an archive time-stamp.
 */
public enum POEType {
  DOC, ARCHIVE
}
