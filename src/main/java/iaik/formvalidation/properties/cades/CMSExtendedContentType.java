package iaik.formvalidation.properties.cades;

import iaik.asn1.CodingException;
import iaik.asn1.structures.AttributeValue;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;

/**
 * Checks against the SignedData's own encapsulated content type instead of fixed id-data.
 */
public class CMSExtendedContentType extends CMSContentType
{

  private SignedDataStream signedData;

  /**
   * Checks, whether content-type matches content-type of signed data.
   * One AttributeValue is always present
   * 
   * @param value               The attribute to be checked
   * 
   * @return true (valid) or false (invalid)
   * @exception CodingException   An error occured during reading of <code>value</code>     
   */
  @Override
  protected boolean checkContentType(AttributeValue value) throws CodingException {
    return value.toASN1Object().getValue().equals(signedData.getEncapsulatedContentType().getValue());
  }

  @Override
  public boolean load(SignedDataStream stream, SignerInfo signer) {
    final boolean loaded = super.load(stream, signer);
    // Stored even when super.load fails, because checkContentType reads it during validate.
    signedData = stream;
    return loaded;
  }



}
