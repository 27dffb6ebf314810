/*
 * Holds one proof of existence: its time, algorithm, POE type, the certificate with its chain, and
 * the related revocation data. Each value is fixed by the constructor without null checks and
 * returned by reference from its getter.
 */
package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.Set;

/**
 *  Default implementation of POEFormat 
 */
public class POEFormatImpl implements POEFormat { 
  
  private Date time;
  private String algorithm;
  private POEType poeType;
  private X509Certificate certificate;
  /**
   * The type is Set, so this field promises no ordering of the chain.
   */
  private Set<X509Certificate> chain;
  private RevocationData revocationData;

  public POEFormatImpl(Date time, String algorithm, POEType poeType, 
    X509Certificate certificate, Set<X509Certificate> chain,
    RevocationData revocationData) {
    this.time = time;
    this.algorithm = algorithm;
    this.poeType = poeType;
    this.certificate = certificate;
    this.chain = chain;
    this.revocationData = revocationData;
  }

  public Date getTime() {
    return time;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public POEType getPOEType() {
    return poeType;
  }

  public X509Certificate getCertificate() {
    return certificate;
  }

  public Set<X509Certificate> getChain() {
    return chain;
  }

  public RevocationData getRevocationData() {
    return revocationData;
  }
}
