package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.Set;

/**
 * A proof of existence of a given type, with the time-stamp data that proves it.
 */
public interface POEFormat {

  public Date getTime();

  public String getAlgorithm();

  public POEType getPOEType();

  public X509Certificate getCertificate();

  public Set<X509Certificate> getChain();

  public RevocationData getRevocationData();
}
