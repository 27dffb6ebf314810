// Stand-in for an outside library class (iaik.pdf.asn1objects.AtsHashIndex): the
// ats-hash-index-v3 attribute (ETSI EN 319 122-1); only its type OID is used.
package iaik.pdf.asn1objects;

import iaik.asn1.ObjectID;

public class AtsHashIndex {

  public static final ObjectID oid = new ObjectID("0.4.0.19122.1.5");
}
