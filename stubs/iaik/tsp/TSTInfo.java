// Stand-in for an outside library class (iaik.tsp.TSTInfo): the TSTInfo of a time-stamp token (RFC
// 3161), a type the project uses without naming it; read from BouncyCastle's TimeStampTokenInfo.
package iaik.tsp;

import iaik.asn1.structures.AlgorithmID;

import java.util.Date;

import org.bouncycastle.tsp.TimeStampTokenInfo;

public class TSTInfo {

  private final TimeStampTokenInfo info;

  TSTInfo(TimeStampTokenInfo info) {
    this.info = info;
  }

  public Date getGenTime() {
    return info.getGenTime();
  }

  public MessageImprint getMessageImprint() {
    return new MessageImprint(new AlgorithmID(info.getMessageImprintAlgOID().getId()), info.getMessageImprintDigest());
  }
}
