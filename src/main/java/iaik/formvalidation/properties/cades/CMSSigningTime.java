package iaik.formvalidation.properties.cades;

import iaik.ades.AdESPropertyResult;
import iaik.asn1.ASN;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Checks presence and correctness of signing time.
 * 
 * If signing time is not fetched, no validation can take place.
 * <br><br>
 * 
 * Just encoding rules for signing time are currently checked.
 * Determining that SigningTimecorresponds to the time where a signature was generated can't be validated.
 */
public class CMSSigningTime extends CAdESProperty
{

  // dates where switch from UTCTime to GeneralizedTime is made
  private static final Date lowerBound;
  private static final Date upperBound;
  static {
    // Midnight UTC at the start of 1950 and of 2050, so all of 31 Dec 2049 lies inside.
    final Calendar lCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    lCal.clear();
    lCal.set(Calendar.YEAR, 1950);
    lCal.set(Calendar.MONTH, Calendar.JANUARY);
    lCal.set(Calendar.DAY_OF_MONTH, 1);
    lowerBound = lCal.getTime();

    final Calendar uCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    uCal.clear();
    uCal.set(Calendar.YEAR, 2050);
    uCal.set(Calendar.MONTH, Calendar.JANUARY);
    uCal.set(Calendar.DAY_OF_MONTH, 1);
    upperBound = uCal.getTime();

  }

  /**
   * Set by load; stays null if the attribute is absent or unreadable.
   */
  private ChoiceOfTime time;

  /**
   * Validates presence of signing-time.<br>
   * 
   * Corectness of included signing time is not checked, just:<br>
   *  UTC-encoding (if after 1.1.1950 and before 31.12.2049)<br>
   *  Generalized encoding (otherwise)
   */
  @Override
  public AdESPropertyResult validate() {
    if (result_ == null) {
      result_ = new CAdESPropertyValidationResult("signing-time");

      // Relies on load having returned true; otherwise time is null.
      final Date signingTime = time.getDate();
      // Presence alone is VALID. Below, a time in 2030 must be UTCTime, one in 2050 or 1949
      // GeneralizedTime.
      result_.addSubResult("signing time fetched (" + signingTime + ")", "VALID");

      // check encoding of UTCTime
      if (!signingTime.before(lowerBound) && signingTime.before(upperBound))
        if (time.getEncodingType().equals(ASN.UTCTime))
          result_.addSubResult("correct encoding of time (UTCTime)", "VALID");
        else
          result_.addSubResult("wrong encoding of time; not UTCTime, but betweem 1.1.1950 and 31.12.2049","INVALID");
      // check encoding of GeneralizedTime
      else if (time.getEncodingType().equals(ASN.GeneralizedTime))
        result_.addSubResult("correct encoding of time (GeneralizedTime)", "VALID");
      else
        result_.addSubResult("wrong encoding of time; not GeneralizedTime, but not betweem 1.1.1950 and 31.12.2049", "INVALID");

    }
    return result_;
  }

  @Override
  public boolean load(SignedDataStream stream, SignerInfo signer) {
    final Attribute attr = signer.getSignedAttribute(ObjectID.signingTime);
    if (attr != null) // attribute present
      try {
        // Only the first attribute value is read; a CodingException leaves time null.
        time = new ChoiceOfTime(attr.getValue()[0]);
      } catch (final CodingException e) {}

    // successful fetching of signing time?; validation can just take place after successful fetching
    return time != null;
  }

}
