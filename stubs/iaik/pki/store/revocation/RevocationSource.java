// Stand-in for an outside library class (iaik.pki.store.revocation.RevocationSource): one CRL or OCSP
// response used for a revocation check, by its issue time and next update.
package iaik.pki.store.revocation;

import java.util.Date;

public class RevocationSource {

  private final Date time;
  private final Date nextUpdate;

  /**
   * @param time thisUpdate of a CRL, producedAt of an OCSP response
   * @param nextUpdate the next update, or null where none is given
   */
  public RevocationSource(Date time, Date nextUpdate) {
    this.time = time;
    this.nextUpdate = nextUpdate;
  }

  public Date getTime() {
    return time;
  }

  public Date getNextUpdate() {
    return nextUpdate;
  }
}
