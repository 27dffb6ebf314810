// Stand-in for an outside library class (iaik.pki.PKIModule): validates a certificate (path building
// to a trust anchor, validity, revocation from CRLs, OCSP responses and CRL distribution points),
// handing signatures and the CRL/OCSP structures on to BouncyCastle.
package iaik.pki;

import iaik.logging.TransactionId;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatus;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.pki.revocation.RevocationStatusUnknown;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRLReason;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PKIModule {

  private static final BouncyCastleProvider BC = new BouncyCastleProvider();
  private static final int MAX_CHAIN = 10;
  private static final int TIMEOUT_MS = 10000;

  private final PKIProfile profile;
  private final boolean checkRevocation;
  private final long maxRevocationAge;

  /**
   * @param checkRevocation false: missing revocation data is no failure (a revocation found, also
   *     at a distribution point, is)
   * @param maxRevocationAge in seconds; older revocation data counts as missing; 0 = no limit
   */
  public PKIModule(PKIProfile profile, boolean checkRevocation, int maxRevocationAge) {
    this.profile = profile;
    this.checkRevocation = checkRevocation;
    this.maxRevocationAge = maxRevocationAge * 1000L;
  }

  /**
   * Validates eeCert at validationTime. requiredKeyUsage (JDK layout, null = any) is checked
   * against the key usage extension, if present. archiveSignature changes nothing here: revocation
   * data past its next update is used anyway (its freshness is judged by the caller).
   */
  public PKIResult validateCertificate(Date validationTime, X509Certificate eeCert,
      X509Certificate[] supplied, X509CRL[] crls, OCSPResponse[] ocsps, boolean archiveSignature,
      boolean[] requiredKeyUsage, TransactionId id) throws PKIException {
    if (validationTime == null || eeCert == null) {
      throw new PKIException("No certificate or validation time to validate");
    }
    boolean keyUsageValid = true;
    boolean[] keyUsage = eeCert.getKeyUsage();
    for (int i = 0; requiredKeyUsage != null && keyUsage != null && i < requiredKeyUsage.length; i++) {
      keyUsageValid &= !requiredKeyUsage[i] || (i < keyUsage.length && keyUsage[i]);
    }
    Set<X509Certificate> pool = new LinkedHashSet<X509Certificate>(profile.getCertificates());
    if (supplied != null) {
      pool.addAll(Arrays.asList(supplied));
    }
    List<X509Certificate> chain = new ArrayList<X509Certificate>();
    chain.add(eeCert);
    if (!build(chain, pool)) {
      return new PKIResult(keyUsageValid, new ConstructionResult(0), null, false);
    }
    List<RevocationInfo> infos = new ArrayList<RevocationInfo>();
    ValidationResultInvalid invalid = checkValidity(chain, infos, validationTime);
    if (invalid == null) {
      invalid = checkRevocation(chain, infos, validationTime,
          crls == null ? new X509CRL[0] : crls, ocsps == null ? new OCSPResponse[0] : ocsps);
    }
    return new PKIResult(keyUsageValid, new ConstructionResult(1),
        invalid != null ? invalid : new ValidationResult(chain, infos), invalid == null);
  }

  /** Depth-first search from the last certificate of chain up to a trust anchor. */
  private boolean build(List<X509Certificate> chain, Set<X509Certificate> pool) {
    X509Certificate last = chain.get(chain.size() - 1);
    if (chain.size() == 1 && profile.getTrustAnchors().contains(last)) {
      return true;
    }
    for (X509Certificate anchor : profile.getTrustAnchors()) {
      if (issued(last, anchor)) {
        chain.add(anchor);
        return true;
      }
    }
    for (X509Certificate ca : pool) {
      if (chain.size() < MAX_CHAIN && !chain.contains(ca) && ca.getBasicConstraints() >= 0
          && issued(last, ca)) {
        chain.add(ca);
        if (build(chain, pool)) {
          return true;
        }
        chain.remove(chain.size() - 1);
      }
    }
    return false;
  }

  private static boolean issued(X509Certificate cert, X509Certificate issuer) {
    return cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())
        && signedBy(holder(cert), holder(issuer));
  }

  /** Expiry first (the earliest notAfter), then not yet valid (the latest notBefore). */
  private static ValidationResultInvalid checkValidity(List<X509Certificate> chain,
      List<RevocationInfo> infos, Date time) {
    int expired = -1;
    int notYetValid = -1;
    for (int i = 0; i < chain.size(); i++) {
      X509Certificate c = chain.get(i);
      if (time.after(c.getNotAfter())
          && (expired < 0 || c.getNotAfter().before(chain.get(expired).getNotAfter()))) {
        expired = i;
      }
      if (time.before(c.getNotBefore())
          && (notYetValid < 0 || c.getNotBefore().after(chain.get(notYetValid).getNotBefore()))) {
        notYetValid = i;
      }
    }
    if (expired >= 0) {
      return new ValidationResultInvalid(chain, infos, "CERTIFICATE EXPIRED", expired + 1, null);
    }
    return notYetValid < 0 ? null : new ValidationResultInvalid(chain, infos,
        "CERTIFICATE NOT YET VALID", notYetValid + 1, null);
  }

  /** From the certificate below the trust anchor down to the end entity. */
  private ValidationResultInvalid checkRevocation(List<X509Certificate> chain,
      List<RevocationInfo> infos, Date time, X509CRL[] crls, OCSPResponse[] ocsps) {
    for (int i = chain.size() - 2; i >= 0; i--) {
      X509Certificate cert = chain.get(i);
      X509CertificateHolder issuer = holder(chain.get(i + 1));
      Finding f = new Finding(time);
      for (X509CRL crl : crls) {
        checkCrl(crl, cert, issuer, f);
      }
      for (OCSPResponse ocsp : ocsps) {
        checkOcsp(ocsp, cert, issuer, f);
      }
      if (!f.isCurrent()) {
        checkDistributionPoints(cert, issuer, f);
      }
      String name = cert.getSubjectX500Principal().getName();
      RevocationStatus status = f.revoked != null ? new RevocationStatusRevoked(f.revoked, name)
          : !checkRevocation ? null
          : f.onHold ? new RevocationStatusUnknown("CertificateOnHold", name)
          : f.sources.isEmpty() ? new RevocationStatusUnknown("ServiceUnavailable", name) : null;
      if (status != null || !f.sources.isEmpty()) {
        infos.add(new RevocationInfo(cert, f.newest()));
      }
      if (status != null) {
        return new ValidationResultInvalid(chain, infos, "REVOCATION", i + 1, status);
      }
    }
    return null;
  }

  private static void checkCrl(X509CRL crl, X509Certificate cert, X509CertificateHolder issuer,
      Finding f) {
    try {
      if (!crl.getIssuerX500Principal().equals(cert.getIssuerX500Principal())
          || !signedBy(new X509CRLHolder(crl.getEncoded()), issuer)) {
        return;
      }
    } catch (Exception e) {
      return;
    }
    X509CRLEntry entry = crl.getRevokedCertificate(cert.getSerialNumber());
    f.add(crl.getThisUpdate(), crl.getNextUpdate(), entry == null ? null : entry.getRevocationDate(),
        entry != null && entry.getRevocationReason() == CRLReason.CERTIFICATE_HOLD);
  }

  /** Signed by the issuer, or by a responder certificate (id-kp-OCSPSigning) that the issuer signed. */
  private static void checkOcsp(OCSPResponse ocsp, X509Certificate cert,
      X509CertificateHolder issuer, Finding f) {
    try {
      OCSPResp resp = new OCSPResp(ocsp.getEncoded());
      if (resp.getStatus() != OCSPResp.SUCCESSFUL) {
        return;
      }
      BasicOCSPResp basic = (BasicOCSPResp) resp.getResponseObject();
      boolean signed = signedBy(basic, issuer);
      for (X509CertificateHolder responder : basic.getCerts()) {
        ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(responder.getExtensions());
        signed = signed || eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
            && responder.isValidOn(basic.getProducedAt()) && signedBy(responder, issuer)
            && signedBy(basic, responder);
      }
      DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().setProvider(BC).build();
      for (SingleResp single : basic.getResponses()) {
        CertificateID certId = single.getCertID();
        if (!signed || !certId.getSerialNumber().equals(cert.getSerialNumber())
            || !certId.matchesIssuer(issuer, digests) || single.getCertStatus() instanceof UnknownStatus) {
          continue;
        }
        RevokedStatus revoked = single.getCertStatus() instanceof RevokedStatus
            ? (RevokedStatus) single.getCertStatus() : null;
        f.add(basic.getProducedAt(), single.getNextUpdate(),
            revoked == null ? null : revoked.getRevocationTime(),
            revoked != null && revoked.hasRevocationReason() && revoked.getRevocationReason()
                == org.bouncycastle.asn1.x509.CRLReason.certificateHold);
      }
    } catch (Exception e) {
      // not an OCSP response that can be used
    }
  }

  /** Fetches the CRLs that the certificate's distribution points name (file name under altdp). */
  private void checkDistributionPoints(X509Certificate cert, X509CertificateHolder issuer,
      Finding f) {
    byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
    if (ext == null) {
      return;
    }
    CRLDistPoint dps = CRLDistPoint.getInstance(ASN1OctetString.getInstance(ext).getOctets());
    for (DistributionPoint dp : dps.getDistributionPoints()) {
      DistributionPointName dpName = dp.getDistributionPoint();
      if (dpName == null || dpName.getType() != DistributionPointName.FULL_NAME) {
        continue;
      }
      for (GeneralName name : GeneralNames.getInstance(dpName.getName()).getNames()) {
        if (name.getTagNo() == GeneralName.uniformResourceIdentifier) {
          X509CRL crl = fetch(ASN1IA5String.getInstance(name.getName()).getString());
          if (crl != null) {
            checkCrl(crl, cert, issuer, f);
          }
        }
      }
    }
  }

  private X509CRL fetch(String url) {
    try {
      URL location = new URL(url);
      if (profile.getAltDp() != null) {
        location = new File(profile.getAltDp(), url.substring(url.lastIndexOf('/') + 1)).toURI().toURL();
      }
      URLConnection con = location.openConnection();
      con.setConnectTimeout(TIMEOUT_MS);
      con.setReadTimeout(TIMEOUT_MS);
      InputStream in = con.getInputStream();
      try {
        return new X509CRL(in);
      } finally {
        in.close();
      }
    } catch (Exception e) {
      return null;
    }
  }

  private static X509CertificateHolder holder(X509Certificate cert) {
    try {
      return new X509CertificateHolder(cert.toByteArray());
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** signed: a certificate, CRL or basic OCSP response holder. */
  private static boolean signedBy(Object signed, X509CertificateHolder signer) {
    try {
      ContentVerifierProvider v = new JcaContentVerifierProviderBuilder().setProvider(BC).build(signer);
      if (signed instanceof X509CertificateHolder) {
        return ((X509CertificateHolder) signed).isSignatureValid(v);
      }
      if (signed instanceof X509CRLHolder) {
        return ((X509CRLHolder) signed).isSignatureValid(v);
      }
      return ((BasicOCSPResp) signed).isSignatureValid(v);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * What the revocation sources of one certificate say about it at the validation time. The
   * distribution points are read where no supplied source is current; a revocation in any source
   * counts, and the newest source is the one the certificate's freshness is judged by.
   */
  private final class Finding {
    final List<RevocationSource> sources = new ArrayList<RevocationSource>();
    final Date time;
    Date revoked;
    boolean onHold;

    Finding(Date time) {
      this.time = time;
    }

    void add(Date issued, Date nextUpdate, Date revokedAt, boolean hold) {
      if (maxRevocationAge > 0 && issued.getTime() < time.getTime() - maxRevocationAge) {
        return;
      }
      sources.add(new RevocationSource(issued, nextUpdate));
      if (revokedAt != null && !revokedAt.after(time)) {
        if (hold) {
          onHold = true;
        } else if (revoked == null || revokedAt.before(revoked)) {
          revoked = revokedAt;
        }
      }
    }

    /** A source without a next update, or with one not passed at the validation time. */
    boolean isCurrent() {
      for (RevocationSource source : sources) {
        if (source.getNextUpdate() == null || !time.after(source.getNextUpdate())) {
          return true;
        }
      }
      return false;
    }

    List<RevocationSource> newest() {
      List<RevocationSource> newest = new ArrayList<RevocationSource>();
      for (RevocationSource source : sources) {
        if (newest.isEmpty() || source.getTime().after(newest.get(0).getTime())) {
          newest.clear();
          newest.add(source);
        }
      }
      return newest;
    }
  }
}
