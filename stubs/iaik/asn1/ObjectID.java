// Stand-in for an outside library class (iaik.asn1.ObjectID): an ASN.1 object identifier, equal by
// its dotted form.
package iaik.asn1;

public class ObjectID {

  public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5");
  public static final ObjectID cms_data = new ObjectID("1.2.840.113549.1.7.1");

  private final String id;

  public ObjectID(String id) {
    this.id = id;
  }

  public String getID() {
    return id;
  }

  /** The dotted form, as the value of an ASN.1 object identifier. */
  public Object getValue() {
    return id;
  }

  public boolean equals(Object o) {
    return o instanceof ObjectID && ((ObjectID) o).id.equals(id);
  }

  public int hashCode() {
    return id.hashCode();
  }

  public String toString() {
    return id;
  }
}
