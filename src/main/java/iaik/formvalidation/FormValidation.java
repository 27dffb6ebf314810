package iaik.formvalidation;

import iaik.ades.AdESFormResult;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.forms.AdESFormIdentifier;
import iaik.formvalidation.forms.cades.CAdESBaseLineB;
import iaik.formvalidation.forms.cades.CAdESExtendedBES;
import iaik.formvalidation.forms.xades.XAdESBES;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * Static entry points that pick the form validator by signature type.
 */
public final class FormValidation
{

  /**
   * Validate given XAdES-Signature; currently only the BES form is validated.
   * 
   * The method assumes that the structure-{@link XMLStructure}, signature-key-{@link KeySelector} 
   * and signature-algorithms-{@link SignatureMethod} were correctly specified 
   * in the {@link XMLValidateContext}.
   * 
   * @param signature_            The Signature to validate
   * @param context_              The XMLValidateContext for validating the signature
   * @param form_                 The AdESForm to validate
   * 
   * @return AdESFormResult of the BES form
   */
  public static AdESFormResult validate(XAdESSignature signature_, XMLValidateContext context_, AdESFormIdentifier form_) {
    // form_ is not consulted; every call runs the BES check.
    return new XAdESBES(signature_, context_).validate();
  }

  /**
   * Validate the extended BES form of given CAdES-Signature.
   * 
   * @param data        The signature to validate
   * 
   * @return List of AdESFormResults for every contained signer's signature
   */
  public static List<AdESFormResult> validate(SignedDataStream data) {
    List<AdESFormResult> results = new ArrayList<AdESFormResult>();
    // One result per SignerInfo, in SignerInfo order; a SignedData without signers yields an empty
    // list.
    for (final SignerInfo signer : data.getSignerInfos())
      results.add(new CAdESExtendedBES(data, signer).validate());
    return results;
  }

  /**
   * Validate the BaseLine B form of given signer's signature;
   * Currently the CMS is not checked.
   * 
   * @param data         The signature to validate
   * @param signer       The signer's signature to test
   * 
   * @return AdESFormResult containing all sub-results
   */
  public static AdESFormResult validate(SignedDataStream data, SignerInfo signer) {
    // Unlike the overload above, this checks a single signer against BaseLine B rather than
    // extended BES.
    return new CAdESBaseLineB(data, signer).validate();
  }



}
