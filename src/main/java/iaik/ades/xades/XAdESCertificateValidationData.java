/*
 * Holds the certificates and revocation data used to validate the certificates of an XAdES
 * signature. The contents are supplied, left empty, or read from the signature's unsigned
 * CertificateValues. Only EncapsulatedX509Certificate entries are kept, and they go into a HashSet
 * so equal certificates appear once. When only a signature is given, the revocation data is also
 * read from it through XAdESRevocationData. The getters return the stored objects themselves, so
 * changes made through them alter this instance.
 */
package iaik.ades.xades;

import iaik.ades.CertificateValidationData;
import iaik.ades.RevocationData;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XAdESCertificateValidationData implements CertificateValidationData {

  /**
   * AdES signature
   */
  private XAdESSignature signature;

  /**
   * Revocation data
   */
  private XAdESRevocationData revocationData;

  /**
   * Certificate data
   */
  private Set<X509Certificate> certificateData;

  /**
   * Construct new {@link XAdESCertificateValidationData}
   */
  public XAdESCertificateValidationData() {
    this.signature = null;
    // Without a signature, both collections start empty rather than null.
    this.revocationData = new XAdESRevocationData();
    this.certificateData = new HashSet<X509Certificate>();
  }

  /**
   * Construct new {@link XAdESCertificateValidationData}
   * 
   * @param certificateData
   *          set of {@link X509Certificate}
   * 
   * @param revocationData
   *          {@link XAdESRevocationData}
   */
  public XAdESCertificateValidationData(Set<X509Certificate> certificateData,
      XAdESRevocationData revocationData) {
    // The given set and revocation data are kept as references, not copied.
    this.certificateData = certificateData;
    this.revocationData = revocationData;
    this.signature = null;
  }

  /**
   * Construct new {@link XAdESCertificateValidationData}
   * 
   * @param signature
   *          {@link XAdESSignature}
   */
  public XAdESCertificateValidationData(XAdESSignature signature) {
    this.signature = signature;
    this.revocationData = new XAdESRevocationData(this.signature);
    try {
      // If any step of this chain yields null, the NullPointerException is caught below and the
      // certificate set is left empty.
      List certificateValues = XAdESUtil.getUnsignendSignatureProperties(this.signature)
          .getCertificateValues().getCertificates();
      List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
      for (Object o : certificateValues) {
        // Entries of any other type are skipped.
        if (o instanceof EncapsulatedX509Certificate) {
          EncapsulatedX509Certificate encapsulatedCertificate = (EncapsulatedX509Certificate) o;
          certificateList.add((X509Certificate) encapsulatedCertificate.getX509Certificate());
        }
      }

      this.certificateData = new HashSet<X509Certificate>(certificateList);
    } catch (NullPointerException npe) {
      this.certificateData = new HashSet<X509Certificate>();
    }
  }

  /**
   * Construct new {@link XAdESCertificateValidationData}
   * 
   * @param signature
   *          {@link XAdESSignature}
   * 
   * @param revocationData
   *          {@link XAdESRevocationData}
   */
  public XAdESCertificateValidationData(XAdESSignature signature, XAdESRevocationData revocationData) {
    this.signature = signature;
    // Here the revocation data is taken as given and is not read from the signature, while the
    // certificates still are.
    this.revocationData = revocationData;
    try {
      List certificateValues = XAdESUtil.getUnsignendSignatureProperties(this.signature)
          .getCertificateValues().getCertificates();
      List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
      for (Object o : certificateValues) {
        if (o instanceof EncapsulatedX509Certificate) {
          EncapsulatedX509Certificate encapsulatedCertificate = (EncapsulatedX509Certificate) o;
          certificateList.add((X509Certificate) encapsulatedCertificate.getX509Certificate());
        }
      }

      this.certificateData = new HashSet<X509Certificate>(certificateList);
    } catch (NullPointerException npe) {
      this.certificateData = new HashSet<X509Certificate>();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<X509Certificate> getCertificateData() {
    return certificateData;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RevocationData getRevocationData() {
    return revocationData;
  }

}
