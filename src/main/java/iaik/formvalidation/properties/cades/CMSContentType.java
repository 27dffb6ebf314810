package iaik.formvalidation.properties.cades;

import iaik.ades.AdESPropertyResult;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;

public class CMSContentType extends CAdESProperty
{

  private AttributeValue[] values;

  /**
   * Checks, whether content-type matches content-type of signed data.
   * One AttributeValue is always present
   * 
   * @param value               The attribute to be checked
   * 
   * @return true (valid) or false (invalid)
   * @exception CodingException   An error occured during reading of <code>value</code>     
   */
  protected boolean checkContentType(AttributeValue value) throws CodingException {
    // Compares object identifier strings; the base class accepts only id-data, and subclasses
    // override the expected value.
    return value.toASN1Object().getValue().equals(ObjectID.cms_data.getID());
  }

  /**
   * Validates ContentType of signature.<br>
   * 
   * ContentType must
   * 
   *  <b>MUST NOT be present<b> in:
   *  <ul>
   *    <li>AdES-BES</li>
   *    <li>AdES-EPES</li>
   *  </ul>
   *  
   *  <b>MUST be present<b> in:
   *  <ul>
   *    <li>AdES-V</li>
   *    <li>AdES-C</li>
   *    <li>AdES-X</li>
   *    <li>AdES-XL</li>
   *    <li>AdES-A</li>  
   *  </ul>
   * 
   *  and contain same ASN1 object as ID for content-type of CMSSignedData.
   */
  public AdESPropertyResult validate() {
    // The result is built once and returned unchanged on later calls.
    if (result_ == null) {
      result_ = new CAdESPropertyValidationResult("content-type");

      try {
        // values[0] relies on load having returned true; before load values is null.
        if (checkContentType(values[0]))
          result_.addSubResult("ContentType matches eContentType of SignedData", "VALID");
        else
          result_.addSubResult("ContentType doesn't match eContentType of SignedData", "INVALID");

      } catch (final CodingException e) {
        // error while parsing
        result_.addSubResult("Error while parsing ContentType", "INCOMPLETE");
      }
    }

    return result_;
  }

  @Override
  public boolean load(SignedDataStream stream, SignerInfo signer) {
    try {
      // fetch content-type
      values = signer.getSignedAttribute(iaik.cms.attributes.CMSContentType.oid)
          .getAttributeValues();

    } catch (final Exception e) {
      // Any exception, including one from dereferencing a null attribute lookup above, means the
      // attribute is unusable.
      return false;
    }
    // Zero or several values count as not loaded; validate reads only the first.
    return values.length == 1;
  }

}
