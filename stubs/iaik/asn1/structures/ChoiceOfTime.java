// Stand-in for an outside library class (iaik.asn1.structures.ChoiceOfTime): an X.509 Time (UTCTime
// or GeneralizedTime), decoded by BouncyCastle, that remembers which encoding it had.
package iaik.asn1.structures;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1UTCTime;

public class ChoiceOfTime {

  private final Date date;
  private final ASN encodingType;

  public ChoiceOfTime(ASN1Object time) throws CodingException {
    ASN1Primitive p = time.toASN1Primitive();
    try {
      if (p instanceof ASN1UTCTime) {
        date = ((ASN1UTCTime) p).getAdjustedDate();
        encodingType = ASN.UTCTime;
      } else if (p instanceof ASN1GeneralizedTime) {
        date = ((ASN1GeneralizedTime) p).getDate();
        encodingType = ASN.GeneralizedTime;
      } else {
        throw new CodingException("Not a time: " + p);
      }
    } catch (ParseException e) {
      throw new CodingException("Bad time encoding", e);
    }
  }

  public Date getDate() {
    return date;
  }

  public ASN getEncodingType() {
    return encodingType;
  }
}
