// Stand-in for an outside library class (iaik.cms.attributes.CMSContentType): the CMS content-type
// attribute; only its type OID is used.
package iaik.cms.attributes;

import iaik.asn1.ObjectID;

public class CMSContentType {

  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.3");
}
