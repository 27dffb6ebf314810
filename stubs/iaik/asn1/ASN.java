// Stand-in for an outside library class (iaik.asn1.ASN): ASN.1 universal types, here only the two
// time encodings that ChoiceOfTime reports.
package iaik.asn1;

public final class ASN {

  public static final ASN UTCTime = new ASN("UTCTime");
  public static final ASN GeneralizedTime = new ASN("GeneralizedTime");

  private final String name;

  private ASN(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
